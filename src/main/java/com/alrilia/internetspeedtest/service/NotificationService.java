/*
 * A bound service that owns one ongoing, low-importance notification describing the active
 * network. Binding posts the notification, and clients can reach the instance through MyBinder to
 * call setInternet again and refresh it. The last unbind cancels it. Every post uses the fixed
 * NOTIFICATION_ID, so each one replaces the previous notification instead of adding another.
 */
package com.alrilia.internetspeedtest.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alrilia.internetspeedtest.R;

/**
 * While bound, shows an ongoing notification with the current connection; unbinding removes it.
 */
public class NotificationService extends Service {
    private static final String CHANNEL_ID = "connection";
    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public NotificationService getService() {
            return NotificationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The notification appears as soon as the first client binds, before that client gets the
        // binder.
        setInternet(this);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        cancelNoti();
        return false;
    }

    /**
     * Shows, or refreshes, the notification with the active network's type, or that there is none.
     */
    public void setInternet(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Creating the channel on every call is harmless, because re-creating an existing id keeps
        // the channel and only updates its name. The channel must exist before notify on platforms
        // that use notification channels.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.notification))
                .build());
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, also shows the
        // no-connection text.
        String connection = info != null && info.isConnected()
                ? getString(R.string.connected_via, info.getTypeName())
                : getString(R.string.no_connection);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.speedtest)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(connection)
                .setOngoing(true)
                .build());
    }

    public void cancelNoti() {
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
    }
}
