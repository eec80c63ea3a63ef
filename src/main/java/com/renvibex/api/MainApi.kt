/*
 * Retrofit description of the app's HTTP endpoints, whose relative paths resolve against the base
 * URL set in getInstance, while absolute URLs, {domain} paths and @Url endpoints reach other
 * hosts. getInstance wires the JSON converter from Utils.serialization, fixed timeouts and an
 * interceptor that decorates only requests to HOST. The interceptor reads preferences on every
 * request, so changes to the user key or the content filter apply to the next call without
 * rebuilding the client. Suspend functions return Response, so callers must check status and a
 * possibly null body themselves.
 */
package com.renvibex.api

import android.content.Context
import android.os.Build
import android.provider.Settings

import com.renvibex.Preferences
import com.renvibex.Utils
import com.renvibex.dto.CastFullDto
import com.renvibex.dto.Category
import com.renvibex.dto.CollectionItems
import com.renvibex.dto.CollectionsRoot
import com.renvibex.dto.CommentDto
import com.renvibex.dto.MovieDto
import com.renvibex.dto.MoviePlayer2Urls
import com.renvibex.dto.MoviePlayerUrls
import com.renvibex.dto.MovieRatingRequest
import com.renvibex.dto.MovieRatingResponse
import com.renvibex.dto.MoviesPage
import com.renvibex.dto.NotificationDto
import com.renvibex.dto.RegistrationInfo
import com.renvibex.dto.RequestDto
import com.renvibex.dto.ServerVariables
import com.renvibex.dto.StupidStatusResponse
import com.renvibex.dto.TorrentUrl
import com.renvibex.dto.TvChannel
import com.renvibex.dto.TvChannelCategory
import com.renvibex.dto.UpdateCheckResult
import com.renvibex.dto.UpdateTokenRequest
import com.renvibex.dto.UserDto

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface MainApi {
    @GET("version/")
    suspend fun checkUpdate(): Response<UpdateCheckResult>

    @GET("https://{domain}/t/data/{id}.json")
    suspend fun getTorrentUrls(
        @Path("domain") mainDomain: String?, @Path("id") movieId: String?
    ): Response<List<TorrentUrl>?>

    @GET("https://{domain}/api-movies/")
    suspend fun getPlayer2Url(
        @Path("domain") mainDomain: String?, @Query("id") player2Id: String?
    ): Response<List<MoviePlayer2Urls>?>

    /**
     * Relative paths like this one go to HOST and so carry the interceptor's headers.
     */
    @GET("comments/{movieId}/")
    suspend fun getMovieComments(
        @Path("movieId") movieId: String?
    ): Response<List<CommentDto>?>

    /**
     * The comment text travels as the add query parameter, not as a body, and Retrofit URL-encodes
     * it.
     */
    @POST("comments/{movieId}/")
    suspend fun commentMovie(
        @Path("movieId") movieId: String?, @Query("add") comment: String?
    ): Response<Unit?>

    @POST("notif/")
    suspend fun subscribeToMovie(
        @Query("add") movieId: String?
    ): Response<Unit?>

    @DELETE("notif/")
    suspend fun unsubscribeToMovie(
        @Query("del") movieId: String?
    ): Response<Unit?>

    /**
     * The fixed Category header asks for any category, whereas the listing calls take the category
     * from their parameter.
     */
    @GET("content/{id}/")
    @Headers(value = ["Category: all"])
    suspend fun getFullMovie(
        @Path(value = "id") id: String?
    ): Response<MovieDto?>?

    @GET("content/")
    suspend fun getMovies(
        @Header(value = "Category") category: Category?,
        @Query("search") search: String? = null,
        @Query("year") yearMin: String? = null,
        @Query("toyear") yearMax: String? = null,
        @Query("exclude_year") yearExcluded: String? = null,
        @Query("country") countries: String? = null,
        @Query("genre") genres: String? = null,
        @Query("exclude_rating") minRating: String? = null,
        @Query("exclude_quality") minQuality: String? = null,
        @Query("original_audio") originalAudio: Boolean? = null,
        @Query("age") childContent: Boolean? = null
    ): Response<MoviesPage?>?

    @GET
    suspend fun getMoviesNextPage(
        @Url url: String?,
        @Header(value = "Category") category: Category?,
        @Query("search") search: String? = null,
        @Query("year") yearMin: String? = null,
        @Query("toyear") yearMax: String? = null,
        @Query("exclude_year") yearExcluded: String? = null,
        @Query("country") countries: String? = null,
        @Query("genre") genres: String? = null,
        @Query("exclude_rating") minRating: String? = null,
        @Query("exclude_quality") minQuality: String? = null,
        @Query("original_audio") originalAudio: Boolean? = null,
        @Query("age") childContent: Boolean? = null
    ): Response<MoviesPage?>

    /**
     * Takes a numeric id, unlike the String ids of content endpoints.
     */
    @GET("collections/{id}/")
    suspend fun getCollection(
        @Path(value = "id") collectionId: Int
    ): Response<CollectionItems>

    @GET("collections/")
    suspend fun getCollections(): Response<CollectionsRoot?>

    @GET("regkey/")
    suspend fun getRegistrationInfo(): Response<RegistrationInfo?>

    @GET("user/")
    suspend fun getUser(): Response<UserDto?>

    /**
     * Request text goes in the add query parameter, URL-encoded by Retrofit.
     */
    @POST("orders/")
    suspend fun addRequest(@Query("add") text: String?): Response<StupidStatusResponse?>

    @GET("orders/")
    suspend fun getRequests(): Response<List<RequestDto>?>

    /**
     * The bare add flag is written into the path; the device itself is identified only by the
     * Device-Id and Device-Name headers, which the interceptor sends only when a user key is
     * stored.
     */
    @POST("user/devices/?add")
    suspend fun addDevice(): Response<StupidStatusResponse?>

    /**
     * Same as addDevice with the del flag, so it also depends on a stored user key.
     */
    @DELETE("user/devices/?del")
    suspend fun removeDevice(): Response<StupidStatusResponse?>

    /**
     * Absolute URL on another host: the interceptor skips it, so the token is passed as a query
     * parameter instead.
     */
    @GET("https://api.bhcesh.me/franchise/details")
    suspend fun getPlayerUrlPrimary(
        @Query("token") detailsAuthKey: String?, @Query("id") collapseId: String?
    ): Response<MoviePlayerUrls?>?

    @GET("https://{domain}/clone/franchise/details")
    suspend fun getPlayerUrlMirror(
        @Path("domain") mainDomain: String?, @Query("token") detailsAuthKey: String?, @Query("id") collapseId: String?
    ): Response<MoviePlayerUrls?>?

    @GET("domain/")
    suspend fun getPlayerInfo(): Response<ServerVariables?>?

    @POST("push/?action=register")
    suspend fun updateFirebaseToken(
        @Body updateTokenRequest: UpdateTokenRequest
    ): Response<Unit?>?

    @GET("notif/")
    suspend fun getNotifications(): Response<NotificationDto.NotificationListWrapper?>?

    @GET("cast/{id}/")
    suspend fun getCast(
        @Path(value = "id") id: Int
    ): Response<CastFullDto?>

    /**
     * Channel lists are read per category id, and a single channel needs both the category and
     * channel ids.
     */
    @GET("channels/")
    suspend fun getTvChannelCategories(): Response<List<TvChannelCategory>?>?

    @GET("channels/{categoryId}")
    suspend fun getTvChannels(
        @Path(value = "categoryId") categoryId: Int
    ): Response<List<TvChannel>?>?

    @GET("channels/{categoryId}/{channelId}")
    suspend fun getFullTvChannel(
        @Path(value = "categoryId") categoryId: Int, @Path(value = "channelId") channelId: Int
    ): Response<TvChannel?>?

    @POST("content/{id}/rating")
    @Headers(value = ["Category: all"])
    suspend fun rateMovie(
        @Path(value = "id") id: String?, @Body rating: MovieRatingRequest
    ): Response<MovieRatingResponse?>?

    @GET
    suspend fun getPlayerQualities(
        @Url url: String?
    ): Response<PlayerQualities?>?

    companion object {
        // Used both for the base URL and for the interceptor's host check, so changing it moves
        // both together.
        private const val HOST = "api.service.example"
        // Sent as a Bearer token on every request to HOST, whether or not a user is logged in.
        private const val API_KEY = "YOUR_API_KEY"

        // Every call builds a new OkHttpClient with its own connection pool and a new Retrofit
        // proxy.
        fun getInstance(applicationContext: Context, preferences: Preferences): MainApi {
            val retrofitBuilder = Retrofit.Builder()
            val mediaType = "application/json".toMediaType()
            retrofitBuilder.addConverterFactory(
                Utils.serialization.asConverterFactory(mediaType)
            )
            retrofitBuilder.baseUrl("https://$HOST/api-mdb/")
            val clientBuilder = OkHttpClient.Builder()
            // callTimeout bounds the whole call, including redirects and reading the body, while
            // the other three bound single phases.
            clientBuilder.callTimeout(10, TimeUnit.SECONDS)
            clientBuilder.connectTimeout(10, TimeUnit.SECONDS)
            clientBuilder.readTimeout(10, TimeUnit.SECONDS)
            clientBuilder.writeTimeout(10, TimeUnit.SECONDS)
            // Adds auth and device headers only to requests for the own API host
            clientBuilder.addInterceptor(Interceptor { chain: Interceptor.Chain ->
                val request = chain.request()
                // The host must match HOST exactly, so mirror domains passed through {domain}
                // receive neither the key nor the device headers.
                if (request.url.host != HOST) {
                    return@Interceptor chain.proceed(request)
                }

                // header() replaces any header with the same name, so values set on an endpoint
                // cannot duplicate these.
                val newRequest = request.newBuilder()
                newRequest.header("Authorization", "Bearer $API_KEY")
                newRequest.header("Accept", "application/json")
                // Read on each request, so logging in or out takes effect immediately; a blank key
                // sends no user or device headers.
                val userKey = preferences.userKey
                if (!userKey.isNullOrBlank()) {
                    val deviceId = Settings.Secure.getString(
                        applicationContext.contentResolver, Settings.Secure.ANDROID_ID
                    )
                    newRequest.header("userkey", userKey)
                    newRequest.header("Device-Id", deviceId)
                    newRequest.header("Device-Name", Build.MANUFACTURER + " " + Build.MODEL)
                }

                // Always sent to HOST as "true" or "false", so the server filters results by the
                // current preference.
                newRequest.header("age-restricted", preferences.hideNSFW.toString())
                chain.proceed(newRequest.build())
            })

            retrofitBuilder.client(clientBuilder.build())
            // Returns a dynamic proxy whose suspend methods run through the client built above.
            return retrofitBuilder.build().create(MainApi::class.java)
        }
    }
}
