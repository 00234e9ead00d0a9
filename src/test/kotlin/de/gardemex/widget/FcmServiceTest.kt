/*
 * Tests the push service against the board server. Each test starts logged in with notifications
 * allowed, and each feeds a data message or a new token straight into the service. The test then
 * checks the posted notification and what the board recorded. push reads back the single posted
 * notification, so each test pushes once.
 */
package de.gardemex.widget

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FcmServiceTest : AppTest() {

    /**
     * The service is created lazily on its first use inside a test body, which comes after the
     * base set-up and the login below.
     */
    private val service by lazy { Robolectric.setupService(FcmService::class.java) }

    @Before
    fun loggedInWithNotifications() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        logIn()
    }

    /** Delivers a data message as Firebase does. */
    private fun push(vararg data: Pair<String, String>): Notification? {
        service.onMessageReceived(RemoteMessage.Builder("board@fcm.googleapis.com").setData(mapOf(*data)).build())
        // singleOrNull gives null both when nothing was posted and when more than one notification
        // was posted, so the !! at each call site fails the test in either case.
        return shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications.singleOrNull()
    }

    private val Notification.texts get() =
        listOf(extras.getString(Notification.EXTRA_TITLE), extras.getCharSequence(Notification.EXTRA_TEXT).toString())

    @Test
    fun chatMessageShowsServerPreviewOpensThreadAndIsReportedDelivered() {
        val shown = push("threadId" to "42", "messageId" to "7", "url" to "/chat/42")!!

        assertEquals(listOf("Ben", "Kommst du heute zum Treffen?"), shown.texts)
        assertEquals(FcmService.CHANNEL_ID, shown.channelId)
        assertEquals(R.drawable.ic_stat_notify, shown.smallIcon.resId)
        // The board marks every message of the user's thread as delivered, so this shows the
        // service's delivery report reached it.
        assertTrue(board.chat.all { it.getBoolean("delivered") })
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(TwaActivity::class.java.name, tap.component?.className)
        assertEquals("/chat/42", tap.getStringExtra("url"))
    }

    @Test
    fun boardNotificationByReferenceShowsServerText() {
        val shown = push("refType" to "task", "refId" to "5")!!
        assertEquals(listOf("Neue Aufgabe", "Ben hat dir „Angebot prüfen“ zugeteilt"), shown.texts)
        assertEquals(R.drawable.ic_stat_todo, shown.smallIcon.resId)
    }

    @Test
    fun failedPreviewFallsBackToTheMessagesOwnText() {
        // No notification matches this id, so the board answers 404 and the service uses the title
        // and body carried in the message's data.
        val shown = push("notifId" to "404", "title" to "Erinnerung", "body" to "Bitte ins Board schauen")!!
        assertEquals(listOf("Erinnerung", "Bitte ins Board schauen"), shown.texts)
    }

    @Test
    fun newTokenIsRegisteredWithTheBoard() {
        service.onNewToken("fcm-neu")
        assertEquals("fcm-neu", TokenStore.getFcmToken(app))
        // The login in the set-up stored a widget token, so onNewToken goes on to register the FCM
        // token on the board's only device.
        assertEquals("fcm-neu", board.tokens.single().getString("fcmToken"))
        // A new token only registers the device; it reports no chat delivery.
        assertFalse(board.chat.any { it.getBoolean("delivered") })
    }
}
