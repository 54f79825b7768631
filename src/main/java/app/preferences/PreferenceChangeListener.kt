/*
 * Stores each changed value under a fixed key as a Boolean and always accepts the change.
 */
package app.preferences

import android.preference.Preference
import app.storage.PreferenceStore

class PreferenceChangeListener(private val key: String) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        PreferenceStore.put(key, newValue as Boolean)
        return true
    }

}
