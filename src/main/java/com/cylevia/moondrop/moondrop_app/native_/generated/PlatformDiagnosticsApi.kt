/*
 * Answers three calls from Flutter over BasicMessageChannels. setUp builds one channel per call,
 * named after the call plus an optional suffix. Its handler invokes the matching member of api and
 * replies with a one-element list holding the result. A Throwable from api becomes an error reply
 * through PlatformDiagnosticsPigeonUtils.wrapError and does not propagate. Passing null as api
 * clears all three handlers, and every channel shares the lazily created codec.
 */
package com.cylevia.moondrop.moondrop_app.native_.generated

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import unnamed.MessageWrapper

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface PlatformDiagnosticsApi {
  fun getRendererInfo(): RendererInfoMessage

  fun getIsWindowEnabled(): Boolean

  /**
   * This is read as a property, so each getDeviceRuntimeInfo message evaluates this getter once.
   */
  val deviceRuntimeInfo: DeviceRuntimeInfoMessage

  companion object {
    /** The codec used by PlatformDiagnosticsApi. */
    val codec: MessageCodec<Any?> by lazy {
      PlatformDiagnosticsPigeonCodec()
    }
    /**
     * Sets up an instance of `PlatformDiagnosticsApi` to handle messages through the
     * `binaryMessenger`.
     */
    @JvmOverloads
    fun setUp(
        binaryMessenger: BinaryMessenger,
        api: PlatformDiagnosticsApi?,
        messageChannelSuffix: String = "",
    ) {
      // For example, suffix "left" gives channel names ending in getRendererInfo.left. An empty
      // suffix adds nothing, so the default names end at the call name.
      val separatedMessageChannelSuffix =
          if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel =
            BasicMessageChannel<Any?>(
                binaryMessenger,
                "dev.flutter.pigeon.moondrop_app.PlatformDiagnosticsApi.getRendererInfo$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          // The incoming message is ignored because getRendererInfo takes no arguments. reply is
          // called exactly once per message, on either the success or the error path.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> =
                try {
                  MessageWrapper.singletonList(api.getRendererInfo())
                } catch (exception: Throwable) {
                  PlatformDiagnosticsPigeonUtils.wrapError(exception)
                }
            reply.reply(wrapped)
          }
        } else {
          // A null handler unregisters this channel name on the messenger, so later messages on it
          // are not handled here.
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel<Any?>(
                binaryMessenger,
                "dev.flutter.pigeon.moondrop_app.PlatformDiagnosticsApi.getIsWindowEnabled$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> =
                try {
                  MessageWrapper.singletonList(api.getIsWindowEnabled())
                } catch (exception: Throwable) {
                  PlatformDiagnosticsPigeonUtils.wrapError(exception)
                }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel =
            BasicMessageChannel<Any?>(
                binaryMessenger,
                "dev.flutter.pigeon.moondrop_app.PlatformDiagnosticsApi.getDeviceRuntimeInfo$separatedMessageChannelSuffix",
                codec,
            )
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> =
                try {
                  MessageWrapper.singletonList(api.deviceRuntimeInfo)
                } catch (exception: Throwable) {
                  PlatformDiagnosticsPigeonUtils.wrapError(exception)
                }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
