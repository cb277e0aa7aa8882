package com.cylevia.moondrop.moondrop_app.native_.handlers

import io.flutter.plugin.common.MethodChannel

/** Kotlin's call form of MethodChannelMainKt.invokeOnMain: invokeMethod on the main thread. */
fun MethodChannel.invokeOnMain(method: String, arguments: Any?) = MethodChannelMainKt.invokeOnMain(this, method, arguments)
