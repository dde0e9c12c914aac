/*
 * Runs a foreground service whose ongoing, silent custom notification shows a memory-state title,
 * description, background and icon. The notification has two tap areas that open MainActivity on
 * the speed or cool page. onCreate registers on the default EventBus, creates the channel on
 * Android O and later, and then starts in the foreground with the normal state. Later BusWrapper
 * messages rebuild the notification and post it again under the same id. onDestroy unregisters
 * from the EventBus.
 */
package com.valnevex.high.main.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.valnevex.high.R
import com.valnevex.high.app.HighApp
import com.valnevex.high.bus.BusWrapper
import com.valnevex.high.main.MainActivity

import ext.lib.core.stats.StatsReporter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Random

/**
 * Keeps one ongoing notification in the foreground and redraws it when a BusWrapper with a known
 * tag arrives.
 */
class NotificationForegroundService : Service() {

    val channelId = "wifiChannel"
    val channelName = "常驻通知栏"
    /**
     * nextInt(Integer.MAX_VALUE) returns a value from 0 to MAX_VALUE - 1. Adding 1 gives an id
     * from 1 to MAX_VALUE, which is never the zero that startForeground rejects and never
     * overflows. For example, a draw of 0 gives id 1. Each service instance picks its own id once.
     */
    val notificationId = Random().nextInt(Integer.MAX_VALUE) + 1
    /**
     * Stays null until onCreate runs. The channel is created only when this is not null.
     */
    var notificationManager: NotificationManager? = null


    override fun onCreate() {
        super.onCreate()
        // Registration happens before any message can arrive, and the unregister in onDestroy must
        // stay paired with it. Otherwise the bus keeps a reference to a destroyed service.
        EventBus.getDefault().register(this)
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26 onward. Older devices use the builder's own
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE //控制该通知是否可以显示在锁屏界面（屏幕没解锁时）
            channel.setShowBadge(true)
            channel.setSound(null, null)
            if (notificationManager != null) {
                notificationManager!!.createNotificationChannel(channel)
            }
        }
        StatsReporter.onEvent("notification", "show")
        // Starts with the same text and images as the "boost_nomal" branch in onMessage. The first
        // shown state therefore matches the normal one.
        startForeground(notificationId, buildNotification("内存占用正常", "手机状态良好", R.drawable.bg_notify_nomal, R.mipmap.ic_boost_nomal))

    }

    fun buildNotification(tvTitle: String, tvDesc: String, bgId: Int, iconId: Int): Notification {
        // Logs a stats event on every build, so each state change in onMessage also reports.
        StatsReporter.onEventParams("notification", Pair("view", "0"))
        val builder = NotificationCompat.Builder(this, channelId)
        builder.setVisibility(Notification.VISIBILITY_SECRET)
        builder.setShowWhen(false)
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        builder.setSound(null)
        builder.setSmallIcon(R.drawable.notification_default_small_icon)
        builder.setCustomContentView(buildRemoteViews(tvTitle, tvDesc, bgId, iconId))
        return builder.build()
    }


    fun buildRemoteViews(tvTitle: String, tvDesc: String, bgId: Int, iconId: Int): RemoteViews {
        val remoteViews = RemoteViews(packageName, R.layout.layout_status_notification_white)
        populateRemoteViews(HighApp.context, remoteViews, tvTitle, tvDesc, bgId, iconId)
        return remoteViews
    }

    fun populateRemoteViews(context: Context, remoteViews: RemoteViews, tvTitle: String, tvDesc: String, bgId: Int, iconId: Int) {
        // Both intents target MainActivity and differ only in their "page_name" extra.
        val speedIntent = Intent(HighApp.context, MainActivity::class.java)
        speedIntent.putExtra("page_name", "speed")
        speedIntent.putExtra("page_source", "notification")
        val coolIntent = Intent(HighApp.context, MainActivity::class.java)
        coolIntent.putExtra("page_name", "cool")
        coolIntent.putExtra("page_source", "notification")
        remoteViews.setImageViewResource(R.id.iv_notify_bg, bgId)
        remoteViews.setImageViewResource(R.id.iv_notification, iconId)
        remoteViews.setTextViewText(R.id.tv_notification_title, tvTitle)
        remoteViews.setTextViewText(R.id.tv_notification_desc, tvDesc)
        // Intent equality ignores extras. Using the two view ids as distinct request codes keeps
        // the boost and cool PendingIntents separate. With equal codes they would merge, and
        // FLAG_UPDATE_CURRENT would give both buttons the last extras written.
        remoteViews.setOnClickPendingIntent(R.id.ll_notify_boost, PendingIntent.getActivity(context, R.id.ll_notify_boost, speedIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        remoteViews.setOnClickPendingIntent(R.id.ll_notify_cool, PendingIntent.getActivity(context, R.id.ll_notify_cool, coolIntent, PendingIntent.FLAG_UPDATE_CURRENT))

    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * Bound clients receive a Binder with no methods of its own.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return Binder()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: BusWrapper) {
        if (msg.verifyMessage("boost_nomal")) {
            // Calling startForeground again with the same id replaces the notification already
            // shown instead of adding a second one.
            startForeground(notificationId, buildNotification("内存占用正常", "手机状态良好", R.drawable.bg_notify_nomal, R.mipmap.ic_boost_nomal))
        }
        if (msg.verifyMessage("boost_full")) {
            startForeground(notificationId, buildNotification("内存已占用过多", "手机状态不佳，请优化", R.drawable.bg_notify_full, R.mipmap.ic_boost_full))
        }
    }
}
