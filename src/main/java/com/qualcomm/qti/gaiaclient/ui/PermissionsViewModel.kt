/*
 * Keeps one observable permission state and one requested flag for each permission category,
 * creating each on its first lookup so that every caller for a category shares the same instance.
 */
package com.qualcomm.qti.gaiaclient.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

// Holds a permission state and a "requested" flag for each permission category.
class PermissionsViewModel(application: Application) : AndroidViewModel(application) {
    private val states: MutableMap<Permissions.PermissionCategory, StickyLiveData<PermissionState>> = LinkedHashMap()
    private val requested: MutableMap<Permissions.PermissionCategory, AtomicBoolean> = LinkedHashMap()

    fun getStateLiveData(category: Permissions.PermissionCategory): LiveData<PermissionState> =
        states.getOrPut(category) { StickyLiveData() }

    /**
     * Callers change the returned flag in place; it starts false and later calls return that same
     * object.
     */
    fun getRequestedFlag(category: Permissions.PermissionCategory): AtomicBoolean =
        requested.getOrPut(category) { AtomicBoolean(false) }

    /**
     * The cast holds because getStateLiveData only ever stores StickyLiveData instances.
     */
    fun postState(category: Permissions.PermissionCategory, state: PermissionState) {
        (getStateLiveData(category) as StickyLiveData<PermissionState>).value = state
    }
}
