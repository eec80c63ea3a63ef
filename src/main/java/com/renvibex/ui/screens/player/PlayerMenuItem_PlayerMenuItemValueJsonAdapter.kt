/*
 * Converts PlayerMenuItem.PlayerMenuItemValue to and from a JSON object with an integer id, a
 * string value and a boolean active flag. fromJson accepts the keys in any order and stores each
 * in a nullable local, skipping unknown keys. It constructs the value only once the object ends,
 * and it throws if any of the three keys was null or absent. toJson writes id, value and active in
 * that order.
 */
package com.renvibex.ui.screens.player

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PlayerMenuItem_PlayerMenuItemValueJsonAdapter(moshi: Moshi) :
    JsonAdapter<PlayerMenuItem.PlayerMenuItemValue>() {
  /**
   * This order must match branches 0, 1 and 2 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "value", "active")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "value")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "active")

  public override fun toString(): String {
    val result = StringBuilder("GeneratedJsonAdapter(PlayerMenuItem.PlayerMenuItemValue)")
    return result.toString()
  }

  public override fun fromJson(reader: JsonReader): PlayerMenuItem.PlayerMenuItemValue {
    reader.beginObject()
    var id: Int? = null
    var value: String? = null
    var active: Boolean? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // The Int adapter takes whole numbers only; for example
          // {"id":2,"value":"a","active":true} gives id 2, value "a" and active true.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          value = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
              reader)
        }
        2 -> {
          active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes a whole nested object or array, so an unknown key with a structured
          // value leaves the reader positioned at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The object has been fully read by now, so the missingProperty checks see every key that was
    // present.
    return PlayerMenuItem.PlayerMenuItemValue(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        value = value ?: throw Util.missingProperty("value__", "value", reader),
        active = active ?: throw Util.missingProperty("active", "active", reader)
    )
  }

  public override
      fun toJson(writer: JsonWriter, `value_`: PlayerMenuItem.PlayerMenuItemValue?) {
    // Null input throws; callers that need null output wrap this adapter with nullSafe().
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, `value_`.id)
    writer.name("value")
    stringAdapter.toJson(writer, `value_`.value)
    writer.name("active")
    booleanAdapter.toJson(writer, `value_`.active)
    writer.endObject()
  }
}
