// Stand-in for the SDK kit's exposure callback: told when an item is shown.
package com.taptap.sdk.kit.internal.callback

interface ExposureCallback {
    fun onExposure()
}
