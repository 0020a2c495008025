// Replacement of the game server (not reachable here): an in-memory HTTP server on this machine
// that answers the paths LeaderboardApi and UserProfileApi call, from what it was sent. Players
// and leaderboards are set up by the caller; a request's player is the one whose token id the
// Authorization header carries (MAC id="...").
package gameserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

class GameServer(private val pageSize: Int = 20) {

    data class Player(
        val sdkUserId: String,
        val openId: String,
        val unionId: String,
        val tokenId: String,
        val nickname: String,
        val gameTime: String = "",
        val achievementCompletedCount: Int = 0,
        val achievementTotalCount: Int = 0,
        val hasPlatinum: Boolean = false,
        val isDeleted: Boolean = false,
        val isDeactivated: Boolean = false,
    )

    private class HttpError(val status: Int, message: String) : Exception(message)

    private val players = mutableListOf<Player>()
    private val leaderboards = linkedMapOf<String, String>()
    // leaderboard id -> player id -> best score
    private val scores = mutableMapOf<String, MutableMap<String, Long>>()
    // follower -> the players it follows
    private val following = mutableMapOf<String, MutableSet<String>>()
    private var server: HttpServer? = null

    @Synchronized
    fun addPlayer(player: Player) {
        players += player
    }

    @Synchronized
    fun addLeaderboard(id: String, name: String) {
        leaderboards[id] = name
    }

    /** Starts on a free loopback port and returns the base URL. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            200 to synchronized(this) { route(exchange) }
        } catch (e: HttpError) {
            e.status to buildJsonObject { put("error", e.message) }
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JsonElement {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        val body = exchange.requestBody.readBytes().decodeToString()
        val me = currentPlayer(exchange)
        return when (exchange.requestURI.path) {
            "/leaderboard/v1/submit-scores" -> submit(requireLogin(me), Json.parseToJsonElement(body).jsonObject)
            "/leaderboard/v1/top-scores" -> page(query, ranking(query, null))
            "/leaderboard/v1/friend-scores" -> page(query, ranking(query, friendsOf(requireLogin(me))))
            "/leaderboard/v1/my-top-score" -> myScore(query, requireLogin(me), null)
            "/leaderboard/v1/my-friend-score" -> myScore(query, requireLogin(me), friendsOf(requireLogin(me)))
            "/leaderboard/v1/user-centered-top-scores" -> centered(query, requireLogin(me), null)
            "/leaderboard/v1/user-centered-friend-scores" -> centered(query, requireLogin(me), friendsOf(requireLogin(me)))
            "/leaderboard/v1/user-scores" -> userScores(query["sdk_user_id"] ?: throw HttpError(400, "sdk_user_id missing"))
            "/account/v1/profile" -> profile(requireLogin(me), query)
            "/friendship/v1/create" -> friendship(requireLogin(me), body, follow = true)
            "/friendship/v1/delete" -> friendship(requireLogin(me), body, follow = false)
            else -> throw HttpError(404, "no such path ${exchange.requestURI.path}")
        }
    }

    private fun currentPlayer(exchange: HttpExchange): Player? {
        val header = exchange.requestHeaders.getFirst("Authorization") ?: return null
        val tokenId = Regex("id=\"([^\"]*)\"").find(header)?.groupValues?.get(1) ?: return null
        return players.firstOrNull { it.tokenId == tokenId }
    }

    private fun requireLogin(player: Player?) = player ?: throw HttpError(401, "not signed in")

    private fun friendsOf(player: Player) = following[player.sdkUserId].orEmpty() + player.sdkUserId

    private fun leaderboardId(query: Map<String, String>): String {
        val id = query["leaderboard_id"] ?: throw HttpError(400, "leaderboard_id missing")
        if (id !in leaderboards) throw HttpError(404, "leaderboard $id not found")
        return id
    }

    /** The best scores of the leaderboard, best first, among [among] when given. */
    private fun ranking(query: Map<String, String>, among: Set<String>?): Pair<String, List<Pair<String, Long>>> {
        val id = leaderboardId(query)
        val entries = scores[id].orEmpty().filterKeys { among == null || it in among }
            .toList().sortedWith(compareByDescending<Pair<String, Long>> { it.second }.thenBy { it.first })
        return id to entries
    }

    private fun submit(me: Player, body: JsonObject) = buildJsonObject {
        put("items", buildJsonArray {
            body.getValue("submit_scores").jsonArray.forEach { item ->
                val id = item.jsonObject.getValue("leaderboard_id").jsonPrimitive.content
                val score = item.jsonObject.getValue("score").jsonPrimitive.long
                if (id !in leaderboards) throw HttpError(404, "leaderboard $id not found")
                val board = scores.getOrPut(id) { mutableMapOf() }
                board[me.sdkUserId] = maxOf(board[me.sdkUserId] ?: Long.MIN_VALUE, score)
                add(buildJsonObject {
                    put("leaderboard_id", id)
                    put("score", score)
                    put("best_score", board.getValue(me.sdkUserId))
                })
            }
        })
    }

