package com.qualcomm.qti.gaiaclient.repository.deviceinfo;

/**
 * Holds the result and serial of one update action, both starting at 0. The fields are boxed
 * Integers, so the setters accept null and the getters then return it.
 */
public class ActionsUpdateResult {

    /**
     * Result of an update action operation.
     */
    private Integer result;

    /**
     * Serial identifying the operation.
     */
    private Integer serial;

    /**
     * Construct an ActionsUpdateResult object with default values.
     */
    public ActionsUpdateResult() {
        this.result = 0;
        this.serial = 0;
    }

    /**
     * Return the result of an update action.
     */
    public Integer getResult() {
        return this.result;
    }

    /**
     * Return the serial identifying the operation.
     */
    public Integer getSerial() {
        return this.serial;
    }

    /**
     * Defines the result of an update action.
     * @param result The result of an update action.
     */
    public void setResult(Integer result) {
        this.result = result;
    }

    /**
     * Defines the serial identifying the operation.
     * @param serial The serial identifying the operation.
     */
    public void setSerial(Integer serial) {
        this.serial = serial;
    }
}
