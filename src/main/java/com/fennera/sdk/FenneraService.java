/*
 * Opens a URL from the "url" extra of the start intent, three seconds after the start request, as
 * an ACTION_VIEW activity in a fresh task, and then stops the service. With no intent, or with an
 * empty url, it stops at once. START_NOT_STICKY means the system does not recreate the service
 * after killing it. startForegroundService posts a foreground notification, first creating a
 * channel on API 26 and above. onClose uses the manager obtained in onCreate to cancel that same
 * notification id and then leaves the foreground state.
 */
package com.fennera.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

public class FenneraService extends Service {


    /**
     * One id shared by startForeground and cancel, so onClose removes exactly the notification
     * this service posted.
     */
    private static final int NOTIFICATION_ID = 1237890;
    private NotificationManager notificationManager;



    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    void startForegroundService() {
        Intent notificationIntent = new Intent(this, FenneraSDK.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        final String CHANNELID = "sample_service_channel" ;

        NotificationCompat.Builder notification = null;
        // Notification channels exist only from API 26 (O). Older releases get a builder with no
        // channel id. Creating a channel again with the same id does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNELID,
                    "Sample Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            manager.createNotificationChannel(channel);
            notification =  new NotificationCompat.Builder(this, CHANNELID );
        } else {
            notification =  new NotificationCompat.Builder(this);
        }
        notification.setSmallIcon(android.R.mipmap.sym_def_app_icon)
                        .setContentIntent(pendingIntent);

        startForeground(NOTIFICATION_ID, notification.build());
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Declared final so the delayed runnable below can capture it.
            final String url = intent.getStringExtra("url");

            if (!TextUtils.isEmpty(url)) {
                // The no-argument Handler binds to the calling thread's looper. onStartCommand
                // runs on the main thread, so the runnable runs there after 3000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url.trim()));
                        // An activity started from the application context needs
                        // FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK only takes effect together with
                        // it.
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.setAction(Intent.ACTION_VIEW);
                        getApplication().startActivity(mIntent);
                        // Stopping only here keeps the service alive for the whole delay.
                        stopSelf();
                    }
                }, 3000);
            }
            else {
                stopSelf();
            }

        }
        else {
            stopSelf();
        }


        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

    }

    private void onClose() {
        if (notificationManager != null)
            notificationManager.cancel(NOTIFICATION_ID);

        // Passing true also removes the notification.
        stopForeground(true);
        stopSelf();
    }


}
