/*
 * An immutable snapshot of eight int limits, three boolean flags, eight ValueGroups, a
 * ConfigOptions, a map and a set, all read from a ConfigSnapshotBuilder in the constructor. The
 * map and set are taken through ConfigMap.copyOf and ConfigSet.copyOf, and every other reference
 * is stored as the builder holds it. equals and hashCode both cover every field, so two snapshots
 * built from equal builder contents compare and hash alike.
 */
package unnamed;

public class ConfigSnapshot {

    public final int limitOne;
    public final int limitTwo;
    public final int limitThree;
    public final int limitFour;
    public final boolean flagOne;
    public final int limitFive;
    public final int limitSix;
    public final boolean flagTwo;
    public final ValueGroup groupOne;
    public final ValueGroup groupTwo;
    public final ValueGroup groupThree;
    public final ValueGroup groupFour;
    public final ValueGroup groupFive;
    public final int limitSeven;
    public final int limitEight;
    public final ValueGroup groupSix;
    public final ValueGroup groupSeven;
    public final ValueGroup groupEight;
    public final ConfigOptions options;
    public final boolean flagThree;
    public final ConfigMap configMap;
    public final ConfigSet configSet;

    // Builds a default instance and encodes the field keys; the results are not kept.
    static {
        ConfigSnapshotBuilder builder = new ConfigSnapshotBuilder();
        // Constructing from a fresh builder during class initialization means a failure here
        // surfaces as an error the first time the class is used.
        new ConfigSnapshot(builder);
        KeyCodec.encode(1);
        KeyCodec.encode(2);
        KeyCodec.encode(3);
        KeyCodec.encode(4);
        // Keys 5 through 34 are encoded five at a time through TextSupport. Keys 1 to 4 and 35 to
        // 38 are encoded one by one through KeyCodec.
        TextSupport.encodeKeys(5, 6, 7, 8, 9);
        TextSupport.encodeKeys(10, 11, 12, 13, 14);
        TextSupport.encodeKeys(15, 16, 17, 18, 19);
        TextSupport.encodeKeys(20, 21, 22, 23, 24);
        TextSupport.encodeKeys(25, 26, 27, 28, 29);
        TextSupport.encodeKeys(30, 31, 32, 33, 34);
        KeyCodec.encode(35);
        KeyCodec.encode(36);
        KeyCodec.encode(37);
        KeyCodec.encode(38);
    }

    /**
     * No field is checked for null. equals dereferences each group, the options and the set, and
     * hashCode dereferences every reference field including the map, so all of these must be
     * non-null for those methods to work.
     */
    public ConfigSnapshot(ConfigSnapshotBuilder builder) {
        this.limitOne = builder.limitOne;
        this.limitTwo = builder.limitTwo;
        this.limitThree = builder.limitThree;
        this.limitFour = builder.limitFour;
        this.limitFive = builder.limitFive;
        this.limitSix = builder.limitSix;
        this.flagOne = builder.flagOne;
        this.flagTwo = builder.flagTwo;
        this.groupOne = builder.groupOne;
        this.groupTwo = builder.groupTwo;
        this.groupThree = builder.groupThree;
        this.groupFour = builder.groupFour;
        this.limitSeven = builder.limitSeven;
        this.groupFive = builder.groupFive;
        this.limitEight = builder.limitEight;
        this.groupSix = builder.groupSix;
        this.options = builder.options;
        this.groupSeven = builder.groupSeven;
        this.flagThree = builder.flagThree;
        this.groupEight = builder.groupEight;
        this.configMap = ConfigMap.copyOf(builder.configMap);
        this.configSet = ConfigSet.copyOf(builder.configSet);
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class match, rather than instanceof, means an instance of a subclass never
        // equals a plain ConfigSnapshot, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ConfigSnapshot configSnapshot = (ConfigSnapshot) obj;
        // Ints and booleans compare with ==, and the groups, options and set compare with equals.
        // Only the map goes through ObjectUtil.areEqual.
        return this.limitOne == configSnapshot.limitOne && this.limitTwo == configSnapshot.limitTwo && this.limitThree == configSnapshot.limitThree && this.limitFour == configSnapshot.limitFour && this.flagTwo == configSnapshot.flagTwo && this.limitFive == configSnapshot.limitFive && this.limitSix == configSnapshot.limitSix && this.flagOne == configSnapshot.flagOne && this.groupOne.equals(configSnapshot.groupOne) && this.groupTwo.equals(configSnapshot.groupTwo) && this.groupThree.equals(configSnapshot.groupThree) && this.groupFour.equals(configSnapshot.groupFour) && this.limitSeven == configSnapshot.limitSeven && this.groupFive.equals(configSnapshot.groupFive) && this.limitEight == configSnapshot.limitEight && this.groupSix.equals(configSnapshot.groupSix) && this.options.equals(configSnapshot.options) && this.groupEight.equals(configSnapshot.groupEight) && this.groupSeven.equals(configSnapshot.groupSeven) && this.flagThree == configSnapshot.flagThree && ObjectUtil.areEqual(this.configMap, configSnapshot.configMap) && this.configSet.equals(configSnapshot.configSet);
    }

    @Override // java.lang.Object
    public int hashCode() {
        // The fields are folded in 31-multiplier style. The constants 961, 28629151 and 887503681
        // are 31 raised to the second, fifth and sixth power. For example, limitOne 1 and limitTwo
        // 2 give (1 + 31) * 31 + 2 = 994 after the first two steps. Int overflow simply wraps.
        int result = ((((((((this.limitOne + 31) * 31 + this.limitTwo) * 31 + this.limitThree) * 31 + this.limitFour) * 28629151 + (this.flagTwo ? 1 : 0)) * 31 + this.limitFive) * 31 + this.limitSix) * 31 + (this.flagOne ? 1 : 0)) * 31;
        result = (this.groupOne.hashCode() + result) * 31;
        result = (this.groupTwo.hashCode() + result) * 31;
        result = (this.groupThree.hashCode() + result) * 961;
        result = ((this.groupFour.hashCode() + result) * 961 + this.limitSeven) * 31;
        result = ((this.groupFive.hashCode() + result) * 31 + this.limitEight) * 31;
        result = (this.groupSix.hashCode() + result) * 31;
        result = (this.options.hashCode() + result) * 961;
        result = ((this.groupSeven.hashCode() + result) * 961 + (this.flagThree ? 1 : 0)) * 31;
        result = (this.groupEight.hashCode() + result) * 887503681;
        result = (this.configMap.hashCode() + result) * 31;
        return this.configSet.hashCode() + result;
    }
}
