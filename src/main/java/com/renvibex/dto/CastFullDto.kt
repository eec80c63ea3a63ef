/*
 * Models a cast member's profile for kotlinx.serialization: biography text fields plus separate
 * film lists for each role, such as actor, dubbing, director or composer.
 */
package com.renvibex.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CastFullDto(
    val title: String,
    @SerialName("title_orig")  val titleEnglish: String? = null,
    val poster: String? = null,
    val description: String? = null,
    val height: String? = null,
    @SerialName("dateofbirth") val dateOfBirth: String? = null,
    @SerialName("placeofbirth") val placeOfBirth: String? = null,
    @SerialName("actors")      val participationActor: List<MovieDto> = emptyList(),
    @SerialName("actors_dubl") val participationRoleDuplicator: List<MovieDto> = emptyList(),
    @SerialName("directors")   val participationDirector: List<MovieDto> = emptyList(),
    @SerialName("scenario")    val participationScreenwriter: List<MovieDto> = emptyList(),
    @SerialName("operator")    val participationOperator: List<MovieDto> = emptyList(),
    @SerialName("producers")   val participationProducer: List<MovieDto> = emptyList(),
    @SerialName("composer")    val participationComposer: List<MovieDto> = emptyList()
)
