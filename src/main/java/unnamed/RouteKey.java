/*
 * Value object made of a label and five collaborators, compared field by field. equals checks all
 * six fields. hashCode folds five of them with the multiply-by-31 scheme and only requires policy
 * to be present. The static block builds a set of default collaborators when the class loads.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class RouteKey {
    public final String label;
    public final Matcher matcher;
    public final StatsRecord reader;
    public final Writer writer;
    public final Validator validator;
    public final UnitValue policy;

    static {
        ValidatorSettings settings = new ValidatorSettings();
        new EncoderFactory();
        List emptyList = Collections.EMPTY_LIST;
        ListCursor emptyCursor = ListCursors.EMPTY;
        ImmutableObjectList emptyObjectList = ImmutableObjectList.EMPTY;
        StatsRecordBuilder statsBuilder = new StatsRecordBuilder();
        UnitValue unitValue = UnitValue.INSTANCE;
        new Validator(settings);
        new StatsRecord(statsBuilder);
        Writer defaultWriter = Writer.DEFAULT;
        LogUtils.keys(0, 1, 2, 3, 4);
        Numbers.keyOf(5);
    }

    /**
     * No argument is checked here. The null rules come into force later, in equals and hashCode.
     */
    public RouteKey(String str, Validator validator, Matcher matcher, StatsRecord statsRecord, Writer writer, UnitValue unitValue) {
        this.label = str;
        this.matcher = matcher;
        this.reader = statsRecord;
        this.writer = writer;
        this.validator = validator;
        this.policy = unitValue;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RouteKey) {
                RouteKey routeKey = (RouteKey) obj;
                // validator and reader are compared with their own equals, so they must be
                // non-null on this side. label, matcher, writer and policy go through
                // Objects.equals and may be null on both sides.
                if (Objects.equals(this.label, routeKey.label) && this.validator.equals(routeKey.validator) && Objects.equals(this.matcher, routeKey.matcher) && this.reader.equals(routeKey.reader) && Objects.equals(this.writer, routeKey.writer) && Objects.equals(this.policy, routeKey.policy)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fold order is label, matcher (0 when null), reader, validator, writer, each step
        // multiplied by 31. label, reader, validator and writer must be non-null here. Leaving
        // policy out still keeps equal keys hashing alike, because equal keys agree on all five
        // hashed fields.
        int hashCode = (this.label.hashCode() * 31) + (this.matcher != null ? this.matcher.hashCode() : 0);
        int readerHash = ((this.reader.hashCode() + (hashCode * 31)) * 31) + this.validator.hashCode();
        int writerHash = (readerHash * 31) + this.writer.hashCode();
        // The policy only has to be present; it does not contribute to the hash.
        Objects.requireNonNull(this.policy);
        // The adding 0 stands in the slot policy would fill. Int overflow in the sum simply wraps.
        return (writerHash * 31) + 0;
    }
}
