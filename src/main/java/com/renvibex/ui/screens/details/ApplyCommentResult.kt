/*
 * Shows a success or error message for the add-comment result, then clears the add-comment loading
 * bit either way.
 */
package com.renvibex.ui.screens.details

internal fun DetailsViewModel.applyCommentResult(response: Boolean) {
    if (response) setStateMessage("Комментарий добавлен, обновите страницу")
    else setStateMessage("Произошла ошибка...")
    toggleStateLoading(DetailsViewModel.STATE_LOADING_ADD_COMMENT_BIT, false)
}
