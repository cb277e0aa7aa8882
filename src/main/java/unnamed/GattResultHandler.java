/*
 * Adapts one GattResult callback to a GattConnection static method, with kind choosing which one.
 * Kind 0 calls GattConnection.c and any other value calls GattConnection.h; each gets the stored
 * connection and the result cast from the argument.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.GattConnection;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.operations.GattResult;

public final class GattResultHandler implements UsbContext {
    public final int kind;
    public final GattConnection connection;

    public GattResultHandler(GattConnection gattConnection, int i) {
        this.kind = i;
        this.connection = gattConnection;
    }

    @Override // unnamed.UsbContext
    public final Object invoke(Object obj) {
        int i = this.kind;
        GattConnection gattConnection = this.connection;
        // The argument must be a GattResult; any other type throws ClassCastException before
        // either call runs.
        GattResult gattResult = (GattResult) obj;
        switch (i) {
            case 0:
                return GattConnection.c(gattConnection, gattResult);
            default:
                return GattConnection.h(gattConnection, gattResult);
        }
    }
}
