/*
 * Flips the subscription flag only on a true result, then always clears the toggle's loading bit.
 */
package com.renvibex.ui.screens.details

fun applySubscriptionToggle(result: Boolean, model: DetailsViewModel) {
    if (result) model.isSubscribed.value = !model.isSubscribed.value
    model.toggleStateLoading(DetailsViewModel.STATE_LOADING_TOGGLE_SUBSCRIBE_BIT, false)
}
