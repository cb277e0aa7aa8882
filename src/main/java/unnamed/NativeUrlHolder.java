/*
 * Holds a shared static pending list and a GURLUtils native bridge reference.
 */
package unnamed;

import java.util.ArrayList;

import org.chromium.net.GURLUtils;

public final class NativeUrlHolder {
    public static ArrayList pending;
    public GURLUtils.Natives natives;
}
