// Stands in for the GAIA client SDK's result statuses (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository;

public enum ResultStatus {
    SUCCESS,
    FAIL,
    IN_PROGRESS
}
