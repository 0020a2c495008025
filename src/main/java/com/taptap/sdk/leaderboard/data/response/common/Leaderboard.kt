/*
 * Holds one leaderboard deserialized by kotlinx.serialization; each property has a default, so
 * absent keys yield an empty list, empty strings or null.
 */
package com.taptap.sdk.leaderboard.data.response.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Leaderboard(
    @SerialName("available_periods") val availablePeriods: List<Period> = emptyList(),
    val background: Image? = null,
    val id: String = "",
    val name: String = "",
    val period: Period? = null,
    val score: Score? = null
) {

    /**
     * A period pairs nullable display text with a token read from the serialized key period_token.
     */
    @Serializable
    data class Period(
        val display: String? = null,
        @SerialName("period_token") val periodToken: String? = null
    )
}
