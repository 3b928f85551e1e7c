// Stand-in for the AWS Mobile SDK's Pinpoint analytics event: a type with named attributes and
// metrics.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {
    private final String eventType;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final Map<String, Double> metrics = new LinkedHashMap<>();

    AnalyticsEvent(final String eventType) {
        this.eventType = eventType;
    }

    /**
     * Unlike the Pinpoint SDK, which caps attribute count and length, this stub keeps all.
     */
    public AnalyticsEvent withAttribute(final String name, final String value) {
        attributes.put(name, value);
        return this;
    }

    public AnalyticsEvent withMetric(final String name, final Double value) {
        metrics.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return eventType + " attributes=" + attributes + " metrics=" + metrics;
    }
}
