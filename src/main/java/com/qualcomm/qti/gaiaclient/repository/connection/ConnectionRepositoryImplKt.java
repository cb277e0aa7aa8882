/*
 * Holds only one private constant string and has no other members.
 */
package com.qualcomm.qti.gaiaclient.repository.connection;

public final class ConnectionRepositoryImplKt {
    private static final String TAG = "ConnectionRepository";
}
