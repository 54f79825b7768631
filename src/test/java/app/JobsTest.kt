/*
 * Robolectric tests for AsyncCoroutineTask, CancelCoroutine and PreferenceChangeListener, checking
 * hook order, which thread the hooks run on, cancellation and stored values. The main looper only
 * advances when a test drains it with idle, so work started on Dispatchers.Default is waited on by
 * polling.
 */
package app

import android.os.Looper
import android.preference.CheckBoxPreference
import app.async.AsyncCoroutineTask
import app.async.CancelCoroutine
import app.preferences.PreferenceChangeListener
import app.storage.PreferenceStore
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JobsTest {

    /**
     * Doubles an Int and records each hook together with whether it ran on the main looper.
     */
    open class Doubler : AsyncCoroutineTask() {
        val calls = mutableListOf<String>()
        private val onMain get() = Looper.myLooper() == Looper.getMainLooper()
        override suspend fun executeTask(arg: Any?): Any? = (arg as Int) * 2
        override suspend fun onPrepare() { calls += "prepare $onMain" }
        override suspend fun onResultReceived(result: Any?) { calls += "result $result $onMain" }
        suspend fun run(arg: Any?) = executeWithResult(arg) to calls.toList()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun idleUntil(done: () -> Boolean) {
        // Each pass drains queued main-looper work, then sleeps 5 ms so background threads can
        // progress; it never returns if done stays false.
        while (!done()) idle().also { Thread.sleep(5) }
    }

    @Test
    fun executeCallsHooksOnMainAndFinishes() {
        val task = Doubler().apply { execute(21) }
        idleUntil { task.state == "finished" }
        assertEquals(listOf("prepare true", "result 42 true"), task.calls)

        // With finishEnabled off, the result hook is expected to be skipped.
        val quiet = Doubler().apply { finishEnabled = false; execute(1) }
        idleUntil { quiet.state == "finished" }
        assertEquals(listOf("prepare true"), quiet.calls)
    }

    @Test
    fun executeWithResultReturnsAfterResultReceived() {
        // Runs off the main thread because the hooks need the main looper, which only this thread
        // drains.
        val run = CoroutineScope(Dispatchers.Default).async { Doubler().run(5) }
        idleUntil { run.isCompleted }
        assertEquals(10 to listOf("prepare true", "result 10 true"), run.getCompleted())
    }

    @Test
    fun cancelStopsTheRunningTask() {
        val task = object : Doubler() {
            override suspend fun executeTask(arg: Any?): Any? = delay(200).also { calls += "after" }
        }.apply { execute(1) }
        idleUntil { task.executeJob != null }
        val cancel = CoroutineScope(Dispatchers.Default).launch { CancelCoroutine(task)() }
        idleUntil { cancel.isCompleted }
        // Waits past the 200 ms delay so that a late "after" entry would show up.
        Thread.sleep(300)
        idle()
        assertEquals("cancelled" to listOf("prepare true"), task.state to task.calls)
    }

    @Test
    fun preferenceChangeStoresBooleansOnly() {
        val context = RuntimeEnvironment.getApplication()
        val preferences = context.getSharedPreferences("settings", 0)
        PreferenceStore.preferences = preferences
        val box = CheckBoxPreference(context).apply { onPreferenceChangeListener = PreferenceChangeListener("sound") }
        box.performClick(null)
        assertTrue(preferences.getBoolean("sound", false))

        // A String value causes a ClassCastException and nothing is stored.
        assertThrows(ClassCastException::class.java) { PreferenceChangeListener("other").onPreferenceChange(box, "on") }
        assertFalse(preferences.contains("other"))
    }

}
