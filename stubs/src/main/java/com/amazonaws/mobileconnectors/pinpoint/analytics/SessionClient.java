// Stand-in for the AWS Mobile SDK's Pinpoint session client: starting and stopping a session
// records a session event on the analytics client.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

public class SessionClient {
    private final AnalyticsClient analyticsClient;
    private long sessionStart = 0;

    public SessionClient(final AnalyticsClient analyticsClient) {
        this.analyticsClient = analyticsClient;
    }

    public synchronized void startSession() {
        sessionStart = System.currentTimeMillis();
        analyticsClient.recordEvent(analyticsClient.createEvent("_session.start"));
    }

    /**
     * Ends the running session, if any, recording its length in milliseconds.
     */
    public synchronized void stopSession() {
        if (sessionStart != 0) {
            analyticsClient.recordEvent(analyticsClient.createEvent("_session.stop")
                    .withMetric("duration", (double) (System.currentTimeMillis() - sessionStart)));
            sessionStart = 0;
        }
    }
}
