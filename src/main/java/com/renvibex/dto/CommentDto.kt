/*
 * Serializable comment whose author property is read and written under the key "autor".
 */
package com.renvibex.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentDto(
    val date: String,
    @SerialName("autor")
    val author: String,
    val text: String,
)
