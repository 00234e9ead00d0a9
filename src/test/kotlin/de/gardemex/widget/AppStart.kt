/*
 * Runs the app once inside Robolectric against an already running board server, whose origin comes
 * from the board.origin system property, and prints what each screen and widget shows. It sets up
 * a test WorkManager and grants the notification permission. It opens the launcher activity,
 * places a Today widget, then fills in and submits the settings screen's login form. Once the
 * attempt has ended it prints the status line, the widget's text and what the launcher opens
 * afterwards. It asserts nothing and starts no server itself: the printed lines are the result.
 */
package de.gardemex.widget

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (see README): runs the app in its host, Robolectric, against the running board
 * stand-in that -Dboard.origin names, and prints what the screens show and what the app hands on.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Walks the view tree depth first and keeps the texts of visible views in screen order. A
     * hidden group drops its whole subtree. An empty TextView contributes its hint instead, and it
     * is left out when both the text and the hint are empty.
     */
    private fun screen(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { screen(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
        else -> emptyList()
    }

    /**
     * Takes the next activity that the given activity started from Robolectric's queue, so a
     * second call sees the one after it. It formats that activity as its action plus its data URI,
     * or the target class name when there is no data, and gives null when nothing was started.
     */
    private fun handedOn(activity: Activity) = shadowOf(activity).nextStartedActivity?.let { "${it.action ?: ""} ${it.dataString ?: it.component?.className}" }

    @Test
    fun start() {
        // Without the property the run fails at once, since there is no server to talk to.
        val origin = System.getProperty("board.origin") ?: error("-Dboard.origin=http://127.0.0.1:<port> names the board stand-in")
        AppTest.startWorkManager(app)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        println("Started: ${app.javaClass.simpleName}")
        // The launcher is opened before login, to show where it leads without a session.
        println("Launcher hands on: ${handedOn(Robolectric.buildActivity(TwaActivity::class.java).setup().get())}")

        // The widget is placed before login so that the refresh the login triggers shows up on it.
        val widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TodayWidgetProvider::class.java, R.layout.widget_today)
        val settings = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("Settings screen: ${screen(settings.window.decorView)}")
        settings.findViewById<TextView>(R.id.edit_origin)!!.text = origin
        settings.findViewById<TextView>(R.id.edit_email)!!.text = System.getProperty("board.email", "anna@beispiel.de")
        settings.findViewById<TextView>(R.id.edit_password)!!.text = System.getProperty("board.password", "geheim-123")
        settings.findViewById<View>(R.id.btn_login)!!.performClick()
        // The login runs on the app's own threads. The activity finishing marks success, and the
        // button being enabled again marks the end of a failed attempt.
        AppTest.waitUntil { settings.isFinishing || settings.findViewById<View>(R.id.btn_login)!!.isEnabled }
        println("Login: ${settings.findViewById<TextView>(R.id.txt_status)!!.text}, hands on: ${handedOn(settings)}")
        println("Today widget: ${screen(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget))}")
        // The launcher is opened again after login, for comparison with the first run.
        println("Launcher hands on: ${handedOn(Robolectric.buildActivity(TwaActivity::class.java).setup().get())}")
    }
}
