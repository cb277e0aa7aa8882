package com.cylevia.moondrop.moondrop_app.native_.generated;

import unnamed.SyntheticMarker;

/**
 * Error class for passing custom error details to Flutter.
 * @property code The error code.
 * @property message The error message.
 * @property details The error details.
 */
public final class FlutterError extends RuntimeException {

  /** The error code. */
  private final String code;

  /** The error message. */
  private final String message;

  /**
   * The error details.
   * @return The error details.
   */
  public final Object getDetails() {
    return this.details;
  }

  /** The error details. */
  private final Object details;

  /**
   * The error code.
   * @return The error code.
   */
  public final String getCode() {
    return this.code;
  }

  @Override
  public String getMessage() {
    return this.message;
  }

  public FlutterError(String code, String message, Object details) {
    // No message reaches the superclass, so getMessage below is the only source of the message
    // text.
    super();
    this.code = code;
    this.message = message;
    this.details = details;
  }

  // Parameters whose bit is set in defaultsMask fall back to null.
  public FlutterError(String code, String message, Object details, int defaultsMask, SyntheticMarker marker) {
    // Bit 2 nulls message and bit 4 nulls details; code is always kept as passed.
    this(code, (defaultsMask & 2) != 0 ? (String)null : message, (defaultsMask & 4) != 0 ? (Object)null : details);
  }
}
