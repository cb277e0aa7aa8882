/*
 * Stands in for the vendor USB SDK's debug interface for sending commands to a device; nothing in
 * the app calls a member of it.
 */
package com.obdelix.debugfeature;

public interface ICmdSender {
}
