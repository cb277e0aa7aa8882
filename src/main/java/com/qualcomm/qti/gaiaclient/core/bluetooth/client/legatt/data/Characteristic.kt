/*
 * Pairs a GATT service UUID with one characteristic UUID inside it.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.data

import java.util.UUID

internal data class Characteristic(val service: UUID, val characteristic: UUID)
