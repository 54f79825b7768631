package app

import android.os.Looper
import android.preference.CheckBoxPreference
import app.async.AsyncCoroutineTask
import app.preferences.PreferenceChangeListener
import app.storage.PreferenceStore
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JobsTest {

    open class Doubler : AsyncCoroutineTask() {
        val calls = mutableListOf<String>()
        private val onMain get() = Looper.myLooper() == Looper.getMainLooper()
        override suspend fun executeTask(arg: Any?): Any? = (arg as Int) * 2
        override suspend fun onPrepare() { calls += "prepare $onMain" }
        override suspend fun onResultReceived(result: Any?) { calls += "result $result $onMain" }
        suspend fun run(arg: Any?) = executeWithResult(arg) to calls.toList()
    }

    private fun idleUntil(done: () -> Boolean) {
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun executeCallsHooksOnMainAndFinishes() {
        val task = Doubler()
        task.execute(21)
        idleUntil { task.state == "finished" }
        assertEquals(listOf("prepare true", "result 42 true"), task.calls)

        val quiet = Doubler().apply { finishEnabled = false }
        quiet.execute(1)
        idleUntil { quiet.state == "finished" }
        assertEquals(listOf("prepare true"), quiet.calls)
    }

    @Test
    fun executeWithResultReturnsAfterResultReceived() {
        val run = CoroutineScope(Dispatchers.Default).async { Doubler().run(5) }
        idleUntil { run.isCompleted }
        assertEquals(10 to listOf("prepare true", "result 10 true"), run.getCompleted())
    }

    @Test
    fun preferenceChangeStoresBooleansOnly() {
        val context = RuntimeEnvironment.getApplication()
        val preferences = context.getSharedPreferences("settings", 0)
        PreferenceStore.preferences = preferences
        val box = CheckBoxPreference(context)
        box.onPreferenceChangeListener = PreferenceChangeListener("sound")
        box.performClick(null)
        assertTrue(preferences.getBoolean("sound", false))

        assertThrows(ClassCastException::class.java) { PreferenceChangeListener("other").onPreferenceChange(box, "on") }
        assertFalse(preferences.contains("other"))
    }

}
