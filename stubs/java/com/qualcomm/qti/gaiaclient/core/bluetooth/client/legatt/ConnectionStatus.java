// Stands in for the GAIA client SDK's GATT connection statuses (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt;

/** The statuses a GATT link reports when it ends, with the Bluetooth HCI values Android gives. */
public abstract class ConnectionStatus extends GattStatus {
    private final String details;

    private ConnectionStatus(int value, String details) {
        super(value);
        this.details = details;
    }

    @Override
    public String getDetails() {
        return details;
    }

    @Override
    public String getPrefix() {
        return "ConnectionStatus";
    }

    public static final class CONN_NONE extends ConnectionStatus {
        public static final CONN_NONE INSTANCE = new CONN_NONE();

        private CONN_NONE() {
            super(0x00, "No failure.");
        }
    }

    public static final class CONN_L2C_FAILURE extends ConnectionStatus {
        public static final CONN_L2C_FAILURE INSTANCE = new CONN_L2C_FAILURE();

        private CONN_L2C_FAILURE() {
            super(0x01, "The L2CAP link failed.");
        }
    }

    public static final class CONN_TIMEOUT extends ConnectionStatus {
        public static final CONN_TIMEOUT INSTANCE = new CONN_TIMEOUT();

        private CONN_TIMEOUT() {
            super(0x08, "The link supervision timed out.");
        }
    }

    public static final class CONN_TERMINATE_PEER_USER extends ConnectionStatus {
        public static final CONN_TERMINATE_PEER_USER INSTANCE = new CONN_TERMINATE_PEER_USER();

        private CONN_TERMINATE_PEER_USER() {
            super(0x13, "The remote device ended the link.");
        }
    }

    public static final class CONN_TERMINATED_POWER_OFF extends ConnectionStatus {
        public static final CONN_TERMINATED_POWER_OFF INSTANCE = new CONN_TERMINATED_POWER_OFF();

        private CONN_TERMINATED_POWER_OFF() {
            super(0x15, "The remote device ended the link as it powered off.");
        }
    }

    public static final class CONN_TERMINATE_LOCAL_HOST extends ConnectionStatus {
        public static final CONN_TERMINATE_LOCAL_HOST INSTANCE = new CONN_TERMINATE_LOCAL_HOST();

        private CONN_TERMINATE_LOCAL_HOST() {
            super(0x16, "This device ended the link.");
        }
    }

    public static final class CONN_LMP_TIMEOUT extends ConnectionStatus {
        public static final CONN_LMP_TIMEOUT INSTANCE = new CONN_LMP_TIMEOUT();

        private CONN_LMP_TIMEOUT() {
            super(0x22, "The link manager did not answer in time.");
        }
    }

    public static final class CONN_FAILED_ESTABLISHMENT extends ConnectionStatus {
        public static final CONN_FAILED_ESTABLISHMENT INSTANCE = new CONN_FAILED_ESTABLISHMENT();

        private CONN_FAILED_ESTABLISHMENT() {
            super(0x3E, "The link could not be established.");
        }
    }
}
