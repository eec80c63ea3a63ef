/*
 * Adapts a TV channel to MediaKind: each URL from the url flow is rewritten with a time shift from
 * offsetSeconds and the stored user key, while the name and both control flags are single fixed
 * emissions. offsetSeconds is read inside the mapping, so it affects only URLs emitted after it is
 * set.
 */
package com.renvibex.ui.screens.player2.mediaKind

import android.content.Context
import com.renvibex.Preferences
import com.renvibex.dto.TvChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class TvChannelMediaKind(
    private val applicationContext: Context,
    private val url: Flow<String?>,
    private val channelCategoryId: Int,
    private val channel: TvChannel
) : MediaKind {

    private val preferences = Preferences(applicationContext)

    override fun flowUrl(): Flow<String?> {
        return url.map {
            if (it == null) return@map null

            // Unix seconds shifted by the offset: with the clock at 1000 and offset -300, {start}
            // becomes 700.
            val utc = System.currentTimeMillis() / 1000 + offsetSeconds
            var newUrl = it

            // A negative offset turns the live URL into one that starts at {start}
            if (offsetSeconds < 0) {
                newUrl = newUrl.replaceFirst("/video.m3u8", "/video-{start}-86400.m3u8")
                newUrl = newUrl.replaceFirst(".m3u8", ".m3u8?utc={start}")
            }

            newUrl = newUrl.replace("{start}", utc.toString())
            newUrl = newUrl.replaceFirst("{user_token}", preferences.userKey ?: "")
            newUrl
        }
    }

    override fun flowName(): Flow<String?> {
        return flow {
            emit(channel.name)
        }
    }

    override fun flowShowRewindControls(): Flow<Boolean> {
        return flow {
            emit(false)
        }
    }

    override fun flowShowExtraControls(): Flow<Boolean> {
        return flow {
            emit(false)
        }
    }

    /**
     * Zero or a positive value leaves the path as it is, apart from placeholder substitution.
     */
    var offsetSeconds = 0;
}
