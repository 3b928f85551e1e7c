// Stand-in for the AWS Mobile SDK's Pinpoint analytics client: recorded events are kept in memory
// and submitEvents logs and drops them instead of sending them to Pinpoint.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsClient {
    private static final String LOG_TAG = AnalyticsClient.class.getSimpleName();

    private final String appId;
    private final List<AnalyticsEvent> events = new ArrayList<>();

    public AnalyticsClient(final String appId) {
        this.appId = appId;
    }

    public AnalyticsEvent createEvent(final String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(final AnalyticsEvent event) {
        events.add(event);
    }

    public synchronized void submitEvents() {
        for (final AnalyticsEvent event : events) {
            Log.d(LOG_TAG, appId + ": " + event);
        }
        events.clear();
    }
}
