// Stand-in for the AWS Mobile SDK's Pinpoint notification client: a push sent by a Pinpoint
// campaign is recorded as an analytics event; other pushes are left to the app.
package com.amazonaws.mobileconnectors.pinpoint.targeting.notification;

import android.app.Service;
import android.os.Bundle;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;

public class NotificationClient {
    private static final String CAMPAIGN_ID_KEY = "pinpoint.campaign.campaign_id";

    private final AnalyticsClient analyticsClient;

    public NotificationClient(final AnalyticsClient analyticsClient) {
        this.analyticsClient = analyticsClient;
    }

    public void handleGCMCampaignPush(final String from, final Bundle data,
                                      final Class<? extends Service> serviceClass) {
        if (data.containsKey(CAMPAIGN_ID_KEY)) {
            analyticsClient.recordEvent(analyticsClient.createEvent("_campaign.received")
                    .withAttribute("campaign_id", data.getString(CAMPAIGN_ID_KEY)));
        }
    }
}
