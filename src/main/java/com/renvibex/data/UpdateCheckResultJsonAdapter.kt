/*
 * Reads and writes UpdateCheckResult as a JSON object with the keys "version", "changelog" and
 * "url", passing each value to a Moshi adapter. fromJson stores each value it finds in a nullable
 * local and skips unknown keys. It builds the result only after the object closes, so a key that
 * is absent is reported only at that point. toJson writes all three keys, and changelog may be
 * written as null.
 */
package com.renvibex.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateCheckResultJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateCheckResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("version", "changelog", "url")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "version")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "changelog")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("UpdateCheckResult").append(')') }

  override fun fromJson(reader: JsonReader): UpdateCheckResult {
    var version: Int? = null
    var changelog: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for version or url throws at once; for changelog it is kept as
        // null.
        0 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
            reader)

        1 -> changelog = nullableStringAdapter.fromJson(reader)

        2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // version and url must have appeared by now: for example, {"version":3} throws missingProperty
    // for url. A missing changelog stays null.
    reader.endObject()
    return UpdateCheckResult(
        version = version ?: throw Util.missingProperty("version", "version", reader),
        changelog = changelog,
        url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UpdateCheckResult?) {
    // Null values must be wrapped with nullSafe() before they are written.
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    writer.beginObject()
    writer.name("version")
    intAdapter.toJson(writer, value_.version)
    writer.name("changelog")
    nullableStringAdapter.toJson(writer, value_.changelog)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
