/*
 * A serializable data holder with one string field, master.
 */
package com.renvibex.api

import kotlinx.serialization.Serializable

@Serializable
data class PlayerQualities(
  val master: String
)
