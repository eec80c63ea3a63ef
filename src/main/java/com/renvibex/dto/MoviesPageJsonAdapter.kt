/*
 * Converts a MoviesPage to and from a JSON object with the keys next_page and items, using Moshi
 * adapters for a nullable string and for a list of MovieDto. fromJson records in a bit mask which
 * keys it has seen. When both keys appeared, it calls the constructor directly. Otherwise it calls
 * the Kotlin defaults constructor through reflection and caches that lookup in constructorRef.
 * toJson writes both keys back in the same order.
 */
package com.renvibex.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MoviesPageJsonAdapter(
  moshi: Moshi,
): JsonAdapter<MoviesPage>() {
  /**
   * The index that selectName returns follows this order: 0 is next_page, 1 is items, and -1 is
   * any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("next_page", "items")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nextPageUrl")

  private val listOfMovieDtoAdapter: JsonAdapter<List<MovieDto>> =
    moshi.adapter(Types.newParameterizedType(List::class.java, MovieDto::class.java), emptySet(),
      "items")

  /**
   * Volatile, so a constructor cached by one thread is seen by other threads; two threads racing
   * here only repeat the same reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<MoviesPage>? = null

  override fun toString(): String {
    // The capacity of 32 is the exact length of the text: 21 characters of prefix, 10 for the name
    // and 1 for the closing parenthesis.
    return buildString(32) {
      append("GeneratedJsonAdapter(").append("MoviesPage").append(')')
    }
  }

  override fun fromJson(reader: JsonReader): MoviesPage {
    var nextPageUrl: String? = null
    var items: List<MovieDto>? = null
    // All bits start set; reading next_page clears bit 0 and reading items clears bit 1, so a bit
    // still set marks a parameter whose default the constructor must supply.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          -1 -> {
        reader.skipName()
        reader.skipValue()
      }
          0 -> {
        nextPageUrl = nullableStringAdapter.fromJson(reader)
        mask = mask and 1.inv()
      }
          1 -> {
        // A JSON null for items fails here, while an absent items key leaves bit 1 set so the
        // default is used instead.
        items = listOfMovieDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "items",
            reader)
        mask = mask and 2.inv()
      }
      }
  }
    reader.endObject()
  // Both fields were present, so the primary constructor can be called directly
  if (mask == -4) {

  @Suppress("UNCHECKED_CAST")
  return MoviesPage(nextPageUrl, items as
  List<com.renvibex.dto.MovieDto>)
  } else {
    // Example: a body with only items gives a mask of -1 and ~2 = -3, which leaves bit 0 set, so
    // nextPageUrl takes its declared default; the trailing null fills the marker parameter.
    val localConstructor: Constructor<MoviesPage> = this.constructorRef ?:
    MoviesPage::class.java.getDeclaredConstructor(String::class.java, List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(nextPageUrl, items, mask, null)
      }
    }

    override fun toJson(writer: JsonWriter, value_: MoviesPage?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("next_page")
      nullableStringAdapter.toJson(writer, value_.nextPageUrl)
      writer.name("items")
      listOfMovieDtoAdapter.toJson(writer, value_.items)
      writer.endObject()
    }
  }
