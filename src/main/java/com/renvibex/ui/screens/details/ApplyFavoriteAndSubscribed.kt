/*
 * Copies the favorite and subscribed flags into the view model's observable state.
 */
package com.renvibex.ui.screens.details

internal fun DetailsViewModel.applyFavoriteAndSubscribed(
        favorite: Boolean,
        subscribed: Boolean,
) {
    isFavorite.value = favorite
    isSubscribed.value = subscribed
}
