package unnamed;

import androidx.lifecycle.Observer;

import com.cylevia.moondrop.moondrop_app.native_.handlers.MiscHandler;
import com.cylevia.moondrop.moondrop_app.native_.handlers.OtaUpgradeHandler;
import com.qualcomm.qti.gaiaclient.repository.Result;

/**
 * One observer type serving two targets. kind selects the casts: 1 forwards a Boolean to
 * MiscHandler, and any other value forwards a Result to OtaUpgradeHandler.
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
            case 1:
                MiscHandler.onSyAvailableChanged((MiscHandler) target, (Boolean) obj);
                return;
            default:
                OtaUpgradeHandler.onUpgradeResult((OtaUpgradeHandler) target, (Result) obj);
                return;
        }
    }
}
