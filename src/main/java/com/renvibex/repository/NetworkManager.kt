/*
 * Wraps a JSON HTTP API for devices, the user profile, comments, favorites lists, notifications
 * and requests; each suspend method moves to the IO dispatcher and runs one blocking OkHttp call.
 * Every request sends the companion's API key as the Authorization header, and most also send the
 * caller's userkey header. The only shared state is the single client instance. Read methods turn
 * the body into DTOs and skip entries that fail to parse; write methods POST an empty body and
 * close the response. getListFavoriteList produces the list ids that getListFavorite and
 * uploadListFavorite take as input.
 */
package com.renvibex.repository

import com.renvibex.dto.CommentDto
import com.renvibex.dto.FavoriteDto
import com.renvibex.dto.NotificationDto
import com.renvibex.dto.RequestDto
import com.renvibex.dto.SequelDto
import com.renvibex.dto.UserDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * The deprecation makes the compiler warn every caller and point them to MainApi; the suppression
 * silences unused-symbol warnings for the class.
 */
@Suppress("unused")
@Deprecated("Use MainApi instead")
class NetworkManager {


    companion object {
        /**
         * Sent unchanged as the Authorization header value on every request, with no scheme prefix
         * added.
         */
        const val API_KEY = "YOUR_API_KEY"
        /**
         * Endpoint paths are appended directly to this string, so it must keep its trailing slash;
         * without it "user/" would merge into the last path segment.
         */
        const val BASE_SERVER_URL = "https://films.example/api-mdb/"
    }

    /**
     * One client is shared by all methods so connections are pooled; connect and read timeouts
     * raise exceptions, which the reading methods turn into an empty body.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Returns null when the server reports success and the server's status_message otherwise, with
     * an empty string if that key is missing. For example, {"success":true} gives null and
     * {"success":false,"status_message":"x"} gives "x". A failed call yields an empty body,
     * JSONObject("") throws, and the method returns "".
     */
    suspend fun addDevice(userKey: String): String? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .addHeader("Authorization", API_KEY)
            .addHeader("userkey", userKey)
            .url(BASE_SERVER_URL + "user/devices/?add")
            .get()
            .build()

        // Any network or IO failure collapses into an empty body instead of propagating, so the
        // parse step below decides what is returned.
        val response = try {
            okHttpClient.newCall(request).execute().body?.string() ?: ""
        } catch (e: Exception) {
            ""
        }

