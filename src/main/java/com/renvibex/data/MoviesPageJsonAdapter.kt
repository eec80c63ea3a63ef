/*
 * Converts MoviesPage to and from a JSON object with the keys "next_page" and "items", passing
 * each value to a Moshi adapter built once in the constructor. fromJson records in a bit mask
 * which keys it read. When both keys were read it calls the constructor directly. Otherwise it
 * calls the synthetic defaults constructor through reflection and caches that constructor in
 * constructorRef. toJson always writes both keys.
 */
package com.renvibex.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviesPageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MoviesPage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("next_page", "items")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nextPageUrl")

  private val listOfMovieAdapter: JsonAdapter<List<Movie>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Movie::class.java), emptySet(),
      "items")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MoviesPage").append(')') }

  override fun fromJson(reader: JsonReader): MoviesPage {
    var result0: String? = null
    var result1: List<Movie>? = null
    // Each bit stays set until its key is read: bit 0 for next_page, bit 1 for items.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          result0 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // An explicit null for items throws here; a missing items key is left for the defaults
          // path below.
          result1 = listOfMovieAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
              "items", reader)
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reading both keys clears bits 0 and 1 of -1, giving 0xFFFFFFFC. If only next_page was read,
    // mask0 is 0xFFFFFFFD, so the reflective branch runs and the set bit tells the constructor
    // which parameter takes its default.
    if (mask0 == 0xFFFFFFFC.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MoviesPage(
        result0,
        result1!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MoviesPage> = this.constructorRef ?:
          MoviesPage::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(result0, result1, mask0, null)
    }
  }

  /**
   * Volatile makes a constructor cached by one thread visible to others; a race only repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<MoviesPage>? = null

  override fun toJson(writer: JsonWriter, value_: MoviesPage?) {
    // Null pages must go through a nullSafe() wrapper instead of this adapter.
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    writer.beginObject()
    writer.name("next_page")
    nullableStringAdapter.toJson(writer, value_.nextPageUrl)
    writer.name("items")
    listOfMovieAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
