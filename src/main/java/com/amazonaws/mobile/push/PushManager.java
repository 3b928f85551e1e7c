package com.amazonaws.mobile.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brivofen.vehiclo.client.DeviceMgmt;
import com.brivofen.vehiclo.db.VehicloConstants;
import com.google.android.gms.iid.InstanceID;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Push notification state of this device: whether push is enabled, the device token the backend
 * knows, and the topics subscribed to. The state is kept in the app's preferences, so it
 * survives restarts. The token is issued by GCM's instance ID and handed to the backend through
 * DeviceMgmt under the current user.
 */
public class PushManager {
    private static final String LOG_TAG = PushManager.class.getSimpleName();
    private static final String KEY_PUSH_ENABLED = "PUSH_ENABLED";
    private static final String KEY_PUSH_TOKEN = "PUSH_TOKEN";
    private static final String KEY_PUSH_TOPICS = "PUSH_TOPICS";

    /**
     * Told each time push is enabled or disabled, on the thread that changed it.
     */
    public interface PushStateListener {
        void onPushStateChange(PushManager pushManager, boolean isEnabled);
    }

    private static PushStateListener pushStateListener;

    private final Context context;
    private final String senderId;
    private final String defaultTopic;
    private final SharedPreferences preferences;

    public PushManager(final Context context, final String senderId, final String defaultTopic) {
        this.context = context;
        this.senderId = senderId;
        this.defaultTopic = defaultTopic;
        preferences = context.getSharedPreferences("VEHICLO_PREFERENCES", Context.MODE_PRIVATE);
    }

    public static void setPushStateListener(final PushStateListener listener) {
        pushStateListener = listener;
    }

    public boolean isPushEnabled() {
        return preferences.getBoolean(KEY_PUSH_ENABLED, false);
    }

    public void setPushEnabled(final boolean enabled) {
        preferences.edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply();
        if (pushStateListener != null) {
            pushStateListener.onPushStateChange(this, enabled);
        }
    }

    /**
     * Sends this device's token to the backend for the current user, with the token sent before
     * (null the first time) as the one it replaces. The token is stored only once the backend has
     * taken it; with no user values (nobody loaded yet) nothing is sent. Makes a network call, so
     * it must run off the main thread.
     */
    public void registerDevice() {
        final String[] userValues = VehicloUtils.getUserValues();
        if (userValues == null) {
            Log.w(LOG_TAG, "No user values yet; the device is not registered for push.");
            return;
        }
        try {
            final String token = InstanceID.getInstance(context).getToken(senderId, "GCM");
            if (new DeviceMgmt().createOrUpdateDevice(userValues[0], userValues[1], userValues[2],
                    preferences.getString(KEY_PUSH_TOKEN, null), token,
                    VehicloConstants.PLT_ANDROID) != null) {
                preferences.edit().putString(KEY_PUSH_TOKEN, token).apply();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to register the device token.", e);
        }
    }

    public boolean isRegistered() {
        return preferences.getString(KEY_PUSH_TOKEN, null) != null;
    }

    /**
     * Hands the token to the backend again on a background thread, so it follows the user now
     * signed in and any new token.
     */
    public void updateFCM() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                registerDevice();
            }
        }).start();
    }

    public String getDefaultTopic() {
        return defaultTopic;
    }

    public void subscribeToTopic(final String topic) {
        final Set<String> topics =
                new HashSet<>(preferences.getStringSet(KEY_PUSH_TOPICS, new HashSet<String>()));
        topics.add(topic);
        preferences.edit().putStringSet(KEY_PUSH_TOPICS, topics).apply();
    }
}
