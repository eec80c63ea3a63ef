/*
 * Room type converters that store list and player-URL values as JSON text through
 * Utils.serialization, and int lists as pipe-joined text. Each from/to pair is a round trip, so a
 * change to one side must be mirrored in the other, or stored rows will no longer decode. The
 * nullable pairs turn null into null both ways. The MoviePlayer2Urls and TorrentUrl pairs instead
 * accept only non-null lists and read a null column as an empty list.
 */
package com.renvibex.db

import androidx.room.TypeConverter
import com.renvibex.Utils
import com.renvibex.dto.CastBaseDto
import com.renvibex.dto.MovieDto
import com.renvibex.dto.MoviePlayer2Urls
import com.renvibex.dto.MoviePlayerUrls
import com.renvibex.dto.SequelDto
import com.renvibex.dto.TorrentUrl
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

object Converters {

  @TypeConverter
  @JvmStatic
  fun fromListHumanDto(
    value: List<CastBaseDto>?
  ): String? {
    return if (value != null) Utils.serialization.encodeToString(value) else null
  }

  @TypeConverter
  @JvmStatic
  fun toListHumanDto(
    json: String?
  ): List<CastBaseDto>? {
    return if (json != null) Utils.serialization.decodeFromString<List<CastBaseDto>?>(json) else null
  }



  @TypeConverter
  @JvmStatic
  fun fromListSequelDto(
    value: List<SequelDto>?
  ): String? {
    return if (value != null) Utils.serialization.encodeToString(value) else null
  }

  @TypeConverter
  @JvmStatic
  fun toListSequelDto(
    json: String?
  ): List<SequelDto>? {
    return if (json != null) Utils.serialization.decodeFromString<List<SequelDto>?>(json) else null
  }



  @TypeConverter
  @JvmStatic
  fun fromMoviePlayerUrls(
    value: MoviePlayerUrls?
  ): String? {
    return if (value != null) Utils.serialization.encodeToString(value) else null
  }

  @TypeConverter
  @JvmStatic
  fun toMoviePlayerUrls(
    json: String?
  ): MoviePlayerUrls? {
    return if (json != null) Utils.serialization.decodeFromString<MoviePlayerUrls?>(json) else null
  }




  @TypeConverter
  @JvmStatic
  fun fromMoviePlayer2Urls(
    value: List<MoviePlayer2Urls>
  ): String {
    // Takes a non-null list, so an empty list is stored as JSON text rather than as a NULL column.
    return Utils.serialization.encodeToString(value)
  }

  @TypeConverter
  @JvmStatic
  fun toMoviePlayer2Urls(
    json: String?
  ): List<MoviePlayer2Urls> {
    // A NULL column and a stored JSON null both give an empty list, so callers never receive null
    // here.
    return if (json != null) Utils.serialization.decodeFromString<List<MoviePlayer2Urls>?>(json) ?: listOf() else listOf()
  }



  @TypeConverter
  @JvmStatic
  fun fromTorrentUrls(
    value: List<TorrentUrl>
  ): String {
    return Utils.serialization.encodeToString(value)
  }

  @TypeConverter
  @JvmStatic
  fun toTorrentUrls(
    json: String?
  ): List<TorrentUrl> {
    // Same null handling as toMoviePlayer2Urls: a NULL column or a JSON null yields an empty list.
    return if (json != null) Utils.serialization.decodeFromString<List<TorrentUrl>?>(json) ?: listOf() else listOf()
  }



  @TypeConverter
  @JvmStatic
  fun fromListSeason(
    value: List<MovieDto.Season>?
  ): String? {
    return if (value != null) Utils.serialization.encodeToString(value) else null
  }

  @TypeConverter
  @JvmStatic
  fun toListSeason(
    json: String?
  ): List<MovieDto.Season>? {
    return if (json != null) Utils.serialization.decodeFromString<List<MovieDto.Season>?>(json) else null
  }



  @TypeConverter
  @JvmStatic
  fun fromListOfInts(value: List<Int>): String {
    // For example, [1, 22] becomes "1|22", and an empty list becomes "".
    return value.joinToString("|")
  }

  @TypeConverter
  @JvmStatic
  fun toListOfInts(string: String?): List<Int> {
    // "1|22" splits into ["1", "22"] and parses to [1, 22]. For "", split gives [""], and
    // toIntOrNull drops that piece, so an empty list round-trips to empty. Any non-numeric piece
    // is dropped silently, as is a NULL column, which gives an empty list.
    return string?.split("|")?.mapNotNull { it.toIntOrNull() } ?: emptyList()
  }

}
