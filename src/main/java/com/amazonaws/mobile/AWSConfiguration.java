package com.amazonaws.mobile;

import com.amazonaws.regions.Regions;

/**
 * Settings of the AWS services the app uses. The values are local placeholders, not real
 * resources or secrets.
 */
public class AWSConfiguration {
    // Cognito user pool used by sign-up and sign-in.
    public static final Regions AMAZON_COGNITO_REGION = Regions.AP_SOUTH_1;
    public static final String AMAZON_COGNITO_USER_POOL_ID = "ap-south-1_vehiclolocal";
    public static final String AMAZON_COGNITO_USER_POOL_CLIENT_ID = "vehiclo-local-client";
    public static final String AMAZON_COGNITO_USER_POOL_CLIENT_SECRET = "vehiclo-local-client-secret";

    // Pinpoint project that analytics events are recorded for.
    public static final String AMAZON_PINPOINT_APP_ID = "vehiclo-local";

    // Push: the GCM sender the device token is issued for, and the topic every device joins.
    public static final String GOOGLE_CLOUD_MESSAGING_SENDER_ID = "vehiclo-local-sender";
    public static final String PUSH_DEFAULT_TOPIC = "VehicloAll";

    // S3: the client.properties setting that holds the endpoint, and the region requests are
    // signed for.
    public static final String AMAZON_S3_ENDPOINT_SETTING = "s3Endpoint";
    public static final Regions AMAZON_S3_REGION = Regions.AP_SOUTH_1;
}
