/*
 * Keeps the app's settings in the default shared preferences, each exposed as a typed property
 * whose getter reads its key with a fixed default and whose setter writes it back. Nothing is
 * cached, so each read sees the latest write, and lists and sets are stored as pipe-joined strings
 * or string sets and decoded on every read.
 */
package com.renvibex

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import kotlin.math.absoluteValue

class Preferences(context: Context) {

    /**
     * Every property goes through this one store; the androidx edit blocks apply changes
     * asynchronously rather than committing them.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)


    var torrentMainSwitchEnabled: Boolean
        get() = preferences.getBoolean("torrentMainSwitchEnabled", false)
        set(value) { preferences.edit { putBoolean("torrentMainSwitchEnabled", value) } }

    var torrentStartOnAppStart: Boolean
        get() = preferences.getBoolean("torrentStartOnAppStart", false)
        set(value) { preferences.edit { putBoolean("torrentStartOnAppStart", value) } }

    /**
     * This switch and torrentExternalPlayer default to true when never written, unlike the other
     * flags here.
     */
    var torrentStopOnDownloadFinish: Boolean
        get() = preferences.getBoolean("torrentStopOnDownloadFinish", true)
        set(value) { preferences.edit { putBoolean("torrentStopOnDownloadFinish", value) } }

    var torrentExternalPlayer: Boolean
        get() = preferences.getBoolean("torrentExternalPlayer", true)
        set(value) { preferences.edit { putBoolean("torrentExternalPlayer", value) } }


    /**
     * The getter returns the larger of the stored value and 20503, so a missing key (default 0) or
     * any smaller stored number reads back as 20503, while the setter stores the value unchanged.
     */
    var lastCheckedUpdateVersion: Int
        get() = Math.max(preferences.getInt("last_checked_update_version", 0), 20503)
        set(value) { preferences.edit { putInt("last_checked_update_version", value) } }

    /**
     * Uses the key userKey2, separate from the userKey key behind legacyUserKey, so writing one
     * leaves the other untouched.
     */
    var userKey: String?
        get() = preferences.getString("userKey2", null)
        set(value) { preferences.edit { putString("userKey2", value) } }

    var legacyUserKey: String?
        get() = preferences.getString("userKey", null)
        set(value) { preferences.edit { putString("userKey", value) } }

    var preferredTvServerId: Int
        get() = preferences.getInt("preferredTvServerId", -1)
        set(value) { preferences.edit { putInt("preferredTvServerId", value) } }

    var externalDownloadedMoviePlayer: Boolean
        get() = preferences.getBoolean("externalDownloadedMoviePlayer", false)
        set(value) { preferences.edit { putBoolean("externalDownloadedMoviePlayer", value) } }

    var externalTvPlayerForAll: Boolean
        get() = preferences.getBoolean("externalTvPlayer", false)
        set(value) { preferences.edit { putBoolean("externalTvPlayer", value) } }

    // Always enabled; the setter stores true regardless of the given value
    var externalTvPlayerWhenNeeded: Boolean
        get() = true
        set(value) { preferences.edit { putBoolean("externalTvPlayerWhenNeeded", true) } }

    var hideNSFW: Boolean
        get() = preferences.getBoolean("hideNSFW", false)
        set(value) { preferences.edit { putBoolean("hideNSFW", value) } }

    var hideTelesync: Boolean
        get() = preferences.getBoolean("hideTelesync", false)
        set(value) { preferences.edit { putBoolean("hideTelesync", value) } }

    var hideFunDubbing: Boolean
        get() = preferences.getBoolean("hideFunDubbing", false)
        set(value) { preferences.edit { putBoolean("hideFunDubbing", value) } }

    var minYear: Int
        get() = preferences.getInt("minYear", -1)
        set(value) { preferences.edit { putInt("minYear", value) } }

    var minRating: Float
        get() = preferences.getFloat("minRating", Float.NaN)
        set(value) { preferences.edit { putFloat("minRating", value) } }

    /**
     * NaN fails both comparisons and infinities fail the first, so only finite positive ratings
     * are formatted: the unset NaN default, 0.0 or -2.0 give "", while 7.5 gives "7.5".
     */
    val minRatingString: String
        get() = if (minRating.absoluteValue <= Float.MAX_VALUE && minRating > 0.0f) { "$minRating" } else { "" }

    /**
     * Segments that are not integers are dropped on read, so an empty list is written as "" and
     * reads back empty, and "3|x|5" reads as [3, 5].
     */
    var playlistIdsInOrder: List<Int>
        get() = preferences.getString("playlistIdsInOrder", null)?.split("|")?.mapNotNull { it.toIntOrNull() }?.toList() ?: listOf()
        set(value) { preferences.edit { putString("playlistIdsInOrder", value.joinToString("|")) } }
    /**
     * Stored as a string set of decimal numbers, so order is not kept and non-numeric entries are
     * skipped on read.
     */
    var pinnedTvChannelIds: Set<Int>
        get() = preferences.getStringSet("pinnedTvChannelIds", null)?.mapNotNull { it.toIntOrNull() }?.toSet() ?: setOf()
        set(value) { preferences.edit { putStringSet("pinnedTvChannelIds", value.map { "$it" }.toSet()) } }

    var hiddenTvCategories: Set<Int>
        get() = preferences.getStringSet("hiddenTvCategories", null)?.mapNotNull { it.toIntOrNull() }?.toSet() ?: setOf()
        set(value) { preferences.edit { putStringSet("hiddenTvCategories", value.map { "$it" }.toSet()) } }

    /**
     * A missing or empty value gives [1, 2, 3]; otherwise each pipe-separated segment must be an
     * integer because toInt is used, so "4|7" reads as [4, 7].
     */
    val listFavoriteId: List<Int>
        get() =
            preferences.getString("favoriteId", "").toString()
                .let {
                    if (it.isEmpty()) {
                        listOf(1, 2, 3)
                    } else {
                        it.split("|").map { t -> t.toInt() }
                    }
                }

    /**
     * Stores the string as given; passing "" makes the next read return the default list.
     */
    fun setListFavoriteId(value: String) {
        preferences.edit { putString("favoriteId", value) }
    }

}
