package com.renvibex.ui.screens.player

import android.content.Context
import android.webkit.URLUtil
import android.widget.Toast
import com.renvibex.downloads.VideoDownloads
import com.renvibex.dto.ServerVariables
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Puts a file the player page offers into the app's downloads list. The block rules go with it,
 * so the download worker can refuse a redirect to a blocked address.
 */
internal suspend fun downloadVideo(
    context: Context,
    url: String,
    title: String,
    contentDisposition: String?,
    mimetype: String?,
    headers: Map<String, String>,
    vars: ServerVariables?,
    isPremium: Boolean,
) {
    val name = URLUtil.guessFileName(url, contentDisposition, mimetype)
    withContext(Dispatchers.IO) {
        VideoDownloads.get(context).enqueue(
            url, title, name, mimetype, headers,
            vars?.videoBlockedDomains(isPremium).orEmpty(),
            vars?.videoBlockedUrls(isPremium).orEmpty(),
        )
    }
    Toast.makeText(context, "Видео добавлено в загрузки", Toast.LENGTH_SHORT).show()
}
