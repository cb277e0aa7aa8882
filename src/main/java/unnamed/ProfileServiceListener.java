/*
 * Implements one Bluetooth profile service listener for four owner types, chosen by an integer
 * kind given at construction. On connect, each branch casts the stored target and acts on the
 * proxy. The LE Audio branches check the connect permission and then log devices or pick a
 * matching one. The A2DP and headset branches store the proxy in the owner's fields. On
 * disconnect, the same kinds clear what they stored, except kind 2, which keeps nothing. The
 * target's runtime type must match kind, or the casts throw ClassCastException.
 */
package unnamed;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import com.airoha.liblogger.AirohaLogger;

import java.util.List;

public final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    /**
     * 0, 1 and 2 pick fixed owner types; any other value makes both callbacks treat target as an
     * SppConnector.
     */
    public final int kind;
    /**
     * Owner whose fields the callbacks read and write; it is cast afresh on every call according
     * to kind.
     */
    public final Object target;
    public ProfileServiceListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onServiceConnected(int profileType, BluetoothProfile profile) {
        switch (kind) {
            case 0: {
                ConnectionManager mgr = (ConnectionManager) target;
                // The proxy is stored and queried only for LE_AUDIO with BLUETOOTH_CONNECT
                // granted; other profiles or a denied permission leave leAudio unchanged.
                if (profileType == BluetoothProfile.LE_AUDIO
                        && Permissions.checkSelfPermission((Context) mgr.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    mgr.leAudio = (BluetoothLeAudio) profile;
                    List<BluetoothDevice> devices = mgr.leAudio.getConnectedDevices();
                    int n = devices.size();
                    int i = 0;
                    // Only logs each connected LE Audio address; the list is not kept.
                    while (i < n) {
                        ((AirohaLogger) mgr.logger).d("AirohaLinker", "LEA_ADDR=" + devices.get(i).getAddress());
                        i++;
                    }
                }
                break;
            }
            case 1: {
                GattEventHandler handler = (GattEventHandler) target;
                Logger4.log(handler.tag, "onServiceConnected", "profile : " + profileType);
                // A2DP and HEADSET proxies go to separate fields; any other profile type is only
                // logged.
                if (BluetoothProfile.A2DP == profileType) {
                    handler.a2dp = (BluetoothA2dp) profile;
                } else if (BluetoothProfile.HEADSET == profileType) {
                    handler.headset = (BluetoothHeadset) profile;
                }
                break;
            }
            case 2: {
                BleGattController ctrl = (BleGattController) target;
                // Same permission gate as kind 0, but the proxy is only queried here, never stored
                // on the controller.
                if (profileType == BluetoothProfile.LE_AUDIO
                        && Permissions.checkSelfPermission(ctrl.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    List<BluetoothDevice> devices = ((BluetoothLeAudio) profile).getConnectedDevices();
                    int n = devices.size();
                    LogUtil.logWithInt("variable = mBluetoothProfileLEA.getConnectedDevices(): ", n, (AirohaLogger) ctrl.logger, ctrl.tag);
                    LogUtil.appendAndLog(new StringBuilder("variable = mLeaReconnectCnt: "), ctrl.counter, (AirohaLogger) ctrl.logger, ctrl.tag);
                    int i;
                    // Alternate the scan direction on every reconnect attempt
                    if (ctrl.counter % 2 == 0) {
                        // An even counter scans forward, so the first match in list order wins;
                        // e.g. with counter 0 and devices [A, B] both matching, A is chosen, while
                        // with counter 1 the backward loop picks B.
                        for (i = 0; i < n; i++) {
                            ((AirohaLogger) ctrl.logger).d(ctrl.tag, "LEA_device = " + devices.get(i).getName() + ", LEA_address=" + devices.get(i).getAddress());
                            // The primary address is compared case-sensitively; the alternate
                            // address is checked only when non-null and ignores case.
                            if (devices.get(i).getAddress().equals(ctrl.deviceConfig.address)) {
                                ctrl.notifyConnectableLater(devices.get(i));
                                // The counter rises only on a match, so a pass that finds nothing
                                // keeps the same scan direction for the next callback.
                                ctrl.counter = ctrl.counter + 1;
                                // Returning at the first match means at most one device is handed
                                // to notifyConnectableLater per callback.
                                return;
                            }
                            BleDeviceConfig c = ctrl.deviceConfig;
                            if (c.alternateAddress != null && devices.get(i).getAddress().equalsIgnoreCase(c.alternateAddress)) {
                                ctrl.notifyConnectableLater(devices.get(i));
                                ctrl.counter = ctrl.counter + 1;
                                return;
                            }
                        }
                    } else {
                        // Mirror of the forward loop, walking from the last device to the first
                        // with the same two address checks.
                        for (i = n - 1; i >= 0; --i) {
                            ((AirohaLogger) ctrl.logger).d(ctrl.tag, "LEA_device = " + devices.get(i).getName() + ", LEA_address=" + devices.get(i).getAddress());
                            if (devices.get(i).getAddress().equals(ctrl.deviceConfig.address)) {
                                ctrl.notifyConnectableLater(devices.get(i));
                                ctrl.counter = ctrl.counter + 1;
                                return;
                            }
                            BleDeviceConfig c = ctrl.deviceConfig;
                            if (c.alternateAddress != null && devices.get(i).getAddress().equalsIgnoreCase(c.alternateAddress)) {
                                ctrl.notifyConnectableLater(devices.get(i));
                                ctrl.counter = ctrl.counter + 1;
                                return;
                            }
                        }
                    }
                }
                break;
            }
            default:
                // Reached for every kind other than 0, 1 and 2; the profile type is logged before
                // any check.
                LogUtil.logWithInt("function = onServiceConnected, variable = profile is ", profileType, (AirohaLogger) ((SppConnector) target).logger, "AirohaSPP");
                if (profileType == BluetoothProfile.A2DP) {
                    // The proxy goes into a static field shared by all SppConnector instances, and
                    // it is set before connect is called with the configured address.
                    SppConnector.a2dpProfile = (BluetoothA2dp) profile;
                    ((SppConnector) target).connect(((SppConnector) target).config.address);
                }
                break;
        }
    }
    @Override
    public final void onServiceDisconnected(int profile) {
        switch (kind) {
            case 0:
                // Only an LE_AUDIO disconnect clears the stored proxy; other profiles are ignored.
                if (profile == BluetoothProfile.LE_AUDIO) {
                    ((ConnectionManager) target).leAudio = null;
                }
                break;
            case 1: {
                GattEventHandler handler = (GattEventHandler) target;
                Logger4.log(handler.tag, "onServiceDisconnected", "profile : " + profile);
                if (BluetoothProfile.A2DP == profile) {
                    handler.a2dp = null;
                } else if (BluetoothProfile.HEADSET == profile) {
                    handler.headset = null;
                }
                break;
            }
            // Kind 2 never stores a proxy, so there is nothing to clear.
            case 2:
                break;
            default:
                LogUtil.logWithInt("function = onServiceDisconnected, variable = profile is ", profile, (AirohaLogger) ((SppConnector) target).logger, "AirohaSPP");
                if (profile == BluetoothProfile.A2DP) {
                    // Clearing the static field drops the A2DP proxy for every SppConnector
                    // instance, not just target.
                    SppConnector.a2dpProfile = null;
                }
                break;
        }
    }
}
