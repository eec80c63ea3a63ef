/*
 * Converts JSON objects to and from MoviePlayerUrls.Season. The key season maps to number and the
 * key episodes maps to episodes, with each Episode handled by the list adapter Moshi provides.
 * fromJson tracks the two keys in a bit mask and chooses the plain or the defaults-aware
 * constructor from that mask. toJson writes both keys in a fixed order.
 */
package com.renvibex.dto

import com.renvibex.data.MoviePlayerUrls
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlayerUrls_SeasonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MoviePlayerUrls.Season>() {
  private val options: JsonReader.Options = JsonReader.Options.of("season", "episodes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "number")

  private val nullableListOfEpisodeAdapter: JsonAdapter<List<MoviePlayerUrls.Season.Episode>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      MoviePlayerUrls.Season.Episode::class.java), emptySet(), "episodes")

  @Volatile
  private var constructorRef: Constructor<MoviePlayerUrls.Season>? = null

  /**
   * Capacity 44 equals the label's length, 21 + 22 + 1 characters.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("MoviePlayerUrls.Season").append(')') }

  override fun fromJson(reader: JsonReader): MoviePlayerUrls.Season {
    var number: String? = null
    var episodes: List<MoviePlayerUrls.Season.Episode>? = null
    // Bit 0 clears when season is read and bit 1 clears when episodes is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // number is non-nullable, so a JSON null under season fails at once with Moshi's
          // unexpected-null error, naming the property and the JSON key.
          number = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number",
              "season", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          episodes = nullableListOfEpisodeAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reading both keys gives 0xfffffffc. In that case number was assigned a non-null String,
    // which makes the cast valid. If season is absent, bit 0 stays set and number is passed as
    // null, and the mask lets the constructor fill in defaults for unset parameters.
    return if (mask0 == 0xfffffffc.toInt()) {
      // Non-transient fields and constructor match, use regular constructor
      MoviePlayerUrls.Season(
        number = number as String,
        episodes = episodes
      )
    } else {
      // The parameter types must match the class's constructor exactly: String, List, the Int mask
      // and the marker. Otherwise getDeclaredConstructor throws.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MoviePlayerUrls.Season> = this.constructorRef ?:
          MoviePlayerUrls.Season::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
      number,
      episodes,
      mask0,
      null
      )
    }
  }

  /**
   * Null input throws; use nullSafe() to write a nullable Season.
   */
  override fun toJson(writer: JsonWriter, value_: MoviePlayerUrls.Season?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("season")
    stringAdapter.toJson(writer, value_.number)
    writer.name("episodes")
    nullableListOfEpisodeAdapter.toJson(writer, value_.episodes)
    writer.endObject()
  }
}
