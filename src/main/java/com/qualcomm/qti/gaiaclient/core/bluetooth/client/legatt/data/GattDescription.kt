package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.data

import java.util.UUID

/**
 * Data class representing GAIA GATT Service description.
 */
internal data class GattDescription(
    val pairingInduction: Characteristic,
    val notifications: Set<Notification>
) {

    /**
     * Retrieves notification data for given service and characteristic UUIDs.
     * @param service UUID of Service
     * @param characteristic UUID of Characteristic
     */
    fun getNotification(service: UUID, characteristic: UUID): Notification? =
        notifications.find { it.service == service && it.characteristic == characteristic }

}
