/*
 * Refreshes the two home-screen widget types in the background. doWork looks up the installed ids
 * of each provider, skips a type with none, and hands that type's URL and render function to
 * refreshType, which fetches once and renders the outcome to all of that type's ids. A successful
 * fetch sets a rendered-ok flag and caches the fetched theme in TokenStore, and that cached theme
 * colours later error and offline placeholders. A transient failure in either type makes the whole
 * run retry.
 */
package de.gardemex.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Background refresher for the Today and Assigned widgets.
 *
 * Behaviour:
 *  - No widgets installed → returns success.
 *  - HTTP error → renders the `login-required` state in every widget of that type.
 *  - Network failure → returns `Result.retry()`; if no widget was ever rendered
 *    successfully, an offline placeholder is rendered.
 */
class WidgetUpdateWorker(appContext: Context, params: WorkerParameters) :
    Worker(appContext, params) {

    override fun doWork(): Result {
        val ctx = applicationContext
        val mgr = AppWidgetManager.getInstance(ctx)

        val todayIds = mgr.getAppWidgetIds(
            ComponentName(ctx, TodayWidgetProvider::class.java)
        )
        val assignedIds = mgr.getAppWidgetIds(
            ComponentName(ctx, AssignedWidgetProvider::class.java)
        )
        if (todayIds.isEmpty() && assignedIds.isEmpty()) return Result.success()

        var anyFailed = false

        if (todayIds.isNotEmpty()) {
            // refreshType sits on the left of the OR, so it always runs and is never skipped
            // because of an earlier result.
            anyFailed = refreshType(
                ctx = ctx,
                mgr = mgr,
                ids = todayIds,
                url = TokenStore.buildUrl(ctx),
                offlineHeader = "Heute",
                render = TodayWidgetProvider.Companion::render,
            ) || anyFailed
        }

        if (assignedIds.isNotEmpty()) {
            anyFailed = refreshType(
                ctx = ctx,
                mgr = mgr,
                ids = assignedIds,
                url = TokenStore.buildAssignedUrl(ctx),
                offlineHeader = "Zugeteilt",
                render = AssignedWidgetProvider.Companion::render,
            ) || anyFailed
        }

        // A failure in either type retries the whole worker, so on the next run both types are
        // fetched again.
        return if (anyFailed) Result.retry() else Result.success()
    }

    /**
     * Fetches one widget type and renders the result to every supplied id.
     * Returns `true` on a transient failure the worker should retry, `false` otherwise.
     */
    private fun refreshType(
        ctx: Context,
        mgr: AppWidgetManager,
        ids: IntArray,
        url: String?,
        offlineHeader: String,
        render: (Context, AppWidgetManager, IntArray, WidgetData?) -> Unit,
    ): Boolean {
        // With no URL there is nothing to fetch, so render gets null data and this type returns
        // false and does not ask for a retry.
        if (url == null) {
            render(ctx, mgr, ids, null)
            return false
        }

        // The cached theme is read before fetching and is only used to colour the placeholders
        // below, because a successful fetch brings its own theme.
        val theme = TokenStore.getCachedTheme(ctx) ?: WidgetTheme.DEFAULT

        return when (val fetched = WidgetFetcher.fetch(url)) {
            is WidgetFetcher.Result.Ok -> {
                render(ctx, mgr, ids, fetched.data)
                // Recording success here is what stops later network failures from replacing the
                // widgets with the offline placeholder.
                TokenStore.markRenderedOk(ctx)
                TokenStore.saveTheme(ctx, fetched.data.theme)
                false
            }
            is WidgetFetcher.Result.HttpError -> {
                render(
                    ctx, mgr, ids,
                    WidgetData(
                        "",
                        emptyList(),
                        "",
                        "",
                        "login-required",
                        0,
                        theme,
                    )
                )
                // HTTP errors return false, so the login-required state stays until another run is
                // triggered.
                false
            }
            is WidgetFetcher.Result.Failure -> {
                // Once any render has succeeded, a network failure leaves the widgets showing
                // their last content and only asks for a retry.
                if (!TokenStore.hasEverRenderedOk(ctx)) {
                    render(
                        ctx, mgr, ids,
                        WidgetData(
                            offlineHeader,
                            listOf("Lade …"),
                            "",
                            "Keine Verbindung — Retry läuft",
                            null,
                            0,
                            theme,
                        )
                    )
                }
                true
            }
        }
    }

    companion object {
        /**
         * Enqueues a single immediate refresh, expedited where supported.
         */
        fun enqueueOneShot(context: Context) {
            val builder = OneTimeWorkRequest.Builder(WidgetUpdateWorker::class.java)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // When the expedited quota is used up, the request runs as ordinary work and is
                // not dropped.
                builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }

            WorkManager.getInstance(context).enqueue(builder.build())
        }

        /**
         * Returns true if the user has at least one widget of any type installed.
         */
        fun anyWidgetsActive(context: Context): Boolean {
            val mgr = AppWidgetManager.getInstance(context)
            // The OR short-circuits, so the Assigned lookup runs only when no Today widget is
            // installed.
            return mgr.getAppWidgetIds(
                ComponentName(context, TodayWidgetProvider::class.java)
            ).isNotEmpty() ||
                mgr.getAppWidgetIds(
                    ComponentName(context, AssignedWidgetProvider::class.java)
                ).isNotEmpty()
        }
    }
}
