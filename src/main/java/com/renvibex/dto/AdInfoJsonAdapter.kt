/*
 * Reads and writes AdInfo as a JSON object, handing strings and ints to adapters taken from the
 * given Moshi. Reading matches keys by index against a fixed options list, skips unknown keys, and
 * throws on a null or absent field.
 */
package com.renvibex.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AdInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AdInfo>() {
  /**
   * Index order must match fromJson's branches: 0 is adver_domain, 1 is timeout.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("adver_domain", "timeout")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "timeout")

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("AdInfo").append(')') }

  override fun fromJson(reader: JsonReader): AdInfo {
    var url: String? = null
    var timeout: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for keys not in options; a repeated key overwrites the earlier
      // value.
      when (reader.selectName(options)) {
        0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url",
            "adver_domain", reader)
        1 -> timeout = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeout", "timeout",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent keys throw only here, after the whole object is consumed.
    return AdInfo(
        url = url ?: throw Util.missingProperty("url", "adver_domain", reader),
        timeout = timeout ?: throw Util.missingProperty("timeout", "timeout", reader)
    )
  }

  /**
   * Writes adver_domain then timeout; a null AdInfo throws instead of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: AdInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("adver_domain")
    stringAdapter.toJson(writer, value_.url)
    writer.name("timeout")
    intAdapter.toJson(writer, value_.timeout)
    writer.endObject()
  }
}
