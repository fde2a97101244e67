package com.altero.pugpigbolt.viewmodel

import com.altero.pugpigbolt.util.JSONUtils
import java.time.Instant
import org.json.JSONObject

data class ScrollPosition(val x: Int, val y: Int, val expiry: Instant) {

  // Construct this object from a JSONObject, such as one serialised by this object.
  private constructor(jsonObject: JSONObject) : this(
      jsonObject.optInt("x", 0),
      jsonObject.optInt("y", 0),
      Instant.ofEpochSecond(jsonObject.optLong("expiry", 0))
  )

  // Construct this object from a JSON string, such as one serialised by this object.
  constructor(jsonString: String) : this(JSONUtils.parse(jsonString))

  // Checks if this scroll position's expiry date has passed.
  val hasExpired: Boolean get() = expiry.compareTo(Instant.now()) < 0

  private val jsonObject: JSONObject get() = JSONObject().apply {
    put("x", x)
    put("y", y)
    // Stored as whole epoch seconds, so sub-second precision is lost on a round trip. A missing
    // key reads back as the epoch itself, which already counts as expired.
    put("expiry", expiry.epochSecond)
  }

  val jsonString: String get() = jsonObject.toString()

  companion object {
    @JvmStatic
    val userDefaultsKeyPrefix = "contentViewControllerScrollPositions."
  }

}
