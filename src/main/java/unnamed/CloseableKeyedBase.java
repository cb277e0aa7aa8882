/*
 * The static block dereferences Key, so loading this class fails if Key is null.
 */
package unnamed;

import java.io.Closeable;

public abstract class CloseableKeyedBase extends KeyedContextBase implements Closeable, AutoCloseable
{
    static
    {
        Key.getClass();
    }
}
