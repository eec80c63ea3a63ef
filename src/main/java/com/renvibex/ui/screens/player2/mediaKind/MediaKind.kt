/*
 * Declares the values a player screen reads for one media item, each as a Flow.
 */
package com.renvibex.ui.screens.player2.mediaKind

import kotlinx.coroutines.flow.Flow

interface MediaKind {

	fun flowUrl(): Flow<String?>

	fun flowName(): Flow<String?>

	fun flowShowRewindControls(): Flow<Boolean>

	fun flowShowExtraControls(): Flow<Boolean>

}
