/*
 * Builds and posts the chat alerts. It registers a high-importance message channel and a
 * minimal-importance service channel, and posts message notifications that open MainActivity on a
 * conversation when tapped. Separately, it can play the default notification sound and vibrate.
 * showMessage calls ensureChannels before posting, so the channel exists first, and takes its tap
 * action from openIntent. ring does not use any channel.
 */
package ir.evdato.chatop

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object Alerts {

    const val CH_MSG = "chat_messages_v2"
    const val CH_SERVICE = "chat_service"

    /**
     * Wait and vibrate durations in milliseconds alternate, starting with a 0 ms wait: three
     * pulses of 350, 350 and 500 ms with 180 ms pauses between them.
     */
    private val VIBE = longArrayOf(0, 350, 180, 350, 180, 500)

    // شناسه ثابت نوتیف سرویس
    const val SERVICE_NOTIF_ID = 1001

    fun ensureChannels(ctx: Context) {
        // Returns without doing anything if the manager service is unavailable. Creating a channel
        // whose id already exists does not change its sound or vibration.
        val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // کانال پیام‌ها
        val msg = NotificationChannel(CH_MSG, "پیام‌های مشتری", NotificationManager.IMPORTANCE_HIGH).apply {
            description = "اعلان پیام و گفتگوی جدید مشتری با صدا و ویبره"
            enableVibration(true)
            vibrationPattern = VIBE
            setSound(sound, attrs)
            enableLights(true)
            lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
        }
        nm.createNotificationChannel(msg)

        val svc = NotificationChannel(CH_SERVICE, "اتصال پاسخ‌گو", NotificationManager.IMPORTANCE_MIN).apply {
            description = "نگه‌داشتن اتصال برای دریافت پیام در پس‌زمینه"
            setShowBadge(false)
        }
        nm.createNotificationChannel(svc)
    }

    fun openIntent(ctx: Context, convId: String?): PendingIntent {
        val intent = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // A null or empty id adds no extra, so the activity opens without a target
            // conversation.
            if (!convId.isNullOrEmpty()) putExtra("conv_id", convId)
        }
        // The request code is the conversation id's hash, so each conversation gets its own
        // PendingIntent; null gives 0. FLAG_UPDATE_CURRENT replaces the extras of a matching
        // existing one.
        return PendingIntent.getActivity(
            ctx, convId?.hashCode() ?: 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /** نوتیف پیام (بالا اومدن + صدا + ویبره، بدون FullScreen) */
    fun showMessage(ctx: Context, title: String, body: String, convId: String?) {
        ensureChannels(ctx)
        val n = NotificationCompat.Builder(ctx, CH_MSG)
            .setSmallIcon(R.drawable.ic_chat_fg)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH) // heads-up
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVibrate(VIBE)
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS)
            .setAutoCancel(true)
            .setContentIntent(openIntent(ctx, convId))
            .build()
        try {
            // The id is the hash of convId, or of "queue" when it is null. A new message for the
            // same conversation therefore replaces that conversation's earlier notification.
            // Failures such as a missing post permission are ignored.
            NotificationManagerCompat.from(ctx).notify((convId ?: "queue").hashCode(), n)
        } catch (_: Throwable) {}
    }

    /** پخش زنگ پیام + ویبره. soft = ویبره کوتاه */
    fun ring(ctx: Context, soft: Boolean) {
        try {
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            RingtoneManager.getRingtone(ctx.applicationContext, uri)?.play()
        } catch (_: Throwable) { /* silent */ }
        try {
            // VibratorManager exists only from API 31, so older versions fall back to the
            // deprecated vibrator service.
            val vib = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ctx.getSystemService(VibratorManager::class.java)?.defaultVibrator
            } else {
                @Suppress("DEPRECATION") ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            val pattern = if (soft) longArrayOf(0, 200) else VIBE
            // Repeat index -1 plays the pattern once. The soft pattern is a single 200 ms pulse.
            vib?.vibrate(VibrationEffect.createWaveform(pattern, -1))
        } catch (_: Throwable) {}
    }
}
