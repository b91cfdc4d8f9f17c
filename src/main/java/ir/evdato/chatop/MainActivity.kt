/*
 * Hosts the chat web panel in a WebView and connects it to native alerts. onCreate prepares
 * notification channels, asks for notification permission on Android 13+, and starts ChatService
 * in the foreground. It then configures the WebView and loads a URL chosen from the launch intent.
 * onNewIntent reuses the same loader, so tapping a notification re-targets the page that is
 * already open. Page scripts reach native code through a JavaScript bridge that forwards message
 * and ring calls to Alerts.
 */
package ir.evdato.chatop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

class MainActivity : Activity() {

    /**
     * Assigned in onCreate before the first open call; onNewIntent relies on it being set by then.
     */
    private lateinit var web: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Alerts.ensureChannels(this)
        // Posting notifications needs a runtime permission only from API 33 (TIRAMISU).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        startForegroundService(Intent(this, ChatService::class.java))
        val progress = requireViewById<ProgressBar>(R.id.progress)
        web = requireViewById(R.id.web)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        // The spinner stays visible from the start of each page load until that page finishes.
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progress.visibility = View.GONE
            }
        }
        // Page scripts see this as window.Android, and only the methods marked
        // @JavascriptInterface can be called.
        web.addJavascriptInterface(Bridge(), "Android")
        open(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        open(intent)
    }

    private fun open(intent: Intent) {
        val convId = intent.getStringExtra("conv_id")
        // Without a conv_id extra the base URL loads; with "c 7" it loads CHAT_BASE +
        // "/?conv=c%207".
        web.loadUrl(if (convId == null) BuildConfig.CHAT_BASE else BuildConfig.CHAT_BASE + "/?conv=" + Uri.encode(convId))
    }

    inner class Bridge {
        /**
         * Called from JavaScript on a WebView thread rather than the main thread, so it uses
         * applicationContext instead of touching views.
         */
        @JavascriptInterface
        fun showMessage(title: String, body: String, convId: String?) =
            Alerts.showMessage(applicationContext, title, body, convId)

        @JavascriptInterface
        fun ring(soft: Boolean) = Alerts.ring(applicationContext, soft)
    }
}
