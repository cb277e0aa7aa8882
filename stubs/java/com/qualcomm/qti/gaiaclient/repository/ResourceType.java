// Stands in for the GAIA client SDK's resource types (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository;

public enum ResourceType {
    DATA,
    ERROR
}
