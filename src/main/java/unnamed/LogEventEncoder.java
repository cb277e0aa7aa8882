/*
 * Serialises a LogEventPayload as three tagged fields: key, event count and inference duration
 * statistics. Each field's descriptor is built once, when the class loads.
 */
package unnamed;

import java.io.IOException;

public final class LogEventEncoder implements ValueEncoder {
  public static final LogEventEncoder INSTANCE = new LogEventEncoder();

  /**
   * Each descriptor pairs a field name with an unmodifiable tag map, and the tag numbers 1, 2 and
   * 3 tell the three fields apart.
   */
  public static final EncodedField logEventKeyDescriptor = new EncodedField(
      "logEventKey",
      PropertyMaps.unmodifiableCopy(
          TagMaps.logFieldTagMap(
              LogFieldTag.class,
              new LogFieldTagImpl(
              /* tag= */ 1,
                  LogFieldEncoding.DEFAULT
              )
          )
      )
  );

  public static final EncodedField eventCountDescriptor = new EncodedField(
      "eventCount",
      PropertyMaps.unmodifiableCopy(
          TagMaps.logFieldTagMap(
              LogFieldTag.class,
              new LogFieldTagImpl(
              /* tag= */ 2,
                  LogFieldEncoding.DEFAULT
              )
          )
      )
  );

  public static final EncodedField inferenceDurationStatsDescriptor = new EncodedField(
      "inferenceDurationStats",
      PropertyMaps.unmodifiableCopy(
          TagMaps.logFieldTagMap(
              LogFieldTag.class,
              new LogFieldTagImpl(
              /* tag= */ 3,
                  LogFieldEncoding.DEFAULT
              )
          )
      )
  );

  @Override
  public void encode(Object o, Object objectEncoderContext)
          throws IOException {
    // Both arguments are cast first, so a wrong payload or context type fails with
    // ClassCastException before anything is written.
    final LogEventPayload object = (LogEventPayload) o;
    final ValueHolder ctx = (ValueHolder) objectEncoderContext;
    // Fields are added in tag order.
    ctx.add(logEventKeyDescriptor, object.logEventKey);
    ctx.add(eventCountDescriptor, object.eventCount);
    ctx.add(inferenceDurationStatsDescriptor, object.inferenceDurationStats);
  }
}
