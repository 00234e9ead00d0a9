// Stand-in for a Custom Tabs browser, a host program this machine lacks: a package with a
// browsable activity and a Custom Tabs service that answers warmup and newSession, registered in
// Robolectric's package manager, so that the app's TwaActivity takes its TWA path. It shows no page.
package browser

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsSessionToken
import org.robolectric.Shadows.shadowOf

class StubBrowserService : CustomTabsService() {
    override fun warmup(flags: Long) = true
    override fun newSession(sessionToken: CustomTabsSessionToken) = true
    override fun mayLaunchUrl(sessionToken: CustomTabsSessionToken, url: Uri?, extras: Bundle?, otherLikelyBundles: MutableList<Bundle>?) = false
    override fun extraCommand(commandName: String, args: Bundle?): Bundle? = null
    override fun updateVisuals(sessionToken: CustomTabsSessionToken, bundle: Bundle?) = false
    override fun requestPostMessageChannel(sessionToken: CustomTabsSessionToken, postMessageOrigin: Uri) = false
    override fun postMessage(sessionToken: CustomTabsSessionToken, message: String, extras: Bundle?) = RESULT_FAILURE_DISALLOWED
    override fun validateRelationship(sessionToken: CustomTabsSessionToken, relation: Int, origin: Uri, extras: Bundle?) = false
    override fun receiveFile(sessionToken: CustomTabsSessionToken, uri: Uri, purpose: Int, extras: Bundle?) = false

    companion object {
        /** The first browser package that the app asks for. */
        const val PACKAGE = "com.android.chrome"

        /** Installs the browser as the default handler of web links, with its Custom Tabs service. */
        fun install(app: Application) {
            val pm = shadowOf(app.packageManager)
            val activity = ComponentName(PACKAGE, "$PACKAGE.BrowserActivity")
            pm.addActivityIfNotPresent(activity)
            pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                addDataScheme("http")
                addDataScheme("https")
            })
            val service = ComponentName(PACKAGE, StubBrowserService::class.java.name)
            pm.addServiceIfNotPresent(service)
            pm.addIntentFilterForService(service, IntentFilter(ACTION_CUSTOM_TABS_CONNECTION))
            shadowOf(app).setComponentNameAndServiceForBindService(
                service, StubBrowserService().onBind(Intent(ACTION_CUSTOM_TABS_CONNECTION))
            )
        }
    }
}
