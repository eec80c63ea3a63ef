/*
 * Converts JSON objects to and from MoviePlayerUrls.Season.Episode. The keys are episode, name,
 * iframe_url and voiceActing, mapped to number, name, url and voices. A single nullable String
 * adapter serves both name and url, while number uses a non-null String adapter that rejects JSON
 * null. fromJson records the keys it reads in a four-bit mask and builds the object through the
 * plain constructor when all four are present. Otherwise it uses a cached reflective constructor
 * that fills in defaults.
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

class MoviePlayerUrls_Season_EpisodeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MoviePlayerUrls.Season.Episode>() {
  /**
   * The index of each key here must match its branch in fromJson's when.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("episode", "name", "iframe_url",
      "voiceActing")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "number")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "voices")

  @Volatile
  private var constructorRef: Constructor<MoviePlayerUrls.Season.Episode>? = null

  /**
   * Capacity 52 equals the label's length, 21 + 30 + 1 characters.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("MoviePlayerUrls.Season.Episode").append(')') }

  override fun fromJson(reader: JsonReader): MoviePlayerUrls.Season.Episode {
    var number: String? = null
    var name: String? = null
    var url: String? = null
    var voices: List<String>? = null
    // Bits 0 to 3 belong to number, name, url and voices. Each one is cleared when its key is
    // read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null under episode throws instead of producing an Episode with a null number.
          number = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number", "episode",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // iframe_url reuses the name adapter, since both are nullable Strings.
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          voices = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reading all four keys gives 0xfffffff0. For example, JSON with only episode and name leaves
    // bits 2 and 3 set, giving 0xfffffff3, so url and voices receive their defaults through the
    // else branch.
    return if (mask0 == 0xfffffff0.toInt()) {
      // Non-transient fields and constructor match, use regular constructor
      MoviePlayerUrls.Season.Episode(
        number = number as String,
        name = name,
        url = url,
        voices = voices
      )
    } else {
      // The parameter types are String, String, String, List, then the Int mask and the marker, in
      // property order. Cached after the first lookup.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MoviePlayerUrls.Season.Episode> = this.constructorRef ?:
          MoviePlayerUrls.Season.Episode::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
      number,
      name,
      url,
      voices,
      mask0,
      null
      )
    }
  }

  /**
   * Writing null throws; nullSafe() is needed for nullable Episodes.
   */
  override fun toJson(writer: JsonWriter, value_: MoviePlayerUrls.Season.Episode?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("episode")
    stringAdapter.toJson(writer, value_.number)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("iframe_url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("voiceActing")
    nullableListOfStringAdapter.toJson(writer, value_.voices)
    writer.endObject()
  }
}
