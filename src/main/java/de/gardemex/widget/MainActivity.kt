/*
 * Lets the user sign in to a server, obtain a per-device API token and choose how the widget
 * looks, keeping all of it in TokenStore and queuing a one-shot WidgetUpdateWorker refresh after
 * each change. Login runs on a background thread in three steps: a password login through
 * AuthClient, token creation, and FCM registration, cookie clearing and a hand-off to TwaActivity.
 * Logout revokes the stored token id, clears the session and cookies, and redraws. Worker threads
 * update views only through mainHandler, via showStatus and setBusy.
 */
package de.gardemex.widget

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import de.gardemex.widget.databinding.ActivityMainBinding
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Bound to the main looper, so the login and logout threads can hand view updates to the UI
     * thread through it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Pads the root by system bars, display cutout and keyboard combined, so content drawn
        // edge to edge stays clear of them; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val sb = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() or
                    WindowInsetsCompat.Type.displayCutout() or
                    WindowInsetsCompat.Type.ime(),
            )
            v.setPadding(sb.left, sb.top, sb.right, sb.bottom)
            insets
        }

        binding.editOrigin.setText(TokenStore.getOrigin(this))
        binding.btnLogin.setOnClickListener { doLogin() }
        binding.btnLogout.setOnClickListener { doLogout() }

        // "transparent" and "semi" pick their radio; any other stored value falls back to the
        // theme button. This runs before the listener is attached, so restoring it saves nothing
        // and queues no refresh.
        when (TokenStore.getWidgetStyle(this)) {
            "transparent" -> binding.radioStyleTransparent.isChecked = true
            "semi" -> binding.radioStyleSemi.isChecked = true
            else -> binding.radioStyleTheme.isChecked = true
        }
        // Maps the checked id back to the same three strings read above; each change is saved,
        // then one refresh is queued.
        binding.radioWidgetStyle.setOnCheckedChangeListener { _, id ->
            val value = when (id) {
                R.id.radio_style_transparent -> "transparent"
                R.id.radio_style_semi -> "semi"
                else -> "theme"
            }
            TokenStore.setWidgetStyle(this, value)
            WidgetUpdateWorker.enqueueOneShot(this)
        }

        setupOverrideSpinners()

        renderState()

        maybeRequestNotificationPermission()
    }

    /** Android 13+: runtime notification permission. Earlier versions
     *  grant it at install. */
    private fun maybeRequestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) return
        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQ_POST_NOTIFICATIONS)
    }

    private fun setupOverrideSpinners() {
        val modeValues = resources.getStringArray(R.array.widget_mode_values)
        val accentValues = resources.getStringArray(R.array.widget_accent_values)

        val curMode = TokenStore.getModeOverride(this)
        val curAccent = TokenStore.getAccentOverride(this)
        // A stored value not in the array gives indexOf -1, which coerceAtLeast turns into
        // position 0.
        val modeIdx = modeValues.indexOf(curMode).coerceAtLeast(0)
        val accIdx = accentValues.indexOf(curAccent).coerceAtLeast(0)
        // A Spinner can report its current selection to a newly set listener, so the handlers
        // compare with the stored value first. If a stored mode of "foo" maps to position 0, that
        // first callback saves modeValues[0].
        binding.spinnerWidgetMode.setSelection(modeIdx, false)
        binding.spinnerWidgetAccent.setSelection(accIdx, false)

        binding.spinnerWidgetMode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // A position outside the array falls back to "auto".
                val value = modeValues.getOrNull(position) ?: "auto"
                if (value != TokenStore.getModeOverride(this@MainActivity)) {
                    TokenStore.setModeOverride(this@MainActivity, value)
                    WidgetUpdateWorker.enqueueOneShot(this@MainActivity)
                }
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
        binding.spinnerWidgetAccent.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Same guard as the mode spinner: it writes and refreshes only when the value
                // really changed.
                val value = accentValues.getOrNull(position) ?: "auto"
                if (value != TokenStore.getAccentOverride(this@MainActivity)) {
                    TokenStore.setAccentOverride(this@MainActivity, value)
                    WidgetUpdateWorker.enqueueOneShot(this@MainActivity)
                }
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
    }

    /**
     * Whether a token is present alone decides which group shows.
     */
    private fun renderState() {
        val token = TokenStore.getToken(this)
        val loggedIn = token != null
        binding.loginGroup.visibility = if (loggedIn) View.GONE else View.VISIBLE
        binding.loggedInGroup.visibility = if (loggedIn) View.VISIBLE else View.GONE
        if (loggedIn) {
            val name = TokenStore.getDisplayName(this)
            // A blank display name gives the bare "Eingeloggt".
            binding.txtLoggedIn.text = if (name.isNotBlank()) "Eingeloggt als $name" else "Eingeloggt"
            binding.txtOriginInfo.text = "Server: ${TokenStore.getOrigin(this)}"
        }
        // Also hides any old status. In doLogout, showStatus is called inside a posted block, so
        // its own post runs after this and "Ausgeloggt." stays visible.
        binding.txtStatus.visibility = View.GONE
    }

    /**
     * Posts instead of setting the text at once, so it can be called from the login and logout
     * threads.
     */
    private fun showStatus(msg: String) {
        mainHandler.post {
            binding.txtStatus.text = msg
            binding.txtStatus.visibility = View.VISIBLE
        }
    }

    /**
     * Disables both buttons while a request runs, so a second login or logout can't start
     * alongside it.
     */
    private fun setBusy(busy: Boolean) {
        mainHandler.post {
            binding.btnLogin.isEnabled = !busy
            binding.btnLogout.isEnabled = !busy
        }
    }

    private fun doLogin() {
        val origin = binding.editOrigin.text.trim().toString().trimEnd('/')
        val email = binding.editEmail.text.trim().toString()
        val password = binding.editPassword.text.toString()

        // The password is checked only for blankness, never trimmed.
        if (origin.isBlank() || email.isBlank() || password.isBlank()) {
            showStatus("Server, E-Mail und Passwort sind Pflicht.")
            return
        }

        setBusy(true)
        showStatus("Logge ein…")

        // Network calls run off the main thread. Each failure branch re-enables the buttons and
        // returns, so later steps never run.
        thread {
            val loginRes = AuthClient.login(origin, email, password)
            when (loginRes) {
                is AuthClient.Result.Failure -> {
                    showStatus("Netzwerk-Fehler: ${loginRes.message}")
                    setBusy(false)
                    return@thread
                }
                is AuthClient.Result.HttpError -> {
                    val msg = when (loginRes.code) {
                        // Both 400 and 401 are shown as wrong credentials.
                        401, 400 -> "Login fehlgeschlagen — E-Mail oder Passwort falsch."
                        403 -> "CSRF — Server-URL prüfen."
                        else -> "Server-Fehler ${loginRes.code}."
                    }
                    showStatus(msg)
                    setBusy(false)
                    return@thread
                }
                is AuthClient.Result.Ok -> {
                    // login succeeded
                }
            }

            // 2. Create a token for this device.
            val deviceName = "App: ${Build.MANUFACTURER} ${Build.MODEL}".take(120)
            // createToken gets no credentials. The cookies from the login step are cleared only
            // after it.
            when (val tokenRes = AuthClient.createToken(origin, deviceName)) {
                is AuthClient.Result.Failure -> {
                    showStatus("Netzwerk-Fehler beim Token: ${tokenRes.message}")
                    setBusy(false)
                    return@thread
                }
                is AuthClient.Result.HttpError -> {
                    val msg = when (tokenRes.code) {
                        403 -> "Token-Limit erreicht (max 10 pro User). Im Browser einen widerrufen."
                        else -> "Token-Erzeugung fehlgeschlagen (${tokenRes.code})."
                    }
                    showStatus(msg)
                    setBusy(false)
                    return@thread
                }
                is AuthClient.Result.Ok -> {
                    // loginRes is known to be Ok here, because both other branches returned.
                    val displayName = loginRes.value.displayName
                    // Origin and session are saved only once both calls have succeeded, so a
                    // failed attempt keeps the previously stored server and session.
                    TokenStore.setOrigin(this, origin)
                    val created = tokenRes.value
                    TokenStore.setSession(this, created.token, created.id, displayName)
                    // Runs on this worker thread and can block it for up to 10 s while the FCM
                    // token is fetched.
                    registerCurrentToken(origin)
                }
            }

            // 3. Clear the session cookies.
            AuthClient.clearCookies()
            // The view is changed on the main thread, so the password field is emptied there.
            mainHandler.post {
                binding.editPassword.setText("")
            }
            // Queues a refresh so the widget picks up the new session.
            WidgetUpdateWorker.enqueueOneShot(this@MainActivity)
            mainHandler.post {
                // Logged in: go straight into the board.
                startActivity(Intent(this@MainActivity, TwaActivity::class.java))
                // Finishing removes this screen, so Back from the board doesn't land on the login
                // form.
                finish()
            }
        }
    }

    private fun doLogout() {
        val origin = TokenStore.getOrigin(this)
        val id = TokenStore.getTokenId(this)
        setBusy(true)
        showStatus("Logge aus…")
        thread {
            // An id of 0 or less means no token is stored, so there is nothing to revoke. The
            // result is ignored, so the local logout goes ahead even if the server call fails.
            if (id > 0) AuthClient.revokeToken(origin, id)
            TokenStore.clearSession(this)
            AuthClient.clearCookies()
            WidgetUpdateWorker.enqueueOneShot(this)
            mainHandler.post {
                showStatus("Ausgeloggt.")
                renderState()
                setBusy(false)
            }
        }
    }

    private fun registerCurrentToken(origin: String) {
        val token = TokenStore.getToken(this) ?: return
        // Tasks.await blocks the calling thread, and this method is called only from the login
        // thread. An exception or a timeout yields null.
        val fcmToken = try {
            Tasks.await(FirebaseMessaging.getInstance().token, 10, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }?.takeIf { it.isNotBlank() } ?: TokenStore.getFcmToken(this)
        if (fcmToken.isNullOrBlank()) return
        // Stores the token it actually sends, so a later fallback reuses it.
        TokenStore.setFcmToken(this, fcmToken)
        AuthClient.registerFcmToken(origin, token, fcmToken)
    }

    companion object {
        /**
         * Only tags the permission request made in maybeRequestNotificationPermission.
         */
        private const val REQ_POST_NOTIFICATIONS = 1001
    }
}
