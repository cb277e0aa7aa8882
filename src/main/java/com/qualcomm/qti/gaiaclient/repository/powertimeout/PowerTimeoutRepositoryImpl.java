/*
 * Links the power timeout repository to the Gaia client service. Set operations encode the enabled
 * flag and minute count into a two-byte payload and send it through the request manager. Fetches
 * send a get request whose reply arrives later. Replies reach the subscriber that init registers,
 * which stores each setting through the inherited update methods and, if a callback is set, passes
 * on its enabled flag and timeout.
 */
package com.qualcomm.qti.gaiaclient.repository.powertimeout;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutSetting;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.PowerTimeoutSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetPowerTimeoutRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetPowerTimeoutRequest;
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback;

public class PowerTimeoutRepositoryImpl extends PowerTimeoutRepositoryData {

    /**
     * Null until setCallback is called; events received before then only update the LiveData
     * holders.
     */
    private RepositoryCallback callback;

    /**
     * The payload is always two bytes: the enabled flag first, then the minutes.
     */
    private byte[] buildPayload(boolean enabled, int minutes) {
        byte isEnabled = (byte) (enabled ? 1 : 0);
        // Clamps minutes to 1..255 before narrowing so the value fits one unsigned byte: 0 or -5
        // become 1, 300 becomes 255, and 200 is stored as the byte -56, which reads back as 200
        // when treated as unsigned.
        byte mins = (byte) Math.max(1, Math.min(255, minutes));
        return new byte[]{isEnabled, mins};
    }

    private final PowerTimeoutSubscriber mPowerTimeoutSubscriber = new PowerTimeoutSubscriber() {
        @Override
        public void onInfo(PowerTimeoutInfo info, Object value) {
            // There is no default branch, so any other item is ignored and nothing is stored for
            // it.
            switch (info) {
                case PowerOffTimeout: {
                    // The cast fails for a value of any other type; a null value passes the cast
                    // but is posted to the holder and then fails on the isEnabled call if a
                    // callback is set.
                    PowerTimeoutSetting setting = (PowerTimeoutSetting) value;
                    updatePowerOffTimeout(setting);
                    if (null != callback) {
                        callback.onPowerOffTimeoutReceived(setting.isEnabled(), setting.getTimeout());
                    }
                    break;
                }
                case StandbyTimeout: {
                    PowerTimeoutSetting setting = (PowerTimeoutSetting) value;
                    updateStandbyTimeout(setting);
                    if (null != callback) {
                        callback.onStandbyTimeoutReceived(setting.isEnabled(), setting.getTimeout());
                    }
                    break;
                }
            }
        }

        @Override
        public void onError(PowerTimeoutInfo info, Reason reason) {
            // No-op for onError, just empty
        }
    };

    @Override
    public void fetchPowerTimeoutInfo(Context ctx, PowerTimeoutInfo info) {
        GetPowerTimeoutRequest request = new GetPowerTimeoutRequest(info);
        // The setting is not returned here; it arrives later through the subscriber and fills the
        // matching holder.
        GaiaClientService.getRequestManager().execute(null, request);
    }

    @Override
    public void setPowerOffTimeout(Context ctx, boolean enabled, int minutes) {
        // Both setters share buildPayload, so the same clamping and byte layout apply to power-off
        // and standby.
        byte[] payload = buildPayload(enabled, minutes);
        SetPowerTimeoutRequest request = new SetPowerTimeoutRequest(
                null,
                PowerTimeoutInfo.PowerOffTimeout,
                payload
        );
        // The cached setting is not changed locally; it updates only when the device reports the
        // new value back.
        GaiaClientService.getRequestManager().execute(ctx, request);
    }

    @Override
    public void setStandbyTimeout(Context ctx, boolean enabled, int minutes) {
        byte[] payload = buildPayload(enabled, minutes);
        SetPowerTimeoutRequest request = new SetPowerTimeoutRequest(
                null,
                PowerTimeoutInfo.StandbyTimeout,
                payload
        );
        GaiaClientService.getRequestManager().execute(ctx, request);
    }

    @Override
    public void init() {
        // Without this subscription, fetched settings never reach the holders or the callback.
        GaiaClientService.getPublicationManager().subscribe(mPowerTimeoutSubscriber);
    }

    public void setCallback(RepositoryCallback callback) {
        this.callback = callback;
    }
}
