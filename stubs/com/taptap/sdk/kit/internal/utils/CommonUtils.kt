// Stand-in for the SDK kit's common utilities.
package com.taptap.sdk.kit.internal.utils

import java.util.Locale

object CommonUtils {
    fun getCurrentLocale(): Locale = Locale.getDefault()
}
