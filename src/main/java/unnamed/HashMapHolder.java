/*
 * Holds a public HashMap, and every constructor branch assigns it a new empty instance, so the int
 * argument never changes the stored state; FACTORY is a shared HolderFactory built with 1.
 */
package unnamed;

import java.util.HashMap;

public final class HashMapHolder {
    public static final HolderFactory FACTORY = new HolderFactory(1);
    public final HashMap map;

    public HashMapHolder(int i) {
        switch (i) {
            case 1:
                this.map = new HashMap();
                return;
            case 2:
                this.map = new HashMap();
                new HashMap();
                return;
            default:
                this.map = new HashMap();
                return;
        }
    }
}
