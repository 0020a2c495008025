// Stand-in for the SDK kit's localisation: the device's preferred language.
package com.taptap.sdk.kit.internal.utils.localize

import java.util.Locale

object TapLocalizeUtil {
    fun getPreferredLanguage(): Locale = Locale.getDefault()
}
