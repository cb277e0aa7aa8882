/*
 * Callback contract for scroll tracking: per-event vertical scrolls, the end of a session, and
 * each rise in the greatest scroll percentage reached, each with a Bundle of extras.
 */
package unnamed;

import android.os.Bundle;

public interface ScrollEventListener {

    void onVerticalScrollEvent(boolean pageScrolled, Bundle bundle);

    void onSessionEnded(boolean greatestScrollExceeded, Bundle extra);

    void onGreatestScrollPercentageIncreased(int newScrollPercentage, Bundle extra);
}
