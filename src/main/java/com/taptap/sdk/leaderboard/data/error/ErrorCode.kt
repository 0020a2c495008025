/*
 * Fixed numeric codes that leaderboard failures pass to callbacks besides HTTP statuses.
 */
package com.taptap.sdk.leaderboard.data.error

enum class ErrorCode(val clientCode: Int) {
    NOT_LOGIN(500102),
    NETWORK_ERROR(500103),
    UNKNOWN(500199),
}
