/*
 * Writes booleans through a shared SharedPreferences that must be assigned before put.
 */
package app.storage

import android.content.SharedPreferences

object PreferenceStore {

    lateinit var preferences: SharedPreferences

    fun put(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

}
