package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.data

import java.util.UUID
import unnamed.UsbContext

/**
 * Data class representing GAIA GATT Service Notification
 * Represents a single service and characteristic within it that support notifications from Bluetooth peer
 * @param service UUID of a Bluetooth GATT Service
 * @param characteristic UUID of a Bluetooth GATT Characteristic
 * @param mandatory Indicates if this Notification is mandatory
 * @param notify Notification type to enable
 */
internal data class Notification(
    val service: UUID,
    val characteristic: UUID,
    val mandatory: Boolean = true,
    val notify: UsbContext
)
