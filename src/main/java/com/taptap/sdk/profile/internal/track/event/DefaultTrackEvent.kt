/*
 * Collects an event name, page, object type and ordered context pairs through the builder, then
 * freezes them into one map. submit writes that map to the log as its toString text.
 */
package com.taptap.sdk.profile.internal.track.event

import com.taptap.sdk.kit.internal.TapLogger

/**
 * A profile card track event; submitting it writes it to the kit's log.
 */
class DefaultTrackEvent private constructor(private val fields: Map<String, Any?>) {

    fun submit() {
        TapLogger.logi("TapProfileTrack", fields.toString())
    }

    class Builder(private val eventName: String) {
        private var page: String? = null
        private var objectType: String? = null
        /**
         * Keeps insertion order; a repeated key overwrites its value in place.
         */
        private val ctx = linkedMapOf<String, String>()

        fun page(page: String) = apply { this.page = page }

        fun putCtx(key: String, value: String) = apply { ctx[key] = value }

        fun objectType(objectType: String) = apply { this.objectType = objectType }

        fun build() = DefaultTrackEvent(
            mapOf("event" to eventName, "page" to page, "object_type" to objectType, "ctx" to ctx.toMap())
        )
    }
}
