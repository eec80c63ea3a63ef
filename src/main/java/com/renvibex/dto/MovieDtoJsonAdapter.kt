/*
 * Converts between a JSON object and MovieDto, mapping snake_case keys such as overl_rating and
 * kp_rating to the DTO's properties. fromJson reads keys by their index in options into local
 * variables. It records in mask0 which optional fields were seen, and that mask decides whether
 * MovieDto is built by a direct call or through a reflective defaults constructor. toJson writes
 * every property back under the same keys in a fixed order. The only state kept between calls is
 * the cached constructor.
 */
package com.renvibex.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MovieDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MovieDto>() {
  /**
   * Each name's index here is the branch number in fromJson's when, so reordering or inserting
   * names means renumbering those branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "title_en", "year",
      "genres", "country", "season", "series", "poster", "age", "duration", "overl_rating",
      "kp_rating", "imdb_rating", "tmdb_rating", "collapse_quality", "collapse_id")

  /**
   * Reads id, title and genres, the three properties typed as non-null; fromJson turns a null from
   * it into an unexpectedNull error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Reads the remaining fourteen properties, and passes an explicit JSON null through as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "titleEnglish")

  /**
   * Caches the constructor after the first reflective lookup. Concurrent first calls may each look
   * it up, and the last write wins.
   */
  @Volatile
  private var constructorRef: Constructor<MovieDto>? = null

  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("MovieDto").append(')') }

  public override fun fromJson(reader: JsonReader): MovieDto {
    // Bit n stands for parameter n and starts set. Reading a key with a default clears its bit,
    // and in the defaults constructor a set bit tells Kotlin to use that parameter's default. Bit
    // 0, for id, is never cleared because id has no default.
    var mask0 = -1
    var id: String? = null
    var title: String? = null
    var titleEnglish: String? = null
    var year: String? = null
    var genres: String? = null
    var country: String? = null
    var season: String? = null
    var series: String? = null
    var poster: String? = null
    var age: String? = null
    var duration: String? = null
    var rating: String? = null
    var ratingKinopoisk: String? = null
    var ratingImdb: String? = null
    var ratingTmdb: String? = null
    var collapseQuality: String? = null
    var collapseId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value and clears the same bit again, so the last
      // occurrence wins.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          // An explicit JSON null also clears the bit for a nullable field, so null replaces any
          // declared default. Here 0xfffffffd clears only bit 1, for title.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          titleEnglish = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          year = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          genres = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genres", "genres",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          country = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          season = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          series = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          poster = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          age = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          duration = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          rating = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          ratingKinopoisk = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          ratingImdb = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          ratingTmdb = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          collapseQuality = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          collapseId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffe0001 means bits 1 to 16 are all cleared, so every defaulted field was read. For
    // example, if only id and title arrive, the mask is 0xfffffffd, so the defaults path runs and
    // fills in defaults for the other fifteen. The title!! and genres!! below are only reached
    // when their bits were cleared, and their branches reject null.
    if (mask0 == 0xfffe0001.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MovieDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          title = title!!,
          titleEnglish = titleEnglish,
          year = year,
          genres = genres!!,
          country = country,
          season = season,
          series = series,
          poster = poster,
          age = age,
          duration = duration,
          rating = rating,
          ratingKinopoisk = ratingKinopoisk,
          ratingImdb = ratingImdb,
          ratingTmdb = ratingTmdb,
          collapseQuality = collapseQuality,
          collapseId = collapseId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor for optional parameter defaults
      val localConstructor: Constructor<MovieDto> = this.constructorRef ?:
          MovieDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // A missing id throws here in both branches, since no bit lets it default. A missing
          // title or genres is passed as null, and its still-set bit makes the constructor apply
          // that parameter's default instead.
          this.constructorRef = it }
      // Arguments must match the declared parameter types above, in the same order: seventeen
      // strings, the mask, then the marker.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          title,
          titleEnglish,
          year,
          genres,
          country,
          season,
          series,
          poster,
          age,
          duration,
          rating,
          ratingKinopoisk,
          ratingImdb,
          ratingTmdb,
          collapseQuality,
          collapseId,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all seventeen keys in the order of options. Whether null properties appear as JSON null
   * depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: MovieDto?) {
    // This adapter rejects a null MovieDto itself. Callers that need null objects must use the
    // nullSafe wrapper named in the message.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("title_en")
    nullableStringAdapter.toJson(writer, value_.titleEnglish)
    writer.name("year")
    nullableStringAdapter.toJson(writer, value_.year)
    writer.name("genres")
    stringAdapter.toJson(writer, value_.genres)
    writer.name("country")
    nullableStringAdapter.toJson(writer, value_.country)
    writer.name("season")
    nullableStringAdapter.toJson(writer, value_.season)
    writer.name("series")
    nullableStringAdapter.toJson(writer, value_.series)
    writer.name("poster")
    nullableStringAdapter.toJson(writer, value_.poster)
    writer.name("age")
    nullableStringAdapter.toJson(writer, value_.age)
    writer.name("duration")
    nullableStringAdapter.toJson(writer, value_.duration)
    // The property rating is written under overl_rating, the same key fromJson maps to it, so
    // output reads back into the same field.
    writer.name("overl_rating")
    nullableStringAdapter.toJson(writer, value_.rating)
    writer.name("kp_rating")
    nullableStringAdapter.toJson(writer, value_.ratingKinopoisk)
    writer.name("imdb_rating")
    nullableStringAdapter.toJson(writer, value_.ratingImdb)
    writer.name("tmdb_rating")
    nullableStringAdapter.toJson(writer, value_.ratingTmdb)
    writer.name("collapse_quality")
    nullableStringAdapter.toJson(writer, value_.collapseQuality)
    writer.name("collapse_id")
    nullableStringAdapter.toJson(writer, value_.collapseId)
    writer.endObject()
  }
}
