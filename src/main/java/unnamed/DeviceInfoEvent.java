package unnamed;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.OnebringtwoPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.OnebringtwoSubscriber;

import java.util.function.Consumer;

/** Hands a captured one-brings-two device to each subscriber: kind 0 the current one, any other the next. */
public final class DeviceInfoEvent implements Consumer {
    public final DeviceInfo deviceInfo;
    public final int kind;

    public DeviceInfoEvent(DeviceInfo deviceInfo, int kind) {
        this.deviceInfo = deviceInfo;
        this.kind = kind;
    }

    @Override
    public final void accept(Object subscriber) {
        if (kind == 0) {
            OnebringtwoPublisher.notifyCurrentDevice(deviceInfo, (OnebringtwoSubscriber) subscriber);
        } else {
            OnebringtwoPublisher.notifyCurrentDeviceNext(deviceInfo, (OnebringtwoSubscriber) subscriber);
        }
    }
}
