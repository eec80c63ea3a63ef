/*
 * Converts Movie to and from a JSON object. Each key is first read into a local variable. Movie is
 * then built by its primary constructor or, when any optional key is missing, by a cached
 * reflective constructor that fills in defaults from a bitmask. The strict String adapter rejects
 * JSON null and the nullable one passes it through. The excluded Movie properties are never read
 * or written, so a round trip resets them to their defaults.
 */
package com.renvibex.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.jvm.internal.DefaultConstructorMarker
import java.lang.reflect.Constructor

class MovieJsonAdapter(moshi: Moshi) : JsonAdapter<Movie>() {
    /**
     * selectName returns a matched key's index in this list, so this order must match the when
     * branches in fromJson and the mask bits: index n clears bit value 2^n.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "title",
        "title_en",
        "year",
        "genres",
        "country",
        "season",
        "series",
        "poster",
        "overl_rating",
        "kp_rating",
        "imdb_rating",
        "tmdb_rating"
    )

    /**
     * Used for id, title, year, genres and poster; a JSON null for any of these makes fromJson
     * throw.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id"
    )

    /**
     * Used for the nullable properties, so a JSON null becomes a Kotlin null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "titleEnglish"
    )

    /**
     * Looked up on the first parse that lacks an optional key and reused afterwards; concurrent
     * first calls may each look it up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<Movie>? = null

    /**
     * A key that appears twice keeps its last value, and a missing id throws only after the whole
     * object has been consumed.
     */
    override fun fromJson(reader: JsonReader): Movie {
        reader.beginObject()
        var id: String? = null
        var title: String? = null
        var titleEnglish: String? = null
        var year: String? = null
        var genres: String? = null
        var country: String? = null
        var season: String? = null
        var series: String? = null
        var poster: String? = null
        var rating: String? = null
        var ratingKinopoisk: String? = null
        var ratingImdb: String? = null
        var ratingTmdb: String? = null
        // All 32 bits start set, and each optional key read clears its bit. Bit 0 (id) and bits 13
        // to 18 (the excluded properties) stay set, so those parameters take their defaults.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                }

                1 -> {
                    title = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("title", "title", reader)
                    // title is index 1, so clearing value 2 marks it as supplied; each later index
                    // follows the same pattern.
                    mask = mask and 2.inv()
                }

                2 -> {
                    titleEnglish = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    year = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("year", "year", reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    genres = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("genres", "genres", reader)
                    mask = mask and 16.inv()
                }

                5 -> {
                    country = nullableStringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }

                6 -> {
                    season = nullableStringAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }

                7 -> {
                    series = nullableStringAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }

                8 -> {
                    poster = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("poster", "poster", reader)
                    mask = mask and 256.inv()
                }

                9 -> {
                    rating = nullableStringAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }

                10 -> {
                    ratingKinopoisk = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1024.inv()
                }

                11 -> {
                    ratingImdb = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2048.inv()
                }

                12 -> {
                    ratingTmdb = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4096.inv()
                }
            }
        }

        // The direct path needs mask 0xFFFF_E001, meaning bits 1 to 12 are all cleared. Example:
        // an object with only id and title gives -1 and not 2 = 0xFFFF_FFFD, which differs. The
        // reflective path then runs, so year, genres and poster become empty strings and the
        // nullable fields become null.
        reader.endObject()

        // All optional JSON properties were present: call the constructor directly
        return if (mask == 0xFFFF_E001.toInt()) {
            // Every strict property here was read through stringAdapter, which throws instead of
            // returning null, so the casts to String hold.
            Movie(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title as String,
                titleEnglish = titleEnglish,
                year = year as String,
                genres = genres as String,
                country = country,
                season = season,
                series = series,
                poster = poster as String,
                rating = rating,
                ratingKinopoisk = ratingKinopoisk,
                ratingImdb = ratingImdb,
                ratingTmdb = ratingTmdb
            )
        } else {
            // Kotlin's default-argument constructor takes the 19 Movie parameters, then an Int
            // mask in which a set bit makes that parameter use its default, then a marker
            // argument.
            val constructor = constructorRef ?: Movie::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also { constructorRef = it }

            // The nulls and 0L passed for the excluded properties are ignored because their mask
            // bits are set; an unread title or year is likewise replaced by its default.
            constructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                title,
                titleEnglish,
                year,
                genres,
                country,
                season,
                series,
                poster,
                rating,
                ratingKinopoisk,
                ratingImdb,
                ratingTmdb,
                null,
                null,
                null,
                null,
                null,
                0L,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: Movie?) {
        // A null Movie is refused here; callers that need null output must wrap the adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes the thirteen mapped properties under their JSON names, such as title_en for
        // titleEnglish, and never writes the excluded properties.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("title_en")
        nullableStringAdapter.toJson(writer, value.titleEnglish)
        writer.name("year")
        stringAdapter.toJson(writer, value.year)
        writer.name("genres")
        stringAdapter.toJson(writer, value.genres)
        writer.name("country")
        nullableStringAdapter.toJson(writer, value.country)
        writer.name("season")
        nullableStringAdapter.toJson(writer, value.season)
        writer.name("series")
        nullableStringAdapter.toJson(writer, value.series)
        writer.name("poster")
        stringAdapter.toJson(writer, value.poster)
        writer.name("overl_rating")
        nullableStringAdapter.toJson(writer, value.rating)
        writer.name("kp_rating")
        nullableStringAdapter.toJson(writer, value.ratingKinopoisk)
        writer.name("imdb_rating")
        nullableStringAdapter.toJson(writer, value.ratingImdb)
        writer.name("tmdb_rating")
        nullableStringAdapter.toJson(writer, value.ratingTmdb)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Movie)"
}
