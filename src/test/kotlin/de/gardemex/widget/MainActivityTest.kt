/*
 * Drives the settings screen against the board server. It covers login through the form, the
 * status text for each kind of failure, logout, and the controls for the widget's look. The
 * activity is built lazily on first access. A test can therefore store settings, place widgets or
 * log in first, and the activity reads that state when it is created. logInWith returns the status
 * line once an attempt has ended, and that line is how the error cases are told apart.
 */
package de.gardemex.widget

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    private fun visible(id: Int) = activity.findViewById<View>(id)!!.visibility == View.VISIBLE

    /** Fills in the login form, taps the button and returns the status line once the attempt ends. */
    private fun logInWith(origin: String, email: String, password: String): String {
        activity.findViewById<EditText>(R.id.edit_origin)!!.setText(origin)
        activity.findViewById<EditText>(R.id.edit_email)!!.setText(email)
        activity.findViewById<EditText>(R.id.edit_password)!!.setText(password)
        activity.findViewById<Button>(R.id.btn_login)!!.performClick()
        // Success finishes the activity. A failed attempt counts as over only when the button is
        // enabled again and the status no longer shows the in-progress text; both must hold
        // together.
        waitUntil {
            activity.isFinishing ||
                (activity.findViewById<Button>(R.id.btn_login)!!.isEnabled && text(R.id.txt_status) != "Logge ein…")
        }
        return text(R.id.txt_status)
    }

    @Test
    fun logInStoresSessionRegistersFcmTokenRefreshesWidgetsAndOpensBoard() {
        // The FCM token is stored before login, so the check below shows that login registers it
        // with the new device.
        TokenStore.setFcmToken(app, "fcm-geraet-1")
        // The widget is placed before login, so its task list shows that the login refreshes
        // widgets.
        val widget = placeWidget(TodayWidgetProvider::class.java)

        logInWith(board.origin, EMAIL, PASSWORD)

        // single asserts that the login created exactly one device token on the board.
        val device = board.tokens.single()
        assertEquals(device.getString("token"), TokenStore.getToken(app))
        assertEquals(device.getInt("id"), TokenStore.getTokenId(app))
        assertEquals("Anna", TokenStore.getDisplayName(app))
        assertEquals("fcm-geraet-1", device.getString("fcmToken"))
        assertEquals("Einkaufen\nZahnarzt anrufen\nRechnung bezahlen", widgetText(widget, R.id.widget_tasks))
        assertTrue(activity.isFinishing)
        // On success the activity finishes and hands on to TwaActivity.
        assertEquals(TwaActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun logInErrorsAreToldApart() {
        // The same activity is reused for every attempt, and each failure leaves its own status
        // text.
        assertEquals("Server, E-Mail und Passwort sind Pflicht.", logInWith(board.origin, EMAIL, ""))
        assertEquals("Login fehlgeschlagen — E-Mail oder Passwort falsch.", logInWith(board.origin, EMAIL, "falsch"))
        // The board answers 403 to a page whose origin is not its own.
        assertEquals("CSRF — Server-URL prüfen.", logInWith(board.origin.replace("127.0.0.1", "localhost"), EMAIL, PASSWORD))
        // Ten extra tokens for userId 1 reach the board's limit of MAX_TOKENS = 10, so createToken
        // answers 403 even though the credentials are right.
        repeat(10) { board.tokens += JSONObject().put("id", 100 + it).put("token", "alt-$it").put("userId", 1) }
        assertEquals(
            "Token-Limit erreicht (max 10 pro User). Im Browser einen widerrufen.",
            logInWith(board.origin, EMAIL, PASSWORD),
        )
        // With the server stopped, the request fails at the network level instead of getting an
        // HTTP status.
        board.close()
        assertTrue(logInWith(board.origin, EMAIL, PASSWORD).startsWith("Netzwerk-Fehler: "))
        assertNull(TokenStore.getToken(app))
        // None of the failed attempts added a token: only the ten inserted above remain.
        assertEquals(10, board.tokens.size)
    }

    @Test
    fun logOutRevokesTokenClearsSessionAndShowsLoginForm() {
        // Logging in before the activity is first touched makes it start in the logged-in state.
        logIn()
        assertEquals("Eingeloggt als Anna", text(R.id.txt_logged_in))
        assertTrue(visible(R.id.logged_in_group) && !visible(R.id.login_group))

        activity.findViewById<Button>(R.id.btn_logout)!!.performClick()
        waitUntil { text(R.id.txt_status) == "Ausgeloggt." }

        // Logout revoked the device token on the board, leaving the board's token list empty.
        assertTrue(board.tokens.isEmpty())
        assertNull(TokenStore.getToken(app))
        assertTrue(visible(R.id.login_group) && !visible(R.id.logged_in_group))
    }

    @Test
    fun widgetLookIsRestoredStoredAndApplied() {
        TokenStore.setWidgetStyle(app, "semi")
        TokenStore.setModeOverride(app, "light")
        TokenStore.setAccentOverride(app, "teal")
        val widget = placeWidget(TodayWidgetProvider::class.java)
        // This reads the background resource id that the widget's views were given, through a
        // private field of View, because View offers no getter for it.
        val background = { ReflectionHelpers.getField<Int>(widgetView(widget), "mBackgroundResource") }
        // With the semi style, only mode and style pick the drawable: semi plus light gives
        // widget_bg_semi_light, and the teal accent plays no part.
        assertEquals(R.drawable.widget_bg_semi_light, background())

        val mode = activity.findViewById<Spinner>(R.id.spinner_widget_mode)!!
        val accent = activity.findViewById<Spinner>(R.id.spinner_widget_accent)!!
        assertTrue(activity.findViewById<RadioButton>(R.id.radio_style_semi)!!.isChecked)
        // The spinners restore the stored overrides: position 1 is light in the mode list, and
        // position 3 is teal in the accent list.
        assertEquals(listOf(1, 3), listOf(mode.selectedItemPosition, accent.selectedItemPosition))

        activity.findViewById<RadioButton>(R.id.radio_style_transparent)!!.performClick()
        assertEquals("transparent", TokenStore.getWidgetStyle(app))
        assertEquals(R.drawable.widget_bg_transparent_light, background())

        mode.setSelection(2)
        // Android reports a Spinner selection later, on the main looper. waitUntil idles that
        // looper until position 2 has been stored as dark.
        waitUntil { TokenStore.getModeOverride(app) == "dark" }
        assertEquals(R.drawable.widget_bg_transparent_dark, background())

        activity.findViewById<RadioButton>(R.id.radio_style_theme)!!.performClick()
        // Only the theme style uses the accent: teal plus dark gives widget_bg_teal_dark, and
        // accent position 2 then gives emerald.
        assertEquals(R.drawable.widget_bg_teal_dark, background())
        accent.setSelection(2)
        waitUntil { TokenStore.getAccentOverride(app) == "emerald" }
        assertEquals(R.drawable.widget_bg_emerald_dark, background())
    }
}
