/*
 * Converts a PlayerInfo to and from a JSON object with seven keys whose names differ from the
 * property names, for example adver_domain for adUrl and api_ccdn for detailsAuthKey. fromJson
 * fills one local variable per key and skips unknown keys. It then builds PlayerInfo only if every
 * key was present; none has a default, so no mask or reflective constructor is needed. One string
 * adapter serves all five string properties, and toJson writes the seven keys in a fixed order.
 */
package com.renvibex.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class PlayerInfoJsonAdapter(
  moshi: Moshi,
): JsonAdapter<PlayerInfo>() {
  /**
   * The position of a name in this list is the index matched by the when in fromJson, so
   * reordering the names without reordering the branches would store values in the wrong
   * properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("adver_domain", "timeout",
    "api_ccdn", "domain_ccdn", "blocked_domains", "watch_link", "download_link")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
    "adUrl")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "adTimeout")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "blockedDomains")

  override fun toString(): String {
    return buildString(32) {
      append("GeneratedJsonAdapter(").append("PlayerInfo").append(')')
    }
  }

  /**
   * Each local variable stays null until its key is read; if a key appears twice, the later value
   * overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): PlayerInfo {
    var adUrl: String? = null
    var adTimeout: Int? = null
    var detailsAuthKey: String? = null
    var playerUrl: String? = null
    var blockedDomains: List<String>? = null
    var watchLinkBase: String? = null
    var downloadLinkBase: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          -1 -> {
        // Both the name and the value of an unknown key are consumed, which leaves the reader
        // positioned at the next key.
        reader.skipName()
        reader.skipValue()
      }
          // A key that is present with a JSON null fails here through unexpectedNull, naming both
          // the property and the JSON key; this error differs from the missingProperty error
          // raised below for a key that is absent.
          0 -> adUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adUrl",
              "adver_domain", reader)
          1 -> adTimeout = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adTimeout",
              "timeout", reader)
          2 -> detailsAuthKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("detailsAuthKey",
              "api_ccdn", reader)
          3 -> playerUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playerUrl",
              "domain_ccdn", reader)
          4 -> blockedDomains = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("blockedDomains",
              "blocked_domains", reader)
          5 -> watchLinkBase = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("watchLinkBase",
              "watch_link", reader)
          6 -> downloadLinkBase = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("downloadLinkBase",
              "download_link", reader)
      }
  }
    reader.endObject()
    // The checks run in argument order, so when several keys are absent the error reports the
    // first one in this list, starting with adUrl.
    return PlayerInfo(
      adUrl = adUrl ?: throw Util.missingProperty("adUrl", "adver_domain", reader),
      adTimeout = adTimeout ?: throw Util.missingProperty("adTimeout", "timeout", reader),
      detailsAuthKey = detailsAuthKey ?: throw Util.missingProperty("detailsAuthKey", "api_ccdn", reader),
      playerUrl = playerUrl ?: throw Util.missingProperty("playerUrl", "domain_ccdn", reader),
      blockedDomains = blockedDomains ?: throw Util.missingProperty("blockedDomains", "blocked_domains",
          reader),
      watchLinkBase = watchLinkBase ?: throw Util.missingProperty("watchLinkBase", "watch_link", reader),
      downloadLinkBase = downloadLinkBase ?: throw Util.missingProperty("downloadLinkBase", "download_link",
          reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PlayerInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as in options, each through the adapter that matches its
    // property type.
    writer.beginObject()
    writer.name("adver_domain")
    stringAdapter.toJson(writer, value_.adUrl)
    writer.name("timeout")
    intAdapter.toJson(writer, value_.adTimeout)
    writer.name("api_ccdn")
    stringAdapter.toJson(writer, value_.detailsAuthKey)
    writer.name("domain_ccdn")
    stringAdapter.toJson(writer, value_.playerUrl)
    writer.name("blocked_domains")
    listOfStringAdapter.toJson(writer, value_.blockedDomains)
    writer.name("watch_link")
    stringAdapter.toJson(writer, value_.watchLinkBase)
    writer.name("download_link")
    stringAdapter.toJson(writer, value_.downloadLinkBase)
    writer.endObject()
  }
}
