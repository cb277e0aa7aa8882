/*
 * Carries four device fields between Kotlin and a flat list in one fixed order. toList writes
 * manufacturer, model, sdkInt and release as entries 0 to 3, and the companion fromList reads them
 * back by those indexes, so the two must change together. equals and hashCode compare and hash
 * each field through PlatformDiagnosticsPigeonUtils instead of the data class defaults.
 */
package com.cylevia.moondrop.moondrop_app.native_.generated

import unnamed.MessageWrapper

data class DeviceRuntimeInfoMessage(
    val manufacturer: kotlin.String,
    val model: kotlin.String,
    val sdkInt: kotlin.Long,
    val release: kotlin.String,
) {
  fun toList(): List<Any?> =
      MessageWrapper.listOf(
          manufacturer,
          model,
          sdkInt,
          release,
      )

  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as DeviceRuntimeInfoMessage
    return PlatformDiagnosticsPigeonUtils.deepEquals(manufacturer, that.manufacturer) &&
        PlatformDiagnosticsPigeonUtils.deepEquals(model, that.model) &&
        PlatformDiagnosticsPigeonUtils.deepEquals(sdkInt, that.sdkInt) &&
        PlatformDiagnosticsPigeonUtils.deepEquals(release, that.release)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + PlatformDiagnosticsPigeonUtils.deepHash(manufacturer)
    result = 31 * result + PlatformDiagnosticsPigeonUtils.deepHash(model)
    result = 31 * result + PlatformDiagnosticsPigeonUtils.deepHash(sdkInt)
    result = 31 * result + PlatformDiagnosticsPigeonUtils.deepHash(release)
    return result
  }

  companion object {
    fun fromList(list: List<Any?>): DeviceRuntimeInfoMessage {
      // fromList throws if the list has fewer than four entries or an entry has another type.
      // sdkInt must arrive as a Long, so a boxed Int in slot 2 fails the cast.
      val manufacturer = list[0] as String
      val model = list[1] as String
      val sdkInt = list[2] as Long
      val release = list[3] as String
      return DeviceRuntimeInfoMessage(
          manufacturer,
          model,
          sdkInt,
          release,
      )
    }
  }
}
