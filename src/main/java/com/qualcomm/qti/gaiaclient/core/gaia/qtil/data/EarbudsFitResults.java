package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

public class EarbudsFitResults {

    private final FitResult leftStatus;
    private final FitResult rightStatus;

    /**
     * Byte 0 is the left result and byte 1 the right. A value with no FitResult, such as 0, is
     * stored as null.
     */
    public EarbudsFitResults(byte[] data) {
        leftStatus = FitResult.valueOf(BytesUtils.getUINT8(data, 0));
        rightStatus = FitResult.valueOf(BytesUtils.getUINT8(data, 1));
    }

    public EarbudsFitResults(FitResult leftStatus, FitResult rightStatus) {
        this.leftStatus = leftStatus;
        this.rightStatus = rightStatus;
    }

    /**
     * Get the {@link FitResult} for one element of the {@link EarbudPosition}.
     *
     * @param position The position of the element.
     * @return The {@link FitResult} of this element.
     */
    public FitResult getFitStatus(EarbudPosition position) {
        // A null position throws NullPointerException from the switch. The default branch is
        // reached by no current constant.
        switch (position) {
            case LEFT:
                return leftStatus;
            case RIGHT:
                return rightStatus;
            default:
                throw new RuntimeException(null, null);
        }
    }
}
