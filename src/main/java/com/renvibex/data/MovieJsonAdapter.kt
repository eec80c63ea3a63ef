/*
 * Converts between Movie and a JSON object with 18 keys, reading the keys in any order and writing
 * them in a fixed order. fromJson stores each value in a local variable and records which keys
 * appeared in a bitmask. It then calls the Movie constructor directly, or, when any key was
 * absent, uses a reflective constructor that fills the absent ones from Movie's defaults. toJson
 * writes every property back under the same names. Both directions share the two String adapters
 * obtained from Moshi at construction, and options must list the names in the same order as the
 * when branches in fromJson.
 */
package com.renvibex.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MovieJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Movie>() {
    /**
     * Each name's position here is the index that selectName returns, so branch 0 is "title" and
     * branch 17 is "description". Reordering or inserting a name shifts every later branch and its
     * mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title",
    "title_en", "year", "genres", "country", "duration", "season", "series",
    "collapse_quality", "kinopoisk_id", "overl_rating", "kp_rating", "imdb_rating",
    "tmdb_rating", "actors", "directors", "poster", "description")

    /**
     * Used for keys whose Movie property is non-null; a JSON null read through it is turned into
     * an exception rather than stored. The last argument only labels lookup errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "title")

    /**
     * Used for keys that may hold null; a JSON null read through it is stored as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "titleEnglish")

    /**
     * Caches the reflective constructor on its first use in fromJson. The field is volatile so
     * other threads see the stored reference, and concurrent first calls may each look it up
     * before one write wins.
     */
    @Volatile
    private var constructorRef: Constructor<Movie>? = null

    /**
     * The capacity of 27 is the exact length of "GeneratedJsonAdapter(Movie)".
     */
    override fun toString(): String = buildString(27) {
            append("GeneratedJsonAdapter(").append("Movie").append(')') }

    override fun fromJson(reader: JsonReader): Movie {
        // Starts with every bit set, and bit i is cleared when the key at options index i is read.
        // After the loop, a set bit among the low 18 marks a key that never appeared. A repeated
        // key overwrites the local variable and clears the same bit again.
        var constructorMask = -1
        var title: String? = null
        var titleEnglish: String? = null
        var year: String? = null
        var genres: String? = null
        var country: String? = null
        var duration: String? = null
        var season: String? = null
        var series: String? = null
        var quality: String? = null
        var kinopoiskId: String? = null
        var rating: String? = null
        var ratingKinopoisk: String? = null
        var ratingImdb: String? = null
        var ratingTmdb: String? = null
        var actors: String? = null
        var directors: String? = null
        var poster: String? = null
        var description: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names return -1 and are skipped along with their values, so extra keys in
            // the payload do not fail parsing.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required key throws a JsonDataException that names both
                    // the property and the JSON key, before the mask is touched.
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                            "title", reader)
                    constructorMask = constructorMask and 1.inv()
                }
                1 -> {
                    // An explicit null still clears bit 1, so that null is passed through instead
                    // of any default.
                    titleEnglish = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 2.inv()
                }
                2 -> {
                    year = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("year", "year",
                            reader)
                    constructorMask = constructorMask and 4.inv()
                }
                3 -> {
                    genres = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genres",
                            "genres", reader)
                    constructorMask = constructorMask and 8.inv()
                }
                4 -> {
                    country = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 16.inv()
                }
                5 -> {
                    duration = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 32.inv()
                }
                6 -> {
                    season = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 64.inv()
                }
                7 -> {
                    series = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 128.inv()
                }
                8 -> {
                    quality = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 256.inv()
                }
                9 -> {
                    kinopoiskId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("kinopoiskId", "kinopoisk_id", reader)
                    constructorMask = constructorMask and 512.inv()
                }
                10 -> {
                    rating = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 1024.inv()
                }
                11 -> {
                    ratingKinopoisk = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 2048.inv()
                }
                12 -> {
                    ratingImdb = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 4096.inv()
                }
                13 -> {
                    ratingTmdb = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 8192.inv()
                }
                14 -> {
                    actors = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 16384.inv()
                }
                15 -> {
                    directors = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 32768.inv()
                }
                16 -> {
                    poster = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("poster",
                            "poster", reader)
                    constructorMask = constructorMask and 65536.inv()
                }
                17 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 131072.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffc0000 is -1 with its low 18 bits cleared, a value reached only when all 18 keys
        // were read. In that case every required key passed its null check, so the !! operators
        // below cannot fail. For example, a payload with only title, year, genres, kinopoisk_id
        // and poster clears bits 0, 2, 3, 9 and 16. That leaves 13 of the low bits set, so it
        // takes the reflective branch.
        if (constructorMask == 0xfffc0000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return Movie(
                title = title!!,
                titleEnglish = titleEnglish,
                year = year!!,
                genres = genres!!,
                country = country,
                duration = duration,
                season = season,
                series = series,
                quality = quality,
                kinopoiskId = kinopoiskId!!,
                rating = rating,
                ratingKinopoisk = ratingKinopoisk,
                ratingImdb = ratingImdb,
                ratingTmdb = ratingTmdb,
                actors = actors,
                directors = directors,
                poster = poster!!,
                description = description
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Movie> = this.constructorRef ?:
                    Movie::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    // The constructor is stored after the lookup so that later calls with missing
                    // keys skip the getDeclaredConstructor search. Its parameters are the 18
                    // Strings, the Int mask and the marker type.
                    this.constructorRef = it
                }
            // The set bits in constructorMask tell Movie's constructor which of the 18 arguments
            // to replace with their declared defaults, and the trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                title,
                titleEnglish,
                year,
                genres,
                country,
                duration,
                season,
                series,
                quality,
                kinopoiskId,
                rating,
                ratingKinopoisk,
                ratingImdb,
                ratingTmdb,
                actors,
                directors,
                poster,
                description,
                constructorMask,
                // DefaultConstructorMarker
                null
            )
        }
    }

    /**
     * Writes all 18 keys in the same order as options. Nullable properties go through the nullable
     * adapter, so whether their null values appear in the output depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: Movie?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("title_en")
        nullableStringAdapter.toJson(writer, value_.titleEnglish)
        writer.name("year")
        stringAdapter.toJson(writer, value_.year)
        writer.name("genres")
        stringAdapter.toJson(writer, value_.genres)
        writer.name("country")
        nullableStringAdapter.toJson(writer, value_.country)
        writer.name("duration")
        nullableStringAdapter.toJson(writer, value_.duration)
        writer.name("season")
        nullableStringAdapter.toJson(writer, value_.season)
        writer.name("series")
        nullableStringAdapter.toJson(writer, value_.series)
        writer.name("collapse_quality")
        nullableStringAdapter.toJson(writer, value_.quality)
        writer.name("kinopoisk_id")
        stringAdapter.toJson(writer, value_.kinopoiskId)
        writer.name("overl_rating")
        nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("kp_rating")
        nullableStringAdapter.toJson(writer, value_.ratingKinopoisk)
        writer.name("imdb_rating")
        nullableStringAdapter.toJson(writer, value_.ratingImdb)
        writer.name("tmdb_rating")
        nullableStringAdapter.toJson(writer, value_.ratingTmdb)
        writer.name("actors")
        nullableStringAdapter.toJson(writer, value_.actors)
        writer.name("directors")
        nullableStringAdapter.toJson(writer, value_.directors)
        writer.name("poster")
        stringAdapter.toJson(writer, value_.poster)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }
}
