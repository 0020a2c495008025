// Stand-in for the SDK kit's JSON helper: kotlinx-serialization, null when a value cannot be encoded.
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object TapJson {
    inline fun <reified T> stringify(value: T): String? = runCatching { Json.encodeToString(value) }.getOrNull()
}
