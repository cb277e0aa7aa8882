package unnamed;

/**
 * Runs one of several fixed actions, chosen by opcode. The classes that receiver and payload must
 * have depend on the opcode, and a mismatch throws ClassCastException only when run() executes.
 * Opcode 10 reports an OTA session's error (the OtaManager, the OtaErrorType) to its controller;
 * the library actions of the other opcodes are in DispatchRunnableOtherRoles.java, out of the build.
 */
public final class DispatchRunnable implements Runnable {

    public final int opcode;

    public final Object receiver;

    public final Object payload;

    public DispatchRunnable(int opcode, Object receiver, Object payload) {
        this.opcode = opcode;
        this.receiver = receiver;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        Object payload = this.payload;
        Object receiver = this.receiver;
        switch (opcode) {
            case 10: {

                OtaManager manager = (OtaManager) receiver;
                OtaErrorType deviceErrorType = (OtaErrorType) payload;
                OtaErrorType r = OtaErrorType.REPORT_FROM_DEVICE;
                // A device-reported error passes the enum's own code. All other error types map to
                // fixed codes, and every report uses mode 7.
                if (deviceErrorType == r) {
                    OtaController controller = manager.listener;
                    int mode = 7;
                    int code = r.getDeviceErrorCode();
                    controller.reportError(mode, code);
                } else {
                    OtaController controller = manager.listener;
                    int mode = 7;
                    int deviceErrorCode;
                    switch (deviceErrorType) {
                        case REFUSED_BY_DEVICE:
                            deviceErrorCode = 4097;

                            break;
                        case TIMEOUT_RECEIVE_RESPONSE:
                            deviceErrorCode = 4099;

                            break;
                        case DATA_READER_ERROR:
                            deviceErrorCode = 4101;

                            break;
                        default:
                            deviceErrorCode = 4352;

                            break;
                    }

                    controller.reportError(mode, deviceErrorCode);
                }

                return;
            }
        }

    }

}
