/*
 * Extends Flutter's standard message codec with two custom types: a RendererInfoMessage goes on
 * the wire as tag 129 and a DeviceRuntimeInfoMessage as tag 130, each followed by the list that
 * its toList gives. Reading reverses this and rebuilds the object with fromList. Any other value
 * or tag goes to the standard codec.
 */
package com.cylevia.moondrop.moondrop_app.native_.generated;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class PlatformDiagnosticsPigeonCodec extends StandardMessageCodec {

  @Override
  public Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      // The tag arrives as a signed byte, so the 129 written by writeValue is read here as -127,
      // and 130 as -126.
      case -127:
        Object rendererValue = this.readValue(buffer);
        // A payload that is not a List yields null rather than an exception.
        List rendererList = rendererValue instanceof List ? (List)rendererValue : null;
        return rendererList != null ? RendererInfoMessage.Companion.fromList(rendererList) : null;
      case -126:
        Object runtimeValue = this.readValue(buffer);
        List runtimeList = runtimeValue instanceof List ? (List)runtimeValue : null;
        return runtimeList != null ? DeviceRuntimeInfoMessage.Companion.fromList(runtimeList) : null;
      default:
        return super.readValueOfType(type, buffer);
    }
  }

  @Override
  public void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value instanceof RendererInfoMessage) {
      stream.write(129);
      this.writeValue(stream, ((RendererInfoMessage)value).toList());
    } else if (value instanceof DeviceRuntimeInfoMessage) {
      stream.write(130);
      this.writeValue(stream, ((DeviceRuntimeInfoMessage)value).toList());
    } else {
      super.writeValue(stream, value);
    }
  }
}
