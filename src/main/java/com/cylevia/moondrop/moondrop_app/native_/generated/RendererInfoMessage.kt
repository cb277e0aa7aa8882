/*
 * Carries renderer details as the result of getRendererInfo. It converts to and from a four-entry
 * list in the fixed order renderer, vulkanVersion, vulkanVersionInt, impellerEnabled, through
 * toList and the companion fromList. equals rejects null or another class, then compares field by
 * field with PlatformDiagnosticsPigeonUtils.deepEquals. hashCode starts from the class hash and
 * folds in each field's deepHash with multiplier 31.
 */
package com.cylevia.moondrop.moondrop_app.native_.generated

import unnamed.MessageWrapper

data class RendererInfoMessage(
    val renderer: kotlin.String,
    val vulkanVersion: kotlin.String,
    val vulkanVersionInt: kotlin.Long,
    val impellerEnabled: kotlin.Boolean,
) {
  fun toList(): List<Any?> =
      MessageWrapper.listOf(
          renderer,
          vulkanVersion,
          vulkanVersionInt,
          impellerEnabled,
      )

  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as RendererInfoMessage
    return PlatformDiagnosticsPigeonUtils.deepEquals(renderer, that.renderer) &&
        PlatformDiagnosticsPigeonUtils.deepEquals(vulkanVersion, that.vulkanVersion) &&
        PlatformDiagnosticsPigeonUtils.deepEquals(vulkanVersionInt, that.vulkanVersionInt) &&
        PlatformDiagnosticsPigeonUtils.deepEquals(impellerEnabled, that.impellerEnabled)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + PlatformDiagnosticsPigeonUtils.deepHash(renderer)
    result = 31 * result + PlatformDiagnosticsPigeonUtils.deepHash(vulkanVersion)
    result = 31 * result + PlatformDiagnosticsPigeonUtils.deepHash(vulkanVersionInt)
    result = 31 * result + PlatformDiagnosticsPigeonUtils.deepHash(impellerEnabled)
    return result
  }

  companion object {
    fun fromList(list: List<Any?>): RendererInfoMessage {
      val renderer = list[0] as String
      val vulkanVersion = list[1] as String
      // vulkanVersionInt must be a Long and impellerEnabled a Boolean in the list. A missing entry
      // or another type makes fromList throw rather than return a partial object.
      val vulkanVersionInt = list[2] as Long
      val impellerEnabled = list[3] as Boolean
      return RendererInfoMessage(
          renderer,
          vulkanVersion,
          vulkanVersionInt,
          impellerEnabled,
      )
    }
  }
}
