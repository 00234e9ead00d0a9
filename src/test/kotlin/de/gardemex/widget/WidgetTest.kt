/*
 * Checks what the Today and Assigned widgets show in each state of the board's data. Each step
 * changes the board server's tasks or tokens and then runs WidgetUpdateWorker once. With the
 * synchronous executor from AppTest, the render has finished when enqueueOneShot returns, so the
 * text can be read right away. shown lists the header, task list, more-line and footer in that
 * order.
 */
package de.gardemex.widget

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest : AppTest() {

    private fun shown(id: Int) = listOf(R.id.widget_header, R.id.widget_tasks, R.id.widget_more, R.id.widget_footer)
        .map { widgetText(id, it) }

    /** Taps the widget and tells whether the board opens with addTask. */
    private fun tapAddsTask(id: Int): Boolean {
        widgetView(id).performClick()
        // The widget's click starts TwaActivity through the application, so the started intent is
        // read from the application's queue.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(TwaActivity::class.java.name, started.component?.className)
        return started.getBooleanExtra("addTask", false)
    }

    @Test
    fun todayWidgetShowsTodaysTasksItsEmptyStatesAndInvalidToken() {
        val id = placeWidget(TodayWidgetProvider::class.java)
        // Before login there is no token, so the widget asks for one and leaves the other lines
        // empty.
        assertEquals(listOf("Heute", "Token in der App setzen", "", ""), shown(id))

        logIn()
        WidgetUpdateWorker.enqueueOneShot(app)
        assertEquals("Einkaufen\nZahnarzt anrufen\nRechnung bezahlen", widgetText(id, R.id.widget_tasks))
        assertEquals("3 offen", widgetText(id, R.id.widget_footer))
        // While there are open tasks, a tap only opens the board, with no addTask.
        assertEquals(false, tapAddsTask(id))

        board.tasks.forEach { it.put("done", true) }
        WidgetUpdateWorker.enqueueOneShot(app)
        // With every task done, the board's footer counts all of today's tasks: 4 in total, of
        // which 3 were open before.
        assertEquals(listOf("Alles erledigt 🎉", "4 erledigt"), shown(id).drop(1).filter { it.isNotEmpty() })

        board.tasks.clear()
        WidgetUpdateWorker.enqueueOneShot(app)
        assertEquals("Heute nichts zu tun ✨", widgetText(id, R.id.widget_tasks))
        // An empty task list makes a tap open the board ready to add a task.
        assertEquals(true, tapAddsTask(id))

        board.tokens.clear()
        WidgetUpdateWorker.enqueueOneShot(app)
        assertEquals(listOf("todo-board", "Token ungültig", "", ""), shown(id))
    }

    @Test
    fun offlinePlaceholderUntilTheFirstRender() {
        logIn()
        // The server is stopped before the widget is placed, so the widget never gets data.
        board.close()
        val id = placeWidget(TodayWidgetProvider::class.java)
        // With no data yet, the widget shows the loading placeholder and the offline footer.
        assertEquals(listOf("Heute", "Lade …", "", "Keine Verbindung — Retry läuft"), shown(id))
    }

    @Test
    fun assignedWidgetShowsAssignedTasksAndInvalidToken() {
        val id = placeWidget(AssignedWidgetProvider::class.java)
        assertEquals("Zugeteilt", widgetText(id, R.id.widget_header))

        logIn()
        WidgetUpdateWorker.enqueueOneShot(app)
        assertEquals(listOf("Zugeteilt", "Angebot prüfen\nProtokoll schreiben", "", "2 offen"), shown(id))

        // A token the board does not know gets a 401, as with the cleared list above.
        TokenStore.setSession(app, "unbekannt", 99, "Anna")
        WidgetUpdateWorker.enqueueOneShot(app)
        assertEquals("Token ungültig", widgetText(id, R.id.widget_tasks))
    }
}
