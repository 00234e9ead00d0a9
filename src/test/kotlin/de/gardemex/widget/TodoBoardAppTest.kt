package de.gardemex.widget

import android.app.AlarmManager
import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TodoBoardAppTest : AppTest() {

    @Test
    fun startCreatesChannelAndArmsMidnightAlarm() {
        assertEquals(TodoBoardApp::class.java, app.javaClass)
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(FcmService.CHANNEL_ID))
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        val next = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(listOf(0, 0, 5), listOf(next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE), next.get(Calendar.SECOND)))
        assert(alarm.triggerAtMs - System.currentTimeMillis() in 1..86_400_000L)
    }
}
