package com.renvibex.ui.screens.details

internal fun DetailsViewModel.applyCommentResult(response: Boolean) {
    if (response) stateMessage = "Комментарий добавлен, обновите страницу"
    else stateMessage = "Произошла ошибка..."
    // Loading id 8 is cleared whether the comment succeeded or failed.
    toggleStateLoading(8, false)
}
