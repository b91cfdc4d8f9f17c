/*
 * Robolectric tests that drive MainActivity through full setup and check the results through
 * shadows. They cover the initial URL and hiding the progress bar, bridge notifications, the
 * soft-ring vibration, channel creation and the foreground service start. JUnit builds a new
 * instance for each test, so every test gets a fresh activity. The bridge is read back from the
 * WebView's registered interface, so it is the same object page scripts would call.
 */
package ir.evdato.chatop

import android.app.NotificationManager
import android.os.VibratorManager
import android.view.View
import android.webkit.WebView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() runs create, start and resume, so onCreate has already loaded the page.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val web = activity.requireViewById<WebView>(R.id.web)
    private val bridge = shadowOf(web).getJavascriptInterface("Android") as MainActivity.Bridge
    private val nm = activity.getSystemService(NotificationManager::class.java)!!

    @Test
    fun loadsPanelAndHidesProgressWhenPageFinishes() {
        assertEquals(BuildConfig.CHAT_BASE, shadowOf(web).lastLoadedUrl)
        shadowOf(web).webViewClient.onPageFinished(web, BuildConfig.CHAT_BASE)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun messageNotifiesAndOpensItsConversation() {
        bridge.showMessage("t", "b", "c 7")
        // The tests expect the notification id to be the conversation id's hash code.
        val n = shadowOf(nm).getNotification("c 7".hashCode())
        assertEquals(Alerts.CH_MSG, n.channelId)
        // Replays the notification's tap intent, which exercises onNewIntent and the URL builder.
        controller.newIntent(shadowOf(n.contentIntent).savedIntent)
        assertEquals(BuildConfig.CHAT_BASE + "/?conv=c%207", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun newConversationGoesUnderQueue() {
        bridge.showMessage("t", "b", null)
        // A null conversation id is expected under the "queue" key.
        assertNotNull(shadowOf(nm).getNotification("queue".hashCode()))
    }

    @Test
    fun softRingVibratesOnce() {
        bridge.ring(true)
        val vib = shadowOf(activity.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        // The pattern means no delay, then 200 ms of vibration, and repeat -1 means it does not
        // repeat.
        assertArrayEquals(longArrayOf(0, 200), vib.pattern)
        assertEquals(-1, vib.repeat)
    }

    @Test
    fun createsBothChannels() {
        assertNotNull(nm.getNotificationChannel(Alerts.CH_MSG))
        assertNotNull(nm.getNotificationChannel(Alerts.CH_SERVICE))
    }

    @Test
    fun startsForegroundService() {
        val started = shadowOf(activity).nextStartedService
        assertEquals(ChatService::class.java.name, started.component!!.className)
        // Robolectric only records the start request, so the service is built manually from the
        // captured intent.
        val service = Robolectric.buildService(ChatService::class.java, started).create().startCommand(0, 1).get()
        assertEquals(Alerts.SERVICE_NOTIF_ID, shadowOf(service).lastForegroundNotificationId)
        assertEquals(Alerts.CH_SERVICE, shadowOf(service).lastForegroundNotification.channelId)
    }
}
