/*
 * Stores the fetched comments, or keeps the old list on a null response, then always clears the
 * comments loading bit.
 */
package com.renvibex.ui.screens.details

import com.renvibex.dto.CommentDto

internal fun DetailsViewModel.applyCommentsResult(
        response: List<@JvmSuppressWildcards CommentDto>?,
) {
    response?.let { _listComments.value = it }
    toggleStateLoading(DetailsViewModel.STATE_LOADING_COMMENTS_BIT, false)
}
