/*
 * Plain holder of start, end and length positions alongside a Vector of elements.
 */
package unnamed;

import java.util.Vector;

public final class BufferState {
    public int                  start;
    public int                  end;
    public int                  length;
    public Vector               elements;
}