        try {
            val json = JSONObject(response)
            if (json.optBoolean("success")) null else json.optString("status_message")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Same result contract as addDevice; the "del" query key selects removal instead of
     * registration.
     */
    suspend fun removeDevice(userKey: String): String? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .addHeader("Authorization", API_KEY)
            .addHeader("userkey", userKey)
            .url(BASE_SERVER_URL + "user/devices/?del")
            .get()
            .build()

        val response = try {
            okHttpClient.newCall(request).execute().body?.string() ?: ""
        } catch (e: Exception) {
            ""
        }

        try {
            val json = JSONObject(response)
            if (json.optBoolean("success")) null else json.optString("status_message")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Missing profile keys fall back to the opt defaults: empty string, 0 and false. The result is
     * null only when the body is not a JSON object, which includes the empty body from a failed
     * call. The userKey argument is copied into the DTO rather than read from the response.
     */
    suspend fun getUserDto(userKey: String): UserDto? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .addHeader("Authorization", API_KEY)
            .addHeader("userkey", userKey)
            .url(BASE_SERVER_URL + "user/")
            .get()
            .build()

        val response = try {
            okHttpClient.newCall(request).execute().body?.string() ?: ""
        } catch (e: Exception) {
            ""
        }

        try {
            val json = JSONObject(response)
            UserDto(
                json.optString("name"),
                json.optInt("group"),
                json.optString("mail"),
                json.optString("telegram_id"),
                json.optBoolean("notif_email"),
                json.optBoolean("notif_tg"),
                userKey
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * No userkey header is sent, so comments are fetched with the API key alone.
     */
    suspend fun getComments(movieId: String): List<CommentDto> = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .addHeader("Authorization", API_KEY)
            .url(BASE_SERVER_URL + "comments/$movieId/")
            .get()
            .build()

        val response = try {
            okHttpClient.newCall(request).execute().body?.string() ?: ""
        } catch (e: Exception) {
            ""
        }

        val listDto = mutableListOf<CommentDto>()
        // The body is read as a top-level JSON array. A body that does not contain "text"
        // anywhere, such as the empty one from a failed call, yields an empty list without
        // parsing.
        if (response.contains("text")) {
            val array = JSONArray(response)
            for (i in 0 until array.length()) {
                // Each element is parsed in its own try block, so a malformed entry is dropped and
                // the remaining comments are still returned.
                try {
                    val item = array.getJSONObject(i)
                    listDto.add(
                        CommentDto(
                            movieId,
                            item.optString("date"),
                            item.optString("autor"),
                            item.optString("text")
                        )
                    )
                } catch (t: Throwable) {
                }
            }
        }

        listDto
    }

    /**
     * getString is used instead of optString, so a missing key throws and the caller's per-element
     * catch drops that element. Every occurrence of the text "null" is removed, so a value reading
     * "null" becomes an empty string.
     */
    private fun optStringAndReplaceNull(item: JSONObject, key: String): String {
        return item.getString(key).replace("null", "")
    }

    /**
     * Returns the list_id of each list whose title matches one of the three titles below, in
     * server order. Lists with any other title are left out.
     */
    suspend fun getListFavoriteList(userKey: String): List<Int> = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .addHeader("Authorization", API_KEY)
            .addHeader("userkey", userKey)
            .url(BASE_SERVER_URL + "favorites/")
            .get()
            .build()

        val response = try {
            okHttpClient.newCall(request).execute().body?.string() ?: ""
        } catch (e: Exception) {
            ""
        }

        val listFavoriteList = mutableListOf<Int>()
        val json = JSONObject(response)

        var array: JSONArray? = null
        // If "lists" is missing or is not an array, array stays null and the result is an empty
        // list.
        try {
            array = json.getJSONArray("lists")
        } catch (e: Exception) {
        }

        if (array != null) {
            for (i in 0 until array.length()) {
                try {
                    val item = array.getJSONObject(i)
                    // Only the three standard lists are taken into account
                    when (item.optString("title")) {
                        "Неинтересно", "Смотрел", "Буду смотреть" -> {
                            listFavoriteList.add(item.optInt("list_id"))
                        }

                        else -> {}
                    }
                } catch (e: Exception) {
                }
            }
        }

        listFavoriteList
    }

    /**
     * Sends one GET per id in listOfId, one after another, so n ids cost n round trips. Items from
     * all lists are concatenated in the order of listOfId, and each item is tagged with the list
     * id it came from.
     */
    suspend fun getListFavorite(userKey: String, listOfId: List<Int>): List<FavoriteDto> =
        withContext(Dispatchers.IO) {
            val listItems = mutableListOf<FavoriteDto>()
            listOfId.forEach { listId ->
                val request = Request.Builder()
                    .addHeader("Authorization", API_KEY)
                    .addHeader("userkey", userKey)
                    .url("${BASE_SERVER_URL}favorites/?list=$listId")
                    .get()
                    .build()

                val response = try {
                    okHttpClient.newCall(request).execute().body?.string() ?: ""
                } catch (e: Exception) {
                    ""
                }

                val json = JSONObject(response)
                // The substring check keeps a body without "movies_in_list" from reaching
                // getJSONArray, so such a list adds no items.
                if (response.contains("movies_in_list")) {
                    val array = json.getJSONArray("movies_in_list")
                    val size = array.length()

                    for (i in 0 until size) {
                        try {
                            val jsonElement = array.getJSONObject(i)
                            listItems.add(
                                FavoriteDto(
                                    jsonElement.optString("id"),
                                    jsonElement.optString("title"),
                                    jsonElement.optString("genres"),
                                    jsonElement.optString("overl_rating", "").ifEmpty { null },
                                    jsonElement.optString("poster"),
                                    listId,
                                    System.currentTimeMillis()
                                )
                            )
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            listItems
        }

    /**
     * For each local list id, finds the items tagged with it and adds their ids to the server list
     * numbered by that id's 1-based position. For example, listFavoriteList [7, 9] with items a
     * and b in list 7 sends favorites/?list=1&add=a,b. A list with no items sends nothing.
     * Exceptions are not caught, so a network failure reaches the caller.
     */
    suspend fun uploadListFavorite(
        userKey: String,
        list: List<FavoriteDto>,
        listFavoriteList: List<Int>
    ) =
        withContext(Dispatchers.IO) {
            if (listFavoriteList.isNotEmpty()) {
                listFavoriteList.forEachIndexed { index, listIdFavorite ->
                    // Server list ids follow the position of the local list, starting at 1
                    val listIdServer = index + 1
                    val listItems = list.filter { it.listId == listIdFavorite }
                    val idItems = listItems.map { it.id }.joinToString(",")

                    if (idItems.isNotEmpty()) {
                        val request = Request.Builder()
                            .addHeader("Authorization", API_KEY)
                            .addHeader("userkey", userKey)
                            .url("${BASE_SERVER_URL}favorites/?list=${listIdServer}&add=${idItems}")
                            .post("".toRequestBody(null))
                            .build()

                        // The response is closed unread so its connection is released back to the
                        // pool.
                        okHttpClient.newCall(request).execute().close()
                    }
                }
            }
        }

    /**
     * Sends listIdLocal unchanged as the server list id, unlike uploadListFavorite, which numbers
     * lists by position. Network errors are not caught and reach the caller.
     */
    suspend fun addFavorite(userKey: String, item: FavoriteDto, listIdLocal: Int): Unit =
        withContext(Dispatchers.IO) {
            var listIdServer = listIdLocal

            val request = Request.Builder()
                .addHeader("Authorization", API_KEY)
                .addHeader("userkey", userKey)
                .url("${BASE_SERVER_URL}favorites/?list=${listIdServer}&add=${item.id}")
                .post("".toRequestBody(null))
                .build()

            okHttpClient.newCall(request).execute().close()
        }

    /**
     * Mirrors addFavorite but uses the "del" query key to take the item off the list.
     */
    suspend fun removeFavorite(userKey: String, item: FavoriteDto, listIdLocal: Int): Unit =
        withContext(Dispatchers.IO) {
            var listIdServer = listIdLocal

            val request = Request.Builder()
                .addHeader("Authorization", API_KEY)
                .addHeader("userkey", userKey)
                .url("${BASE_SERVER_URL}favorites/?list=${listIdServer}&del=${item.id}")
                .post("".toRequestBody(null))
                .build()

            okHttpClient.newCall(request).execute().close()
        }

    /**
     * Parses the "notif_list" array into NotificationDto entries, mapping a missing rating to null
     * as getListFavorite does.
     */
    suspend fun getListNotification(userKey: String): List<NotificationDto> =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .addHeader("Authorization", API_KEY)
                .addHeader("userkey", userKey)
                .url("${BASE_SERVER_URL}notif/")
                .get()
                .build()

            val response = try {
                okHttpClient.newCall(request).execute().body?.string() ?: ""
            } catch (e: Exception) {
                ""
            }

            val items = mutableListOf<NotificationDto>()
            // A body without the text "id", such as the empty body from a failed call, is treated
            // as having no notifications and gives an empty list.
            if (response.contains("id")) {
                val json = JSONObject(response)
                val array = json.getJSONArray("notif_list")
                val size = array.length()

                for (i in 0 until size) {
                    try {
                        val jsonElement = array.getJSONObject(i)
                        items.add(
                            NotificationDto(
                                jsonElement.optString("id"),
                                jsonElement.optString("title"),
                                jsonElement.optString("genres"),
                                jsonElement.optString("overl_rating", "").ifEmpty { null },
                                jsonElement.optString("poster")
                            )
                        )
                    } catch (e: Exception) {
                    }
                }
            }

            items
        }

    /**
     * Sends all notification ids in one comma-joined "add" value. An empty list still sends a
     * request, with an empty add value.
     */
    suspend fun uploadListNotification(userKey: String, list: List<NotificationDto>): Unit =
        withContext(Dispatchers.IO) {
            val idItems = list.map { it.id }.joinToString(",")

            val request = Request.Builder()
                .addHeader("Authorization", API_KEY)
                .addHeader("userkey", userKey)
                .url("${BASE_SERVER_URL}notif/?add=${idItems}")
                .post("".toRequestBody(null))
                .build()

            okHttpClient.newCall(request).execute().close()
        }

    /**
     * Adds a single notification id. Unlike the reading methods, network failures here are not
     * caught and reach the caller.
     */
    suspend fun addNotification(userKey: String, item: NotificationDto): Unit =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .addHeader("Authorization", API_KEY)
                .addHeader("userkey", userKey)
                .url("${BASE_SERVER_URL}notif/?add=${item.id}")
                .post("".toRequestBody(null))
                .build()

            okHttpClient.newCall(request).execute().close()
        }

    /**
     * Same request as addNotification, but the "del" query key removes the id.
     */
    suspend fun removeNotification(userKey: String, item: NotificationDto): Unit =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .addHeader("Authorization", API_KEY)
                .addHeader("userkey", userKey)
                .url("${BASE_SERVER_URL}notif/?del=${item.id}")
                .post("".toRequestBody(null))
                .build()

            okHttpClient.newCall(request).execute().close()
        }

    /**
     * URLEncoder uses form encoding and turns spaces into '+', so each '+' is replaced with "%20".
     * For example, "hi there" becomes "hi+there" and then "hi%20there". A literal '+' is already
     * encoded as "%2B", so it is not affected. Returns the same null, message or empty-string
     * result as addDevice.
     */
    suspend fun addComment(movieId: String, text: String, userKey: String?): String? =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .addHeader("Authorization", API_KEY)
                .apply {
                    // let inside apply adds the header only when userKey is not null; with a null
                    // key the comment is posted with the API key alone. The builder is returned
                    // either way.
                    userKey?.let { addHeader("userkey", userKey) }
                }
                .url(BASE_SERVER_URL + "comments/$movieId/?add=${URLEncoder.encode(text, "UTF-8").replace("+", "%20")}")
                .post("".toRequestBody(null))
                .build()

            val response = try {
                okHttpClient.newCall(request).execute().body?.string() ?: ""
            } catch (e: Exception) {
                ""
            }

            try {
                val json = JSONObject(response)
                if (json.optBoolean("success")) null else json.optString("status_message")
            } catch (e: Exception) {
                ""
            }
        }

    /**
     * Like getComments, reads a top-level array and skips bad elements; "approved" is read with
     * optInt, so a missing value becomes 0.
     */
    suspend fun getRequests(userKey: String): List<RequestDto> = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .addHeader("Authorization", API_KEY)
            .addHeader("userkey", userKey)
            .url(BASE_SERVER_URL + "orders/")
            .get()
            .build()

        val response = try {
            okHttpClient.newCall(request).execute().body?.string() ?: ""
        } catch (e: Exception) {
            ""
        }

        val listDto = mutableListOf<RequestDto>()
        if (response.contains("text")) {
            val array = JSONArray(response)
            for (i in 0 until array.length()) {
                try {
                    val item = array.getJSONObject(i)
                    listDto.add(
                        RequestDto(
                            item.optString("date"),
                            item.optString("text"),
                            item.optInt("approved"),
                            item.optString("movie_id"),
                            item.optString("movie_title")
                        )
                    )
                } catch (t: Throwable) {
                }
            }
        }

        listDto
    }

    /**
     * Same text encoding and result contract as addComment, except that the userkey header is
     * always sent.
     */
    suspend fun addRequest(text: String, userKey: String): String? =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .addHeader("Authorization", API_KEY)
                .addHeader("userkey", userKey)
                .url(BASE_SERVER_URL + "orders/?add=${URLEncoder.encode(text, "UTF-8").replace("+", "%20")}")
                .post("".toRequestBody(null))
                .build()

            val response = try {
                okHttpClient.newCall(request).execute().body?.string() ?: ""
            } catch (e: Exception) {
                ""
            }

            try {
                val json = JSONObject(response)
                if (json.optBoolean("success")) null else json.optString("status_message")
            } catch (e: Exception) {
                ""
            }
        }


