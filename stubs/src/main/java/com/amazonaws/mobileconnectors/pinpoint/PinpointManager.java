// Stand-in for the AWS Mobile SDK's Pinpoint manager (aws-android-sdk-pinpoint, whose core clashes
// with the AWS SDK for Java): gives the analytics, session and notification clients of one app.
package com.amazonaws.mobileconnectors.pinpoint;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.SessionClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;

public class PinpointManager {
    private final AnalyticsClient analyticsClient;
    private final SessionClient sessionClient;
    private final NotificationClient notificationClient;

    public PinpointManager(final String appId) {
        analyticsClient = new AnalyticsClient(appId);
        sessionClient = new SessionClient(analyticsClient);
        notificationClient = new NotificationClient(analyticsClient);
    }

    public AnalyticsClient getAnalyticsClient() {
        return analyticsClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public NotificationClient getNotificationClient() {
        return notificationClient;
    }
}
