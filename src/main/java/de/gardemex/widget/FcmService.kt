package de.gardemex.widget

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Push-Empfang: meldet neue FCM-Tokens beim Board an und zeigt Chat- und
 * Board-Benachrichtigungen. Titel und Text holt es per Preview vom Board.
 * Firebase ruft beide Callbacks auf einem Hintergrund-Thread auf.
 */
class FcmService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        TokenStore.setFcmToken(this, token)
        // Without a widget token there is no device on the board to register it for yet; the
        // next login registers the stored token.
        val widgetToken = TokenStore.getToken(this) ?: return
        AuthClient.registerFcmToken(TokenStore.getOrigin(this), widgetToken, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val widgetToken = TokenStore.getToken(this) ?: return
        val origin = TokenStore.getOrigin(this)
        val data = message.data
        val threadId = data["threadId"]
        val messageId = data["messageId"]
        val isChat = threadId != null && messageId != null

        val preview = if (isChat) {
            AuthClient.fetchChatPreview(origin, widgetToken, threadId!!, messageId!!)
        } else {
            AuthClient.fetchNotifPreview(origin, widgetToken, data["notifId"], data["refType"], data["refId"])
        }
        // A failed preview falls back to the message's own texts, from its notification or data.
        val (title, body) = (preview as? AuthClient.Result.Ok)?.value ?: Pair(
            message.notification?.title ?: data["title"] ?: "",
            message.notification?.body ?: data["body"] ?: "",
        )
        if (title.isBlank() && body.isBlank()) return

        show(title, body, data["url"], if (isChat) R.drawable.ic_stat_notify else R.drawable.ic_stat_todo)
        if (isChat) AuthClient.reportChatDelivered(origin, widgetToken, threadId!!)
    }

    private fun show(title: String, body: String, url: String?, icon: Int) {
        val id = System.currentTimeMillis().toInt()
        // Tap öffnet die TWA, bei "url" direkt an dieser Stelle des Boards.
        val open = Intent(this, TwaActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (url != null) open.putExtra("url", url)
        // The id as request code keeps each notification's url apart.
        val pending = PendingIntent.getActivity(
            this,
            id,
            open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        getSystemService(NotificationManager::class.java)?.notify(id, notification)
    }

    companion object {
        const val CHANNEL_ID = "todo_board"

        /** Legt den Channel an, in dem alle Benachrichtigungen der App landen. */
        fun ensureChannel(context: Context) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }
}
