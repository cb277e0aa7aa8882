package unnamed;

import java.util.EnumMap;
import java.util.LinkedList;

/**
 * A FOTA stage as a queue sees it: the stages to leave out when it ends with a given group. The
 * statics are the image layout of the run: block size, file offset of the image, storage mode and
 * the flash length compared per request.
 */
public abstract class FotaStage {
    public static int blockSize = 4096;
    public static int mode;
    public static int offset;
    public static int chunkSize = 16384;

    private final EnumMap<StageGroup, LinkedList> skipLists = new EnumMap<>(StageGroup.class);

    public final void addNext(StageGroup group, FotaStage stage) {
        LinkedList list = this.skipLists.get(group);
        if (list == null) {
            list = new LinkedList();
            this.skipLists.put(group, list);
        }
        list.add(stage);
    }

    /** The stages to drop after ending with that group; null when there are none. */
    public final LinkedList getSkippedStages(StageGroup group) {
        return this.skipLists.get(group);
    }
}
