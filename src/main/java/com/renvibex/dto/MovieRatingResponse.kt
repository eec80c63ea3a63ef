/*
 * Decodes JSON whose "new_rating" object holds a "rating.global" string and a "vote_num" string,
 * and reads both back through two getters.
 */
package com.renvibex.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MovieRatingResponse(
    @SerialName("new_rating")
    val newRating: NewRating
) {
     @Serializable
    data class NewRating(
        val rating: Rating,
        @SerialName("vote_num")
        val votes: String
    ) {
         @Serializable
        data class Rating(
            val global: String
        )
    }

    /**
     * Both values are returned as strings, unparsed.
     */
    fun getRating(): String  = newRating.rating.global
    fun getVotes(): String =   newRating.votes
}