    /**
     * Appends the key value of each object in the named array followed by ", ", then cuts the last
     * two characters. For example, [{"n":"A"},{"n":"B"}] gives "A, B, " and then "A, B". Result is
     * assigned only after the loop completes, so any exception discards the partial text and
     * returns "". An empty array also returns "".
     */
    private fun parseArrayToString(json: JSONObject, arrayName: String, key: String): String {
        var result = ""

        try {
            val array = json.getJSONArray(arrayName)

            var joined = ""
            for (i in 0 until array.length()) {
                joined += array.getJSONObject(i).optString(key) + ", "
            }
            result = joined
        } catch (e: Exception) {
        }

        if (result.isNotEmpty()) {
            result = result.substring(0, result.length - 2)
        }
        return result
    }

    /**
     * A missing "sequels" array gives an empty list. The id falls back to 0 through optInt, and an
     * element whose string fields fail in optStringAndReplaceNull is skipped.
     */
    private fun buildSequelDtoByJson(json: JSONObject): List<SequelDto> {
        val sequelsDto: MutableList<SequelDto> = mutableListOf()

        var array: JSONArray? = null
        try {
            array = json.getJSONArray("sequels")
        } catch (e: Exception) {
        }

        if (array != null) {
            for (i in 0 until array.length()) {
                try {
                    val jsonElement = array.getJSONObject(i)
                    sequelsDto.add(
                        SequelDto(
                            jsonElement.optInt("id"),
                            optStringAndReplaceNull(jsonElement, "title"),
                            optStringAndReplaceNull(jsonElement, "genres"),
                            optStringAndReplaceNull(jsonElement, "overl_rating"),
                            optStringAndReplaceNull(jsonElement, "poster"),
                        )
                    )
                } catch (t: Throwable) {
                }
            }
        }

        return sequelsDto
    }
}
