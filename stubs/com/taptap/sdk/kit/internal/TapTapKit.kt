// Stand-in for the SDK kit's context holder: the initializer stand-in sets the app's context.
package com.taptap.sdk.kit.internal

import android.content.Context

object TapTapKit {
    private var context: Context? = null

    internal fun attach(context: Context) {
        this.context = context.applicationContext
    }

    fun getContext(): Context = checkNotNull(context) { "TapTap SDK is not initialized" }
}
