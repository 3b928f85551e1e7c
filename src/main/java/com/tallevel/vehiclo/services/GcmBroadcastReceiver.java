package com.tallevel.vehiclo.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Handler for broadcast intents sent by GCM. The incoming broadcast is handed to
 * {@link PushListenerService}, started as a wakeful service.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The component is set to PushListenerService in this package so that service receives the
        // push, and the wakeful start keeps the device awake while it runs.
        startWakefulService(context,
                (intent.setComponent(new ComponentName(context.getPackageName(),
                        PushListenerService.class.getName()))));
        setResultCode(Activity.RESULT_OK);
    }
}
