/*
 * Acts as one result callback for several OTA steps, chosen by the integer type given at
 * construction. onSuccess casts the result to what that step yields and moves the OtaManager
 * forward: reconnect notification (0), address setup after startOTA (1), finishing after an info
 * lookup (2), requesting file ranges (3), sending read bytes (4), checking whether the device can
 * upgrade (5), or recording the communication way (any other type). onError maps the type to the
 * step name given to handleError. Types 1 and 3 create type-2 and type-4 instances, so steps chain
 * through this class.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Locale;

public final class OtaCallback2 implements ResultCallback {

    /**
     * Read by both onError and onSuccess. An unlisted value is reported as readyToReconnectDevice
     * on error but handled as a communication-way result on success.
     */
    public final int type;
    public final OtaManager manager;
    public final BluetoothDevice device;

    public OtaCallback2(OtaManager otaManager, BluetoothDevice bluetoothDevice, int i) {
        this.type = i;
        this.manager = otaManager;
        this.device = bluetoothDevice;
    }

    @Override
    public final void onError(OtaErrorInfo otaErrorInfo) {
        // Every branch passes false as the third argument. Types 4 and 5 share the upgradeStep02
        // name, and unlisted types share the type-0 name.
        switch (this.type) {
            case 0:
                this.manager.handleError("readyToReconnectDevice", otaErrorInfo, false);
                return;
            case 1:
                this.manager.handleError("startOTA", otaErrorInfo, false);
                return;
            case 2:
                this.manager.handleError("upgradePrepare", otaErrorInfo, false);
                return;
            case 3:
                this.manager.handleError("upgradeStep01", otaErrorInfo, false);
                return;
            case 4:
                this.manager.handleError("upgradeStep02", otaErrorInfo, false);
                return;
            case 5:
                this.manager.handleError("upgradeStep02", otaErrorInfo, false);
                return;
            default:
                this.manager.handleError("readyToReconnectDevice", otaErrorInfo, false);
                return;
        }
    }

    @Override
    public final void onSuccess(Object value) {
        switch (this.type) {
            case 0: {
                // The cast only checks that the result is a Boolean, since its value is never
                // read. Success cancels pending message 4665 and reports the stored
                // connectionInfo.
                Boolean bool = (Boolean) value;
                OtaManager ota = this.manager;
                ota.handler.removeMessages(4665);
                ota.notifyResult(this.device, ota.connectionInfo);
                return;
            }
            case 1: {
                Boolean bool = (Boolean) value;
                OtaManager ota = this.manager;
                BluetoothDevice device = this.device;
                // Once the upgradePrepare step has been stopped, nothing more happens.
                if (!ota.isStepStopped("upgradePrepare")) {
                    TargetInfoResponse info = ota.findDeviceInfo(device);
                    // With no device info found, a new type-2 callback is given to the task runner
                    // instead of finishing here.
                    if (info == null) {
                        ota.taskRunner.post(new OtaCallback2(ota, device, 2));
                    } else {
                        OtaState productInfo = info.productInfo;
                        // An active OTA passes only the device's own address to K, with trailing
                        // arguments 1, 0. Otherwise two addresses are passed, with 0, 0 and then
                        // 0, 1.
                        if (info.isOtaActive()) {
                            ota.bufferPool.K(productInfo.deviceType, device.getAddress(), productInfo.mode, 1, 0);
                        } else {
                            String address = (String) info.bleInfo.address;
                            if (!HexFormatter.isEmpty(address) && ota.usesDeviceAddress(device)) {
                                address = device.getAddress();
                            }
                            ota.bufferPool.K(productInfo.deviceType, address, productInfo.mode, 0, 0);
                            String classicAddress = info.classicBtInfo.address;
                            String bluetoothAddress;
                            if (HexFormatter.isEmpty(classicAddress) || ota.usesDeviceAddress(device)) {
                                bluetoothAddress = classicAddress;
                            } else {
                                bluetoothAddress = device.getAddress();
                            }
                            ota.bufferPool.K(productInfo.deviceType, bluetoothAddress, productInfo.mode, 0, 1);
                        }
                        // Both address branches end by finishing the device.
                        ota.finishDevice(device);
                    }
                }
                return;
            }
            case 2: {
                TargetInfoResponse info = (TargetInfoResponse) value;
                OtaManager ota = this.manager;
                ota.finishDevice(this.device);
                return;
            }
            case 3: {
                UpgradeFileInfo upgradeFileInfo = (UpgradeFileInfo) value;
                OtaManager ota = this.manager;
                String tag = ota.tag;
                Locale locale = Locale.ENGLISH;
                Logger4.logInfo(tag, "upgradeStep01", "Step01. Query upgrade file information, " + upgradeFileInfo);
                BluetoothDevice device = this.device;
                // Progress is set to zero before any file data is requested.
                ota.setProgress(device, 0.0f);
                int offset = upgradeFileInfo.offset;
                int length = upgradeFileInfo.length;
                if (!ota.isStepStopped("upgradeStep02")) {
                    // A negative offset or length fails with error 4097 under upgradeStep02. For
                    // example, offset 0 and length -1 ends here.
                    if (length < 0 || offset < 0) {
                        ota.handleError("upgradeStep02", OtaErrors.createWithMessage(4097, "upgradeStep02: offset = " + offset + ", len = " + length), false);
                    } else if (offset == 0 && length == 0) {
                        ota.sendData(device, new byte[]{(byte) ota.taskRunner.config.id});
                    } else {
                        UpgradeFileReader upgradeFileReader = ota.fileReader;
                        OtaCallback2 callback = new OtaCallback2(ota, device, 4);
                        upgradeFileReader.I(offset, length, callback);
                    }
                }
                return;
            }
            case 4: {
                byte[] bArr = (byte[]) value;
                this.manager.sendData(this.device, bArr);
                return;
            }
            case 5: {
                Integer num = (Integer) value;
                OtaManager ota = this.manager;
                String tag = ota.tag;
                Locale locale = Locale.ENGLISH;
                Logger4.logInfo(tag, "inquiryDeviceCanOTA", "Step2.Check if the device can be upgraded. Result : " + num);
                // A result of 0 means the device may be upgraded, and any other value becomes an
                // error.
                if (num == 0) {
                    BluetoothDevice device = this.device;
                    if (!ota.isStepStopped("checkUpgradeEnvironment")) {
                        TargetInfoResponse info = ota.findDeviceInfo(device);
                        Logger4.logDebug(tag, "checkUpgradeEnvironment", "device : " + ota.describeDevice(device) + ", " + info);
                        if (info == null) {
                            // Missing device info fails with error 4114.
                            ota.handleError("checkUpgradeEnvironment", OtaErrors.create(4114), false);
                        } else {
                            FlowManager flowManager = ota.flowManager;
                            // An existing flow connection is dropped before the next step is
                            // chosen.
                            if (flowManager.isConnected()) {
                                flowManager.disconnect();
                            }
                            OtaSettings otaSettings = info.otaSettings;
                            // The settings are tested in order: skipUpgrade, then reconnectFirst,
                            // then whether OTA is already active. Only when none applies is
                            // channel 1 requested.
                            if (otaSettings.skipUpgrade) {
                                ota.startUpgrade();
                            } else if (otaSettings.reconnectFirst) {
                                ota.prepareDevice(device);
                                ota.finishPrepare();
                            } else if (info.isOtaActive()) {
                                ota.startUpgrade();
                            } else {
                                ota.requestChannel(device, 1);
                            }
                        }
                    }
                } else {
                    int intValue = num.intValue();
                    OtaErrorInfo create;
                    // Results 1 to 7 map to fixed error codes, so 3 gives 16396. Any other value,
                    // such as 9, gives an unknown error carrying 9 and its hex form.
                    switch (intValue) {
                        case 1:
                            create = OtaErrors.create(16386);
                            break;
                        case 2:
                            create = OtaErrors.create(16387);
                            break;
                        case 3:
                            create = OtaErrors.create(16396);
                            break;
                        case 4:
                            create = OtaErrors.create(16397);
                            break;
                        case 5:
                            create = OtaErrors.create(16398);
                            break;
                        case 6:
                            create = OtaErrors.create(16403);
                            break;
                        case 7:
                            create = OtaErrors.create(16404);
                            break;
                        default:
                            create = OtaErrors.createUnknown(16385, "Unknown Error : ".concat(BleUtils.formatHex(intValue)), intValue);
                            break;
                    }
                    // Because this.type is 5 here, onError reports the failure under
                    // upgradeStep02.
                    onError(create);
                }
                return;
            }
            default: {
                // Every type outside 0 to 5 handles a communication-way result.
                Integer num = (Integer) value;
                Logger4.logDebug(this.manager.tag, "changeCommunicationWay", "onSuccess : " + num);
                // Pending message 4665 is cancelled, as type 0 also does.
                this.manager.handler.removeMessages(4665);
                if (this.manager.flowManager.isConnected()) {
                    FlowManager flow = this.manager.flowManager;
                    // While the flow is connected, its state's connected flag becomes true only
                    // for result 1.
                    boolean z = num == 1;
                    if (flow.state != null) {
                        flow.state.connected = z;
                    }
                }
                ConnectionInfo connectionInfo = this.manager.connectionInfo;
                // Without stored connectionInfo, the result is only logged and not reported.
                if (connectionInfo != null) {
                    connectionInfo.communicationWay = num;
                    OtaManager ota = this.manager;
                    ota.notifyResult(this.device, ota.connectionInfo);
                }
                return;
            }
        }
    }
}
