/*
 * Sends a power-off command to the device through the Gaia request manager. It keeps no state and
 * subscribes to nothing, so reset and init have no work to do.
 */
package com.qualcomm.qti.gaiaclient.repository.powercontrol;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.PowerControlInfo;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetPowerControlRequest;

public class PowerControlRepositoryImpl implements PowerControlRepository {

    @Override
    public void setPowerOff(Context ctx, int type) {
        // Only type 1 maps to 1; any other type, such as 0, 2 or -1, is sent as 0.
        int value = (type == 1) ? 1 : 0;
        SetPowerControlRequest request = new SetPowerControlRequest(
                null,
                PowerControlInfo.PowerOff,
                value
        );
        GaiaClientService.getRequestManager().execute(ctx, request);
    }

    @Override
    public void reset() {
        // No data to clear
    }

    @Override
    public void init() {
    }
}
