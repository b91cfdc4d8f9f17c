/*
 * Keeps the app's process running as a foreground service: each start command makes sure the
 * notification channels exist, posts an ongoing notification that opens the chat, and asks the
 * system to restart the service if it is killed.
 */
package ir.evdato.chatop

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat

class ChatService : Service() {

    /**
     * Binding is refused, so the service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Alerts.ensureChannels(this)
        val n = NotificationCompat.Builder(this, Alerts.CH_SERVICE)
            .setSmallIcon(R.drawable.ic_chat_fg)
            .setContentTitle(getString(R.string.app_name))
            .setOngoing(true)
            .setContentIntent(Alerts.openIntent(this, null))
            .build()
        // A service started with startForegroundService must call startForeground promptly.
        startForeground(Alerts.SERVICE_NOTIF_ID, n)
        return START_STICKY
    }
}
