/*
 * Converts JSON objects to and from MoviePlayerUrls. The keys iframe_url, voiceActing, trailers
 * and seasons map to the properties url, voices, trailers and seasons, and toJson writes them back
 * under the same keys. Each value goes through a delegate adapter taken from the Moshi instance at
 * construction, so list elements use whatever Trailer and Season adapters Moshi supplies. fromJson
 * records the keys it has read in a bit mask. It uses the plain constructor only when all four
 * were seen, and otherwise a defaults-aware constructor that is looked up reflectively once and
 * cached.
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

class MoviePlayerUrlsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MoviePlayerUrls>() {
  /**
   * selectName returns a key's index in this list, so the numbering of the when branches in
   * fromJson must follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("iframe_url", "voiceActing",
      "trailers", "seasons")

  /**
   * The last argument is the property name Moshi reports if it cannot create this delegate.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "url")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "voices")

  private val nullableListOfTrailerAdapter: JsonAdapter<List<MoviePlayerUrls.Trailer>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      MoviePlayerUrls.Trailer::class.java), emptySet(), "trailers")

  private val nullableListOfSeasonAdapter: JsonAdapter<List<MoviePlayerUrls.Season>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      MoviePlayerUrls.Season::class.java), emptySet(), "seasons")

  @Volatile
  private var constructorRef: Constructor<MoviePlayerUrls>? = null

  /**
   * Capacity 37 equals the length of the finished label, 21 + 15 + 1 characters, so the builder
   * never has to grow.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("MoviePlayerUrls").append(')') }

  override fun fromJson(reader: JsonReader): MoviePlayerUrls {
    var url: String? = null
    var voices: List<String>? = null
    var trailers: List<MoviePlayerUrls.Trailer>? = null
    var seasons: List<MoviePlayerUrls.Season>? = null
    // Every bit starts set, and each key read clears its own bit: url is bit 0, voices bit 1,
    // trailers bit 2 and seasons bit 3. Bits still set mark properties absent from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          voices = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          trailers = nullableListOfTrailerAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          seasons = nullableListOfSeasonAdapter.fromJson(reader)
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
    // Reading all four keys leaves 0xfffffff0. An explicit JSON null still clears its bit, so that
    // property gets null rather than its default. For example, JSON with only iframe_url and
    // seasons gives 0xfffffff6 and takes the else branch, where voices and trailers get their
    // defaults.
    return if (mask0 == 0xfffffff0.toInt()) {
      // Non-transient fields and constructor match, use regular constructor
      MoviePlayerUrls(
        url = url,
        voices = voices,
        trailers = trailers,
        seasons = seasons
      )
    } else {
      // This constructor takes the four properties plus the Int mask and a marker. It substitutes
      // a parameter's default wherever the matching mask bit is set. The reference is cached after
      // the first lookup; concurrent first calls may each look it up and store an equivalent
      // constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MoviePlayerUrls> = this.constructorRef ?:
          MoviePlayerUrls::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
      url,
      voices,
      trailers,
      seasons,
      mask0,
      null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MoviePlayerUrls?) {
    if (value_ == null) {
      // Only non-null values are accepted; to write a null MoviePlayerUrls, wrap the adapter with
      // nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("iframe_url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("voiceActing")
    nullableListOfStringAdapter.toJson(writer, value_.voices)
    writer.name("trailers")
    nullableListOfTrailerAdapter.toJson(writer, value_.trailers)
    writer.name("seasons")
    nullableListOfSeasonAdapter.toJson(writer, value_.seasons)
    writer.endObject()
  }
}
