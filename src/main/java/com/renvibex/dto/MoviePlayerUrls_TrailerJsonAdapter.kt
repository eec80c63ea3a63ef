/*
 * Converts JSON objects to and from MoviePlayerUrls.Trailer. The keys name, iframe_url and season
 * map to the name, url and season properties. All three properties are nullable, so a JSON null
 * under any key is accepted. fromJson sets a three-bit mask from the keys it reads, uses the plain
 * constructor when all three appear, and otherwise uses a cached defaults-aware constructor.
 * toJson writes the three keys in a fixed order.
 */
package com.renvibex.dto

import com.renvibex.data.MoviePlayerUrls
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlayerUrls_TrailerJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MoviePlayerUrls.Trailer>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "iframe_url", "season")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * season is the boxed Int type, so a JSON null becomes a null season rather than an error.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "season")

  @Volatile
  private var constructorRef: Constructor<MoviePlayerUrls.Trailer>? = null

  /**
   * Capacity 45 equals the label's length, 21 + 23 + 1 characters.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("MoviePlayerUrls.Trailer").append(')') }

  override fun fromJson(reader: JsonReader): MoviePlayerUrls.Trailer {
    var name: String? = null
    var url: String? = null
    var season: Int? = null
    // Bits 0, 1 and 2 belong to name, url and season and are cleared as each key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          season = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three keys read gives 0xfffffff8. For example, JSON containing only name gives
    // 0xfffffffe, so url and season take their defaults through the else branch.
    return if (mask0 == 0xfffffff8.toInt()) {
      // Non-transient fields and constructor match, use regular constructor
      MoviePlayerUrls.Trailer(
        name = name,
        url = url,
        season = season
      )
    } else {
      // season is declared as a boxed Integer and the mask as a primitive int. Swapping either
      // type would make getDeclaredConstructor fail.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MoviePlayerUrls.Trailer> = this.constructorRef ?:
          MoviePlayerUrls.Trailer::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
      name,
      url,
      season,
      mask0,
      null
      )
    }
  }

  /**
   * Null input throws; wrap the adapter with nullSafe() to write a nullable Trailer.
   */
  override fun toJson(writer: JsonWriter, value_: MoviePlayerUrls.Trailer?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("iframe_url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("season")
    nullableIntAdapter.toJson(writer, value_.season)
    writer.endObject()
  }
}
