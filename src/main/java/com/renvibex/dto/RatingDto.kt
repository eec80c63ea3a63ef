/*
 * Holds resInt with a rating and vote count, both nullable strings.
 */
package com.renvibex.dto

data class RatingDto(val resInt: Int, val rating: String?, val votes: String?)
