/*
 * Runs the store's legacy import and discards any exception it throws.
 */
package com.renvibex.ui.screens.downloads

import com.renvibex.downloads.VideoDownloads

internal suspend fun importLegacyDownloads(store: VideoDownloads) { runCatching { store.importLegacy() } }
