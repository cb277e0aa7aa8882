package unnamed;

import java.util.Locale;

/**
 * What a Jieli device reports of itself in its target info: a list of entries, each a length byte
 * (counting the type byte and the value), a type byte and the value. Types read here: 2 classic
 * address (6 bytes), 8 OTA settings, 9 OTA state, 17 BLE link (connected byte, 6-byte address),
 * 19 expand mode. Unknown types are skipped; a short entry leaves its fields as they were.
 */
public final class DeviceInfo {
    public static final int TYPE_EDR = 2;
    public static final int TYPE_OTA_SETTINGS = 8;
    public static final int TYPE_OTA_STATE = 9;
    public static final int TYPE_BLE = 17;
    public static final int TYPE_EXPAND = 19;

    public final OtaSettings otaSettings = new OtaSettings();
    public final DeviceConfig deviceConfig = new DeviceConfig();
    public final AddressInfo bleInfo = new AddressInfo();
    public final AddressInfo edrInfo = new AddressInfo();
    /** The device runs its upgrade loader (mandatory upgrade): OTA state 1. */
    public boolean isOTAActive;

    /** OTA settings: bytes [double backup == 1][need boot loader == 1][single-backup way][bit 0: reuse space]. */
    public static final class OtaSettings {
        public boolean supportDoubleBackup;
        public boolean needBootLoader;
        public int singleBackupOtaWay;
        public boolean supportReuseSpace;
    }

    public static final class DeviceConfig {
        public int expandMode;
    }

    public static final class AddressInfo {
        public String address;
    }

    public static DeviceInfo parse(byte[] data) {
        DeviceInfo info = new DeviceInfo();
        int offset = 0;
        while (data != null && offset < data.length) {
            int length = data[offset] & 0xFF;
            if (length < 1 || offset + 1 + length > data.length) {
                break;
            }
            int type = data[offset + 1] & 0xFF;
            int value = offset + 2;
            int valueLength = length - 1;
            switch (type) {
                case TYPE_EDR:
                    if (valueLength >= 6) info.edrInfo.address = macOf(data, value);
                    break;
                case TYPE_BLE:
                    if (valueLength >= 7) info.bleInfo.address = macOf(data, value + 1);
                    break;
                case TYPE_OTA_SETTINGS:
                    if (valueLength >= 1) info.otaSettings.supportDoubleBackup = data[value] == 1;
                    if (valueLength >= 2) info.otaSettings.needBootLoader = data[value + 1] == 1;
                    if (valueLength >= 3) info.otaSettings.singleBackupOtaWay = data[value + 2] & 0xFF;
                    if (valueLength >= 4) info.otaSettings.supportReuseSpace = (data[value + 3] & 1) != 0;
                    break;
                case TYPE_OTA_STATE:
                    if (valueLength >= 1) info.isOTAActive = data[value] == 1;
                    break;
                case TYPE_EXPAND:
                    if (valueLength >= 1) info.deviceConfig.expandMode = data[value] & 0xFF;
                    break;
                default:
                    break;
            }
            offset += 1 + length;
        }
        return info;
    }

    private static String macOf(byte[] data, int offset) {
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            mac.append(i == 0 ? "" : ":").append(String.format(Locale.ROOT, "%02X", data[offset + i] & 0xFF));
        }
        return mac.toString();
    }
}
