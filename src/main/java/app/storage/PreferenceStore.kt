package app.storage

import android.content.SharedPreferences

object PreferenceStore {

    // Handed in by the app before any value is stored.
    lateinit var preferences: SharedPreferences

    fun put(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

}
