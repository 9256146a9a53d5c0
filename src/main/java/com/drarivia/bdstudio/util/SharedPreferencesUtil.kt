/*
 * Thin wrappers over private SharedPreferences files that read and write string and boolean values
 * by file name and key. They swallow exceptions and fall back to defaults. The operator get and
 * set allow indexed syntax such as SharedPreferencesUtil[context, file, key].
 */
package com.drarivia.bdstudio.util

import android.content.Context

object SharedPreferencesUtil {
    const val USER_INFO = "userInfo"
    const val LOGIN_INFO = "loginInfo"
    const val LOCAL = "local"
    const val CONFIG_FILE = "Config_file"
    operator fun get(
        context: Context,
        configname: String,
        name: String
    ): String? {
        try {
            val sp = context.getSharedPreferences(
                configname, Context.MODE_PRIVATE
            )
            // A missing key and any exception both yield an empty string, so callers cannot tell
            // them apart.
            return sp.getString(name, "")
        } catch (e: Exception) {
        }
        return ""
    }

    fun clearData(
        context: Context, configname: String
    ) {
        val settings = context
            .getSharedPreferences(configname, Context.MODE_PRIVATE)
        if (settings != null) {
            val editor = settings.edit()
            editor.clear()
            // commit writes synchronously, so the file is already cleared when this returns.
            editor.commit()
        }
    }

    operator fun set(
        context: Context,
        configname: String,
        name: String,
        data: String?
    ) {
        try {
            val sp = context.getSharedPreferences(
                configname, Context.MODE_PRIVATE
            )
            // A null value is stored as an empty string, and apply writes asynchronously.
            sp.edit().putString(name, data ?: "").apply()
        } catch (e: Exception) {
        }
    }

    fun getBoolean(
        context: Context,
        configname: String,
        name: String,
        value: Boolean
    ): Boolean {
        try {
            val sp = context.getSharedPreferences(
                configname, Context.MODE_PRIVATE
            )
            // The caller's default covers a missing key, but an exception returns false regardless
            // of it.
            return sp.getBoolean(name, value)
        } catch (e: Exception) {
        }
        return false
    }

    fun setBoolean(
        context: Context,
        configname: String,
        name: String,
        data: Boolean
    ) {
        try {
            val sp = context.getSharedPreferences(
                configname, Context.MODE_PRIVATE
            )
            sp.edit().putBoolean(name, data).commit()
        } catch (e: Exception) {
        }
    }
}
