/*
 * Checks what the application sets up at start and how placed widgets keep the periodic work and
 * the midnight alarm alive. The start must create the notification channel and arm one alarm at
 * 00:00:05 of the coming night. The periodic work, unique under WORK_NAME, stays enqueued while a
 * widget of either provider remains, and it is cancelled once the last one is removed.
 */
package de.gardemex.widget

import android.app.AlarmManager
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TodoBoardAppTest : AppTest() {

    private val alarms by lazy { shadowOf(app.getSystemService(AlarmManager::class.java)!!) }

    private fun periodicWork() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(TodayWidgetProvider.WORK_NAME).get().single()

    /** Android's part when the user removes the last widget of a provider. */
    private fun removeWidget(id: Int) {
        // The provider is looked up before the widget leaves Robolectric's private widgetInfos
        // map, because the lookup needs the id. The provider then gets the broadcast that Android
        // sends when a provider's last widget goes.
        val provider = shadowOf(widgets).getAppWidgetProviderFor(id)
        ReflectionHelpers.getField<MutableMap<Int, Any>>(shadowOf(widgets), "widgetInfos").remove(id)
        provider.onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
    }

    @Test
    fun startCreatesChannelAndArmsMidnightAlarm() {
        assertEquals(TodoBoardApp::class.java, app.javaClass)
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(FcmService.CHANNEL_ID))
        val alarm = alarms.scheduledAlarms.single()
        val next = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(listOf(0, 0, 5), listOf(next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE), next.get(Calendar.SECOND)))
        // The alarm lies in the future and at most one day plus 5 s ahead. For example, at
        // 23:59:59 it is 6 s away.
        assertTrue(alarm.triggerAtMs - System.currentTimeMillis() in 1..TimeUnit.DAYS.toMillis(1) + 5_000)
    }

    @Test
    fun widgetsKeepPeriodicWorkAndMidnightAlarmUntilTheLastIsRemoved() {
        // Robolectric's nextScheduledAlarm removes the alarm it returns, so the alarm armed at
        // start is gone and the single() below sees only the alarm the widgets arm.
        alarms.nextScheduledAlarm
        logIn()
        val today = placeWidget(TodayWidgetProvider::class.java)
        val assigned = placeWidget(AssignedWidgetProvider::class.java)
        assertEquals(WorkInfo.State.ENQUEUED, periodicWork().state)
        assertEquals(TimeUnit.MINUTES.toMillis(30), periodicWork().periodicityInfo!!.repeatIntervalMillis)
        val midnight = alarms.scheduledAlarms.single()

        // At midnight the receiver refreshes the widgets and arms the next night.
        board.tasks.forEach { it.put("done", true) }
        alarms.fireAlarm(midnight)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Alles erledigt 🎉", widgetText(today, R.id.widget_tasks))
        // The receiver re-arms for the next midnight. The clock is still before the fired time, so
        // the new alarm has the same trigger time, and single() shows no second alarm was added.
        assertEquals(midnight.triggerAtMs, alarms.scheduledAlarms.single().triggerAtMs)

        removeWidget(today)
        // The Assigned widget still remains, so removing the Today widget alone leaves the work
        // running.
        assertEquals(WorkInfo.State.ENQUEUED, periodicWork().state)
        removeWidget(assigned)
        assertEquals(WorkInfo.State.CANCELLED, periodicWork().state)
    }
}
