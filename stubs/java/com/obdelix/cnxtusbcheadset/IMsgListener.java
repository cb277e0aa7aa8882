/*
 * Stands in for the vendor USB SDK's message listener; nothing in the app calls a member of it.
 */
package com.obdelix.cnxtusbcheadset;

public interface IMsgListener {
}
