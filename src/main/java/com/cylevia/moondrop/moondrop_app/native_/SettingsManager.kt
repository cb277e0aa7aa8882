/*
 * Stores boolean app settings in one private SharedPreferences file named "app_settings".
 * PlatformDiagnostics reads the floating-window flag through this class.
 */
package com.cylevia.moondrop.moondrop_app.native_

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * 应用设置管理器
 * 使用SharedPreferences持久化存储设置
 */
class SettingsManager(
    context: Context
) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(
            PREFS_NAME,
            Context.MODE_PRIVATE
        )


    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean =
        preferences.getBoolean(key, defaultValue)

    fun setBoolean(key: String, value: Boolean) {
        // The core-ktx edit block uses apply by default, so the write reaches disk asynchronously.
        preferences.edit {
            putBoolean(key, value)
        }
    }

    companion object {
        private const val PREFS_NAME = "app_settings"
    }
}
