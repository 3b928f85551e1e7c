/*
 * Application entry point that, at process start, initializes the Facebook SDK and event logging,
 * then the AWS mobile client, a push-state listener and a lifecycle helper. The helper starts a
 * Pinpoint session when the app comes to the foreground. When the app goes to the background, it
 * stops the session and submits queued analytics events. Memory-trim callbacks are forwarded to
 * the helper.
 */
package com.tallevel.vehiclo;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.push.PushManager;
import com.amazonaws.mobile.util.AbstractApplicationLifeCycleHelper;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class VehicloApplication extends MultiDexApplication {
    private static final String LOG_TAG = VehicloApplication.class.getSimpleName();

    private AbstractApplicationLifeCycleHelper applicationLifeCycleHelper;

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "VehicloApplication.onCreate - Initializing application...");
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        initializeApplication();
        Log.d(LOG_TAG, "VehicloApplication.onCreate - VehicloApplication initialized OK");
    }

    /**
     * Perform any application initialization that is required to run before the first activity is
     * displayed.
     */
    private void initializeApplication() {
        // Must run before the lifecycle helper is created, because the helper's callbacks fetch
        // the Pinpoint manager from the default client.
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
        PushManager.setPushStateListener(new PushManager.PushStateListener() {
            @Override
            public void onPushStateChange(PushManager pushManager, boolean isEnabled) {
                Log.d(LOG_TAG, "Push Notifications Enabled = " + isEnabled);
            }
        });

        // Kept in a field because onTrimMemory forwards every trim level to it.
        applicationLifeCycleHelper = new AbstractApplicationLifeCycleHelper(this) {
            @Override
            protected void applicationEnteredForeground() {
                final PinpointManager pinpointManager = AWSMobileClient.defaultMobileClient().getPinpointManager();
                pinpointManager.getSessionClient().startSession();
            }

            @Override
            protected void applicationEnteredBackground() {
                Log.d(LOG_TAG, "Detected application has entered the background.");

                final PinpointManager pinpointManager = AWSMobileClient.defaultMobileClient().getPinpointManager();
                pinpointManager.getSessionClient().stopSession();
                // Runs after stopSession, so events recorded while the session stops are part of
                // this submission.
                pinpointManager.getAnalyticsClient().submitEvents();
            }
        };

    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(LOG_TAG, "onTrimMemory " + level);
        // The helper sees the trim level before the framework's default handling runs.
        applicationLifeCycleHelper.handleOnTrimMemory(level);
        super.onTrimMemory(level);
    }
}
