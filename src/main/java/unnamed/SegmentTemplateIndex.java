/*
 * Segment index for a media representation whose initialization and segment URIs come from
 * templates. The initialization URI is filled from the template when one exists and otherwise
 * falls back to the inherited fixed range. The segment count comes from an explicit timeline, then
 * from an inclusive end number, then from dividing the period duration by the segment duration. A
 * segment's URI uses either its timeline start time or a time computed as its index times the
 * fixed duration.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;

public final class SegmentTemplateIndex extends SegmentListBase {
    public final UriTemplate initializationTemplate;
    public final UriTemplate mediaTemplate;
    public final long endNumber;

    public SegmentTemplateIndex(UriRange initialization, long timescale, long timeOffset, long startNumber, long endNumber, long duration, List timeline, long availabilityOffset, UriTemplate initializationTemplate, UriTemplate mediaTemplate, long bufferDepth, long periodStart) {
        super(initialization, timescale, timeOffset, startNumber, duration, timeline, availabilityOffset, bufferDepth, periodStart);
        this.initializationTemplate = initializationTemplate;
        this.mediaTemplate = mediaTemplate;
        this.endNumber = endNumber;
    }

    @Override
    public final UriRange getInitialization(MediaRepresentation representation) {
        // Without an initialization template the inherited initialization range is returned
        // unchanged.
        UriTemplate template = this.initializationTemplate;
        if (template == null) {
            return this.initialization;
        }
        MediaFormatInfo format = representation.format;
        // The template is filled with the format id and bitrate, with segment number and time both
        // 0.
        return new UriRange(template.buildUri(format.id, 0L, format.bitrate, 0L), 0L, -1L);
    }

    @Override
    public final long getSegmentCount(long periodDurationUs) {
        // A timeline takes priority: its entry count is the segment count, whatever endNumber or
        // the period duration say.
        List timeline = this.segmentTimeline;
        if (timeline != null) {
            return (long) timeline.size();
        }
        long lastNumber = this.endNumber;
        // An explicit end number counts inclusively, so a start of 1 and an end of 10 give 10
        // segments.
        if (lastNumber != -1L) {
            return (lastNumber - startNumber) + 1L;
        }
        // Unless the duration equals the special value checked here, the count is
        // ceil(periodDurationUs × timescale / (duration × 1,000,000)). BigInteger keeps the
        // products from overflowing. For example, 10,000,000 µs at timescale 1000 with duration
        // 4000 gives 2.5, rounded up to 3.
        if (periodDurationUs != -9223372036854775807L) {
            BigInteger numerator = BigInteger.valueOf(periodDurationUs).multiply(BigInteger.valueOf(timescale));
            BigInteger denominator = BigInteger.valueOf(duration).multiply(BigInteger.valueOf(1000000L));
            RoundingMode mode = RoundingMode.CEILING;
            int apiLevel = PlatformInfo.apiLevel;
            return new BigDecimal(numerator).divide(new BigDecimal(denominator), 0, mode).toBigIntegerExact().longValue();
        }
        // -1 is returned when there is no timeline, no end number and no usable period duration.
        return -1L;
    }

    @Override
    public final UriRange getSegmentUrl(BaseRepresentation representation, long segmentNumber) {
        long segmentTime;
        List timeline = this.segmentTimeline;
        long firstNumber = this.startNumber;
        if (timeline != null) {
            // Timeline entries are indexed from startNumber, so segment 5 with start 1 reads entry
            // 4. An index outside the list throws.
            segmentTime = ((SegmentTimelineEntry) timeline.get((int) (segmentNumber - firstNumber))).startTime;
        } else {
            // Without a timeline the time is the zero-based index times the fixed duration. For
            // example, start 1, segment 5 and duration 4000 give 16000.
            segmentTime = (segmentNumber - firstNumber) * this.duration;
        }
        MediaFormatInfo format = representation.format;
        return new UriRange(this.mediaTemplate.buildUri(format.id, segmentNumber, format.bitrate, segmentTime), 0L, -1L);
    }
}
