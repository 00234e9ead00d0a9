/*
 * Tests where the launcher activity sends the user. Each launch starts the activity, waits until
 * it finishes, and returns the intent it started. With StubBrowserService installed, that intent
 * is a Trusted Web Activity intent for the stub's package; without a browser it is a plain
 * ACTION_VIEW. The addTask, url and shared-text extras each change the URL that is opened.
 * Notification permission is granted before each test, and one test denies it again.
 */
package de.gardemex.widget

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.browser.customtabs.TrustedWebUtils
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import androidx.browser.trusted.sharing.ShareData
import androidx.browser.trusted.sharing.ShareTarget
import browser.StubBrowserService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TwaActivityTest : AppTest() {

    @Before
    fun notificationsAllowed() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /** Starts TwaActivity with [intent] and returns what it hands on before it finishes. */
    private fun launch(intent: Intent = Intent()): Intent {
        // setClass points any given intent at TwaActivity while keeping its action, type and
        // extras.
        val activity = Robolectric.buildActivity(TwaActivity::class.java, intent.setClass(app, TwaActivity::class.java))
            .setup().get()
        waitUntil { activity.isFinishing }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun opensBoardAsTwaAtTheStartUrl() {
        StubBrowserService.install(app)
        val twa = launch()
        assertEquals(StubBrowserService.PACKAGE, twa.`package`)
        assertTrue(twa.getBooleanExtra(TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, false))
        assertEquals(board.origin, twa.dataString)

        // Each launch builds a fresh activity. addTask appends ?addTask=1, and a url path is
        // appended to the board's origin.
        assertEquals("${board.origin}?addTask=1", launch(Intent().putExtra("addTask", true)).dataString)
        assertEquals("${board.origin}/chat/42", launch(Intent().putExtra("url", "/chat/42")).dataString)
        // A url on another host is not followed, and the start URL is opened instead.
        assertEquals(board.origin, launch(Intent().putExtra("url", "https://fremd.example/chat/42")).dataString)
    }

    @Test
    fun sharedTextOpensChatWithShareData() {
        StubBrowserService.install(app)
        val twa = launch(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Milch & Brot"))

        // The shared text is percent-encoded into the fragment: the space becomes %20 and the
        // ampersand becomes %26.
        assertEquals("${board.origin}/chat#sharedText=Milch%20%26%20Brot", twa.dataString)
        val target = ShareTarget.fromBundle(twa.getBundleExtra(TrustedWebActivityIntentBuilder.EXTRA_SHARE_TARGET)!!)!!
        // The share target posts to the board's /share-target path, and the share data carries the
        // text unencoded.
        assertEquals(listOf("${board.origin}/share-target", ShareTarget.METHOD_POST), listOf(target.action, target.method))
        assertEquals("Milch & Brot", ShareData.fromBundle(twa.getBundleExtra(TrustedWebActivityIntentBuilder.EXTRA_SHARE_DATA)!!).text)
    }

    @Test
    fun withoutBrowserOpensTheStartUrlInAPlainView() {
        val view = launch()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(board.origin, view.dataString)
        // No package is set, so the system picks whichever app handles the URL.
        assertNull(view.`package`)
    }

    @Test
    fun asksForNotificationPermissionOnceThenGoesOn() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = Robolectric.buildActivity(TwaActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        // The only activity started so far is the permission dialog.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Even a denial leads on to opening the board at the start URL.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(board.origin, shadowOf(activity).nextStartedActivity.dataString)
    }
}