    private fun page(query: Map<String, String>, ranked: Pair<String, List<Pair<String, Long>>>): JsonObject {
        val (id, entries) = ranked
        val from = query["next_page"]?.toIntOrNull() ?: 0
        val to = minOf(from + pageSize, entries.size)
        return buildJsonObject {
            put("leaderboard", leaderboardJson(id))
            put("scores", scoresJson(entries, from until to))
            if (to < entries.size) put("next_page", to.toString())
        }
    }

    private fun myScore(query: Map<String, String>, me: Player, among: Set<String>?): JsonObject {
        val (id, entries) = ranking(query, among)
        val index = entries.indexOfFirst { it.first == me.sdkUserId }
        return buildJsonObject {
            put("leaderboard", leaderboardJson(id))
            if (index >= 0) put("current_player", scoreJson(entries, index))
        }
    }

    private fun centered(query: Map<String, String>, me: Player, among: Set<String>?): JsonObject {
        val (id, entries) = ranking(query, among)
        val count = query["max_count"]?.toIntOrNull() ?: 5
        val index = entries.indexOfFirst { it.first == me.sdkUserId }
        val from = if (index < 0) 0 else (index - count / 2).coerceIn(0, maxOf(0, entries.size - count))
        return buildJsonObject {
            put("leaderboard", leaderboardJson(id))
            put("scores", scoresJson(entries, from until minOf(from + count, entries.size)))
        }
    }

    private fun userScores(sdkUserId: String) = buildJsonObject {
        put("groups", buildJsonArray {
            add(buildJsonObject {
                put("name", "leaderboards")
                put("leaderboards", buildJsonArray {
                    leaderboards.keys.forEach { id ->
                        val (_, entries) = ranking(mapOf("leaderboard_id" to id), null)
                        val index = entries.indexOfFirst { it.first == sdkUserId }
                        if (index >= 0) add(buildJsonObject {
                            put("id", id)
                            put("name", leaderboards.getValue(id))
                            put("score", scoreJson(entries, index))
                        })
                    }
                })
            })
        })
    }

    private fun profile(me: Player, query: Map<String, String>): JsonObject {
        val player = players.firstOrNull {
            (query["open_id"] != null && it.openId == query["open_id"]) ||
                (query["union_id"] != null && it.unionId == query["union_id"])
        } ?: throw HttpError(404, "player not found")
        return buildJsonObject {
            put("sdk_user_id", player.sdkUserId)
            put("open_id", player.openId)
            put("union_id", player.unionId)
            put("nickname", player.nickname)
            put("game_time", player.gameTime)
            put("achievement_completed_count", player.achievementCompletedCount)
            put("achievement_total_count", player.achievementTotalCount)
            put("has_platinum", player.hasPlatinum)
            put("is_deleted", player.isDeleted)
            put("is_deactivated", player.isDeactivated)
            putRelation(me, player.sdkUserId)
        }
    }

    private fun friendship(me: Player, body: String, follow: Boolean): JsonObject {
        val target = Json.parseToJsonElement(body).jsonObject.getValue("sdk_user_id").jsonPrimitive.content
        if (players.none { it.sdkUserId == target }) throw HttpError(404, "player not found")
        val mine = following.getOrPut(me.sdkUserId) { mutableSetOf() }
        if (follow) mine += target else mine -= target
        return buildJsonObject { putRelation(me, target) }
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.putRelation(me: Player, other: String) {
        put("is_following", other in following[me.sdkUserId].orEmpty())
        put("followed_by", me.sdkUserId in following[other].orEmpty())
    }

    private fun leaderboardJson(id: String) = buildJsonObject {
        put("id", id)
        put("name", leaderboards.getValue(id))
    }

    private fun scoresJson(entries: List<Pair<String, Long>>, range: IntRange) = buildJsonArray {
        range.forEach { add(scoreJson(entries, it)) }
    }

    private fun scoreJson(entries: List<Pair<String, Long>>, index: Int) = buildJsonObject {
        val (playerId, score) = entries[index]
        put("rank", index + 1)
        put("score", score)
        put("user", buildJsonObject {
            put("sdk_user_id", playerId)
            put("name", players.firstOrNull { it.sdkUserId == playerId }?.nickname.orEmpty())
        })
    }
}
