package de.gardemex.widget

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import androidx.browser.trusted.sharing.ShareData
import androidx.browser.trusted.sharing.ShareTarget
import androidx.core.content.IntentCompat
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit

/**
 * todo-board-Browser als Trusted Web Activity (TWA) — ohne URL-Leiste/Vollbild.
 */
class TwaActivity : AppCompatActivity() {

    private var session: CustomTabsSession? = null

    private val connection = object : CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
            client.warmup(0)
            session = client.newSession(CustomTabsCallback())
            launchTwa()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            session = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FCM-Token im Hintergrund hinterlegen — nie hier blockierend auf UI warten lassen.
        registerFcmInBackground()

        if (requestNotificationPermissionIfNeeded()) {
            // Warten auf Permission-Dialog; proceedToTwa() nach Bestätigung/Ablehnung.
            return
        }

        proceedToTwa()
    }

    /**
     * Fragt POST_NOTIFICATIONS unter Android 13+ an (sonst ist die App-Channel trotz
     * Deklaration in der Manifest-Datei stillgelegt).
     *
     * Keine Rationale-Logik — nur einmal fragen, bei Verweigerung weiter ohne Benachrichtigungen.
     */
    private fun requestNotificationPermissionIfNeeded(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false
        }
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQ_POST_NOTIFICATIONS)
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQ_POST_NOTIFICATIONS) {
            proceedToTwa()
        }
    }

    /**
     * Verbindet mit Custom-Tabs-Service und startet die TWA.
     *
     * Sharesheet-Eintrag: Intent mit ACTION_SEND/ACTION_SEND_MULTIPLE —
     * in dem Fall wird der Standardbrowser bei der Auswahl ignoriert.
     */
    private fun proceedToTwa() {
        val browserPackage =
            CustomTabsClient.getPackageName(
                this,
                listOf("com.android.chrome", "com.chrome.beta", "com.brave.browser"),
                isShareLaunch(),
            )

        if (browserPackage == null) {
            // Kein passender Browser gefunden.
            // Fallback: VIEW-Intent an beliebigen Browser.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resolveStartUrl())))
            finish()
            return
        }

        CustomTabsClient.bindCustomTabsService(this, browserPackage, connection)
    }

    private fun launchTwa() {
        val session = session ?: return
        val url = Uri.parse(resolveStartUrl())

        val colors = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(getColor(R.color.bg_app))
            .setNavigationBarColor(getColor(R.color.bg_app))
            .setSecondaryToolbarColor(getColor(R.color.bg_card))
            .build()

        try {
            val builder = TrustedWebActivityIntentBuilder(url)
                .setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK)
                .setDefaultColorSchemeParams(colors)

            // Falls die App für ACTION_SEND/ACTION_SEND_MULTIPLE gestartet wurde,
            // die ankommenden Daten als ShareData an die TWA weiterreichen.
            val shareData = retrieveShareData()
            if (shareData != null) {
                builder.setShareParams(shareTargetDef(), shareData)
            }

            val intent = builder.build(session)
            intent.launchTrustedWebActivity(this)
        } catch (e: Exception) {
            // TWA-Start fehlgeschlagen — URL im Browser öffnen.
            startActivity(Intent(Intent.ACTION_VIEW, url))
        }
        // Task ohne UI nach dem Handover beenden.
        finish()
    }

    // ─── Share: ankommende Daten an die todo-board-App weiterreichen ─────

    // Liegt diese App im Share-Modus?
    private fun isShareLaunch(): Boolean {
        val action = intent?.action
        return action == Intent.ACTION_SEND || action == Intent.ACTION_SEND_MULTIPLE
    }

    /** Extrahiert ankommende Share-Daten in ShareData. */
    private fun retrieveShareData(): ShareData? {
        val intent = intent ?: return null
        if (intent.action != Intent.ACTION_SEND &&
            intent.action != Intent.ACTION_SEND_MULTIPLE
        ) {
            return null
        }
        val uris: List<Uri>? =
            if (intent.action == Intent.ACTION_SEND) {
                IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                    ?.let { listOf(it) }
            } else {
                IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
            }
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)
        if (uris.isNullOrEmpty() && text.isNullOrBlank()) return null
        return ShareData(
            intent.getStringExtra(Intent.EXTRA_SUBJECT),
            text,
            uris,
        )
    }

    private fun shareTargetDef(): ShareTarget {
        // In todo-board registrierte share_target gibt multipart POST mit name=title/text+file aus.
        val endpoint = TokenStore.getOrigin(this) + "/share-target"
        return ShareTarget(
            endpoint,
            ShareTarget.METHOD_POST,
            ShareTarget.ENCODING_TYPE_MULTIPART,
            ShareTarget.Params(
                "title",
                "text",
                listOf(ShareTarget.FileFormField("files", listOf("*/*"))),
            ),
        )
    }

    /** Ermittelt die Start-URL; Share-Intents (ACTION_SEND etc.) landen auf /chat. */
    private fun resolveStartUrl(): String {
        val origin = TokenStore.getOrigin(this)

        if (isShareLaunch()) {
            // Share-Modus: per Hash an /chat. ENC'ed Text übergeben.
            val shared = intent?.getStringExtra(Intent.EXTRA_TEXT)
            val fragment = when {
                shared.isNullOrBlank() -> ""
                else -> "#sharedText=${Uri.encode(shared.take(2000))}"
            }
            return origin + "/chat" + fragment
        }

        val deep = intent?.data?.toString()
        if (!deep.isNullOrBlank() && isSameOrigin(deep, origin)) return deep

        val intentUrl = intent?.getStringExtra("url")
        if (!intentUrl.isNullOrBlank()) {
            val candidate = if (intentUrl.startsWith("http")) intentUrl
            else origin + intentUrl
            if (isSameOrigin(candidate, origin)) return candidate
        }

        if (intent?.getBooleanExtra("addTask", false) == true) {
            val separator = if (origin.contains("?")) "&" else "?"
            return "$origin$separator" + "addTask=1"
        }
        return origin
    }

    /** Prüft, ob die URL zu Schema, Host und Port des todo-board-Origins gehört. */
    private fun isSameOrigin(candidate: String, origin: String): Boolean {
        val target = Uri.parse(candidate)
        val base = Uri.parse(origin)
        val host = target.host ?: return false
        return target.scheme.equals(base.scheme, ignoreCase = true) &&
            host.equals(base.host, ignoreCase = true) &&
            target.port == base.port
    }

    /**
     * Registriert den FCM-Token im Hintergrund, ohne das Laden der TWA zu blockieren.
     *
     * Holt das Token per blockierendem [Tasks.await] auf einem Worker-Thread
     * (Timeout 10 s).
     */
    private fun registerFcmInBackground() {
        val accessToken = TokenStore.getToken(this) ?: return
        val origin = TokenStore.getOrigin(this)
        Thread {
            try {
                val live = Tasks.await(
                    FirebaseMessaging.getInstance().token,
                    10L,
                    TimeUnit.SECONDS,
                )
                val fcm = (live.takeIf { !it.isNullOrBlank() }
                    ?: TokenStore.getFcmToken(this))
                    ?.takeIf { it.isNotBlank() }
                    ?: return@Thread
                TokenStore.setFcmToken(this, fcm)
                AuthClient.registerFcmToken(origin, accessToken, fcm)
            } catch (_: Exception) {
                // Fire-and-forget — Fehler nicht anzeigen.
            }
        }.start()
    }

    override fun onDestroy() {
        try {
            unbindService(connection)
        } catch (e: Exception) {
            // Service war nicht gebunden.
        }
        super.onDestroy()
    }

    companion object {
        private const val REQ_POST_NOTIFICATIONS = 1002
    }
}
