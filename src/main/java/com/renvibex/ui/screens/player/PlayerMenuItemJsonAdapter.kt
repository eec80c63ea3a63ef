/*
 * Converts PlayerMenuItem to and from a JSON object that holds a title string, a value string and
 * a values array. One String adapter serves both title and value. A List adapter built from the
 * parameterized element type hands each array element to whatever adapter Moshi supplies for
 * PlayerMenuItem.PlayerMenuItemValue. All three keys are required, and unknown keys are skipped on
 * read.
 */
package com.renvibex.ui.screens.player

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class PlayerMenuItemJsonAdapter(moshi: Moshi) : JsonAdapter<PlayerMenuItem>() {
  /**
   * Positions 0, 1 and 2 here are the branch numbers used in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "value", "values")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val listOfPlayerMenuItemValueAdapter:
      JsonAdapter<List<PlayerMenuItem.PlayerMenuItemValue>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      PlayerMenuItem.PlayerMenuItemValue::class.java), emptySet(), "values")

  public override fun toString(): String {
    val result = StringBuilder("GeneratedJsonAdapter(PlayerMenuItem)")
    return result.toString()
  }

  public override fun fromJson(reader: JsonReader): PlayerMenuItem {
    reader.beginObject()
    var title: String? = null
    var value: String? = null
    var values: List<PlayerMenuItem.PlayerMenuItemValue>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        1 -> {
          // Errors for this key name the property value__ and the JSON key value.
          value = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
              reader)
        }
        2 -> {
          // An empty array is accepted and yields an empty list; only a JSON null throws here.
          values = listOfPlayerMenuItemValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "values", "values", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any local still null here means its key was absent from the object, so missingProperty
    // throws instead of building a partial item.
    return PlayerMenuItem(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        value = value ?: throw Util.missingProperty("value__", "value", reader),
        values = values ?: throw Util.missingProperty("values", "values", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, `value_`: PlayerMenuItem?) {
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, `value_`.title)
    writer.name("value")
    stringAdapter.toJson(writer, `value_`.value)
    writer.name("values")
    listOfPlayerMenuItemValueAdapter.toJson(writer, `value_`.values)
    writer.endObject()
  }
}
