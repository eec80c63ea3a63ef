/*
 * Holds the player's serializable state: title, season, episode, playback position and duration,
 * and whether previous/next controls are shown.
 */
package com.renvibex.ui.screens.player

import kotlinx.serialization.Serializable

@Serializable
data class PlayerData(val collapseId: String?, val season: String?, val episode: String?, val title: String?, val paused: Boolean, val currentTime: Float, val duration: Float, val showPrevious: Boolean, val showNext: Boolean)
