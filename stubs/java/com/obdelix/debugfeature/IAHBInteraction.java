/*
 * Stands in for the vendor USB SDK's debug interface for a device's bus registers; nothing in the
 * app calls a member of it.
 */
package com.obdelix.debugfeature;

public interface IAHBInteraction {
}
