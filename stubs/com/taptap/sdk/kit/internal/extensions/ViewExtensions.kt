// Stand-in for the SDK kit's view extensions.
package com.taptap.sdk.kit.internal.extensions

import android.content.res.Configuration
import android.os.SystemClock
import android.view.View
import com.taptap.sdk.kit.internal.TapTapKit

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** A click listener that ignores clicks coming within 500 ms of the last one it took. */
fun View.setDebounceClickListener(clickListener: View.OnClickListener) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= 500L) {
            lastClick = now
            clickListener.onClick(it)
        }
    }
}

/** The app's current theme, "dark" or "light". */
val themeText: String
    get() {
        val mode = TapTapKit.getContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return if (mode == Configuration.UI_MODE_NIGHT_YES) "dark" else "light"
    }
