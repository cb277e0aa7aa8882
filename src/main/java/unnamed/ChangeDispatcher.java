package unnamed;

import androidx.lifecycle.Observer;

import com.cylevia.moondrop.moondrop_app.native_.handlers.MiscHandler;
import com.cylevia.moondrop.moondrop_app.native_.handlers.OtaUpgradeHandler;
import com.qualcomm.qti.gaiaclient.repository.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * One observer type serving three targets. kind selects the casts: 0 fans a state out to registry
 * listeners, 1 forwards a Boolean to MiscHandler, and any other value forwards a Result to
 * OtaUpgradeHandler.
 */
public final class ChangeDispatcher implements Observer {
    public final int kind;
    public final Object target;

    public ChangeDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ObserverRegistry registry = (ObserverRegistry) target;
                ObservedState state = (ObservedState) obj;
                HashMap map;
                // copy under the lock so listeners run without holding it
                synchronized ((HashMap) registry.listeners) {
                    map = new HashMap<>((HashMap) registry.listeners);
                }
                // Each listener gets the same state on its own executor. Listeners added or
                // removed during this loop only take part from the next change.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    ((Executor) entry.getValue()).execute(new EventRunnable(23, entry, state));
                }
                return;
            case 1:
                MiscHandler.onSyAvailableChanged((MiscHandler) target, (Boolean) obj);
                return;
            default:
                OtaUpgradeHandler.onUpgradeResult((OtaUpgradeHandler) target, (Result) obj);
                return;
        }
    }
}
