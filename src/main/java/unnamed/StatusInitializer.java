package unnamed;

import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.GattStatus;

import kotlin.jvm.functions.Function0;

/** Builds one label of a GATT status on first use: kind 0 the short label, any other the full one. */
public final class StatusInitializer implements Function0<Object> {
    public final GattStatus status;
    public final int kind;

    public StatusInitializer(GattStatus status, int kind) {
        this.status = status;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return kind == 0 ? GattStatus.createShortLabel(status) : GattStatus.createLabel(status);
    }
}
