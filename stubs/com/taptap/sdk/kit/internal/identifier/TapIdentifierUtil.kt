// Stand-in for the SDK kit's device identifier: a random id kept in the app's preferences.
package com.taptap.sdk.kit.internal.identifier

import android.content.Context
import java.util.UUID

object TapIdentifierUtil {
    fun getDeviceId(context: Context): String? {
        val prefs = context.getSharedPreferences("tap_identifier", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
    }
}
