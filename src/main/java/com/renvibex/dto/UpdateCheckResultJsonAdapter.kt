/*
 * Converts an UpdateCheckResult to and from a JSON object with the keys version, changelog and
 * url. version and url are required: a JSON null raises unexpectedNull while the object is read,
 * and an absent key raises missingProperty when the result is built. Unknown keys are skipped, and
 * toJson writes the three keys in a fixed order.
 */
package com.renvibex.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UpdateCheckResultJsonAdapter(
  moshi: Moshi,
): JsonAdapter<UpdateCheckResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("version", "changelog", "url")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "version")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "changelog")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  override fun toString(): String {
    // The capacity of 39 is the exact length of the text: 21 characters of prefix, 17 for the name
    // and 1 for the closing parenthesis.
    return buildString(39) {
      append("GeneratedJsonAdapter(").append("UpdateCheckResult").append(')')
    }
  }

  override fun fromJson(reader: JsonReader): UpdateCheckResult {
    var version: Int? = null
    var changelog: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          -1 -> {
        reader.skipName()
        reader.skipValue()
      }
          0 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
          // No null check here, so both a JSON null and an absent key give a null changelog.
          1 -> changelog = nullableStringAdapter.fromJson(reader)
          2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
      }
  }
    reader.endObject()
    return UpdateCheckResult(
      version = version ?: throw Util.missingProperty("version", "version", reader),
      changelog = changelog,
      url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UpdateCheckResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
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
