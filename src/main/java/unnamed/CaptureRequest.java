/*
 * Value object for a capture request: a list of capture configs, a capture mode, a flash type and
 * an outcome. equals and hashCode cover all four fields.
 */
package unnamed;

import java.util.ArrayList;

public final class CaptureRequest {
    public final ArrayList captureConfigs;

    public final int captureMode;
    public final int flashType;
    public final CaptureOutcome result;

    public CaptureRequest(ArrayList captureConfigs, int captureMode, int flashType,
                          CaptureOutcome result) {
        this.captureConfigs = captureConfigs;
        this.captureMode = captureMode;
        this.flashType = flashType;
        this.result = result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CaptureRequest)) {
            return false;
        }
        CaptureRequest captureRequest = (CaptureRequest) other;
        // Configs are compared element by element through list equals, but the outcome is compared
        // by reference.
        return this.captureConfigs.equals(captureRequest.captureConfigs) && this.captureMode == captureRequest.captureMode && this.flashType == captureRequest.flashType && this.result == captureRequest.result;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31; a null captureConfigs or
        // result throws NullPointerException here.
        int h = this.captureConfigs.hashCode() * 31;
        h = HashUtil.mix(this.captureMode, h, 31);
        h = HashUtil.mix(this.flashType, h, 31);
        return this.result.hashCode() + h;
    }

    @Override
    public final String toString() {
        return "CaptureRequest(captureConfigs=" + captureConfigs + ", captureMode=" + captureMode + ", flashType=" + flashType + ", result=" + result + ")";
    }
}
