package de.gardemex.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import board.BoardServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the Robolectric tests: Robolectric creates TodoBoardApp from the manifest; this does the
 * rest of Android's part (WorkManager's set-up, placing widgets) and runs the board stand-in.
 */
abstract class AppTest {
    val app: Application = RuntimeEnvironment.getApplication()
    val widgets: AppWidgetManager = AppWidgetManager.getInstance(app)
    lateinit var board: BoardServer

    @Before
    fun startHost() {
        startWorkManager(app)
        board = BoardServer()
        TokenStore.setOrigin(app, board.origin)
    }

    @After
    fun stopBoard() = board.close()

    /** Logs Anna in with the app's AuthClient and stores the session, as MainActivity does. */
    fun logIn() {
        AuthClient.login(board.origin, EMAIL, PASSWORD)
        val created = (AuthClient.createToken(board.origin, "Test") as AuthClient.Result.Ok).value
        TokenStore.setSession(app, created.token, created.id, "Anna")
        AuthClient.clearCookies()
    }

    fun placeWidget(provider: Class<out AppWidgetProvider>): Int =
        shadowOf(widgets).createWidget(provider, R.layout.widget_today)

    fun widgetView(id: Int): View = shadowOf(widgets).getViewFor(id)

    fun widgetText(id: Int, viewId: Int): String =
        widgetView(id).findViewById<TextView>(viewId)!!.text.toString()

    companion object {
        const val EMAIL = "anna@beispiel.de"
        const val PASSWORD = "geheim-123"

        /** WorkManager as its startup provider sets it up, with work run on the enqueuing thread. */
        fun startWorkManager(app: Application) = WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )

        /** Runs the main looper until [done] holds, while the app's own threads work. */
        fun waitUntil(done: () -> Boolean) {
            repeat(400) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(25)
            }
            fail("timed out")
        }
    }
}
