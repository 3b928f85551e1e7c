// Stand-in for Google Play services' GCM listener service (play-services-gcm, not served): the
// service that GcmBroadcastReceiver starts with a received push hands the push to
// onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class GcmListenerService extends Service {

    /**
     * @param from the sender or topic the push came from
     * @param data the push's data, without "from"
     */
    public abstract void onMessageReceived(String from, Bundle data);

    /**
     * Each start carries one push in its extras. The wake lock the wakeful receiver took is
     * released once the push is handled.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final Bundle data = intent.getExtras();
        final String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
