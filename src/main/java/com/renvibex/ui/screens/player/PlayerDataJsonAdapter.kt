/*
 * Converts PlayerData to and from a JSON object with the keys paused, currentTime, duration,
 * showPrevious and showNext. The Moshi instance passed to the constructor supplies one Boolean
 * adapter and one Float adapter, and every field of the matching type shares them in both
 * directions. fromJson collects each key into a nullable local and builds PlayerData only after
 * the whole object is consumed, so a missing key is reported only once reading ends. toJson writes
 * the same five keys in a fixed order.
 */
package com.renvibex.ui.screens.player

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PlayerDataJsonAdapter(moshi: Moshi) : JsonAdapter<PlayerData>() {
  /**
   * selectName returns a key's position in this list, so this order must match the branch numbers
   * 0 to 4 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("paused", "currentTime",
      "duration", "showPrevious", "showNext")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "paused")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
      emptySet(), "currentTime")

  public override fun toString(): String {
    val result = StringBuilder("GeneratedJsonAdapter(PlayerData)")
    return result.toString()
  }

  public override fun fromJson(reader: JsonReader): PlayerData {
    reader.beginObject()
    var paused: Boolean? = null
    var currentTime: Float? = null
    var duration: Float? = null
    var showPrevious: Boolean? = null
    var showNext: Boolean? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws here, while an absent key is caught later by missingProperty; a
          // repeated key overwrites the earlier value.
          paused = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paused", "paused",
              reader)
        }
        1 -> {
          // A JSON number such as 90 or 12.5 is read as a Float; duration uses the same adapter.
          currentTime = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currentTime",
              "currentTime", reader)
        }
        2 -> {
          duration = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
              "duration", reader)
        }
        3 -> {
          showPrevious = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showPrevious",
              "showPrevious", reader)
        }
        4 -> {
          showNext = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showNext",
              "showNext", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // collapseId, season, episode and title are always null on this path, and toJson never writes
    // them. Example:
    // {"paused":true,"currentTime":12.5,"duration":90,"showPrevious":false,"showNext":true,"x":1}
    // skips x and yields paused=true, currentTime=12.5f, duration=90f, showPrevious=false,
    // showNext=true.
    return PlayerData(
        collapseId = null, season = null, episode = null, title = null,
        paused = paused ?: throw Util.missingProperty("paused", "paused", reader),
        currentTime = currentTime ?: throw Util.missingProperty("currentTime", "currentTime",
            reader),
        duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
        showPrevious = showPrevious ?: throw Util.missingProperty("showPrevious", "showPrevious",
            reader),
        showNext = showNext ?: throw Util.missingProperty("showNext", "showNext", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, `value_`: PlayerData?) {
    // Null is rejected rather than written as JSON null; wrapping this adapter with nullSafe()
    // handles null before this method is reached.
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("paused")
    booleanAdapter.toJson(writer, `value_`.paused)
    writer.name("currentTime")
    floatAdapter.toJson(writer, `value_`.currentTime)
    writer.name("duration")
    floatAdapter.toJson(writer, `value_`.duration)
    writer.name("showPrevious")
    booleanAdapter.toJson(writer, `value_`.showPrevious)
    writer.name("showNext")
    booleanAdapter.toJson(writer, `value_`.showNext)
    writer.endObject()
  }
}
