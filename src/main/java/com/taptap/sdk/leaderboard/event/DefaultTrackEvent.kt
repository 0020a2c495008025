package com.taptap.sdk.leaderboard.event

import com.taptap.sdk.kit.internal.TapLogger

/**
 * A leaderboard track event; submitting it writes it to the kit's log.
 */
class DefaultTrackEvent private constructor(
    private val name: String,
    private val args: Map<String, String?>,
) {
    /**
     * Only writes the event to the log.
     */
    fun submit() {
        TapLogger.logi("TapLeaderboardTrack", "$name $args")
    }

    class Builder(private val name: String) {
        /**
         * The linked map keeps arguments in insertion order in the log.
         */
        private val args = linkedMapOf<String, String?>()

        fun putArgs(key: String, value: String?) = apply { args[key] = value }

        /**
         * toMap copies, so putArgs after build leaves the built event unchanged.
         */
        fun build() = DefaultTrackEvent(name, args.toMap())
    }
}
