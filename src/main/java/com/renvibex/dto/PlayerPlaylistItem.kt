/*
 * Models player playlist entries for movies and TV channels. Each entry exposes its playback URL
 * as a cold flow of one value: movies resolve the URL through the repository, and channels emit
 * their stored url.
 */
package com.renvibex.dto

import com.renvibex.repository.MainRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

sealed interface PlayerPlaylistItem {
    val isWebView: Boolean

    data class PlayerPlaylistMovieItem(
        val movieInfo: MovieInfo,
        val movie: MovieDto,
    ) : PlayerPlaylistItem {
        /**
         * Read from movieInfo once, when the item is constructed.
         */
        override val isWebView: Boolean = movieInfo.isWebView

        override fun flowUrl(scope: CoroutineScope, mainRepository: MainRepository): Flow<String?> = flow {
            // The lookup runs only when the flow is collected, and runs again on each collection.
            emit(movieInfo.getRealUrl(mainRepository))
        }
    }

    data class PlayerPlaylistTvChannelItem(
        val channelCategoryId: Int,
        val channel: TvChannel,
    ) : PlayerPlaylistItem {
        /**
         * Channel items never use a web view.
         */
        override val isWebView: Boolean = false

        override fun flowUrl(scope: CoroutineScope, mainRepository: MainRepository): Flow<String?> = flow {
            emit(channel.url)
        }
    }

    /**
     * Both shown implementations emit exactly one value, which may be null.
     */
    fun flowUrl(scope: CoroutineScope, mainRepository: MainRepository): Flow<String?>
}
