/*
 * Read-only interface that exposes two int values and two raw lists.
 */
package unnamed;

import java.util.List;

public interface SessionInfo {
    int getFirstValue();

    int getSecondValue();

    List getFirstList();

    List getSecondList();
}
