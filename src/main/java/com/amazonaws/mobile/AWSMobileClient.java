package com.amazonaws.mobile;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobile.push.PushManager;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The one place that holds the app's AWS clients: identity, analytics, push and S3. It is created
 * once per process by initializeMobileClientIfNecessary, and defaultMobileClient() is null before
 * that.
 */
public class AWSMobileClient {
    private static AWSMobileClient instance;

    private final ClientConfiguration clientConfiguration = new ClientConfiguration();
    private final IdentityManager identityManager;
    private final PinpointManager pinpointManager;
    private final PushManager pushManager;
    private AmazonS3Client s3Client;

    private AWSMobileClient(final Context context) {
        identityManager = new IdentityManager(context, clientConfiguration);
        pinpointManager = new PinpointManager(AWSConfiguration.AMAZON_PINPOINT_APP_ID);
        pushManager = new PushManager(context, AWSConfiguration.GOOGLE_CLOUD_MESSAGING_SENDER_ID,
                AWSConfiguration.PUSH_DEFAULT_TOPIC);
    }

    /**
     * Creates the client on the first call, with the application context; later calls do nothing.
     */
    public static synchronized void initializeMobileClientIfNecessary(final Context context) {
        if (instance == null) {
            instance = new AWSMobileClient(context.getApplicationContext());
        }
    }

    public static AWSMobileClient defaultMobileClient() {
        return instance;
    }

    public IdentityManager getIdentityManager() {
        return identityManager;
    }

    public PinpointManager getPinpointManager() {
        return pinpointManager;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    /**
     * Built on first use, on the caller's (background) thread. It signs with the identity
     * manager's credentials, talks to the s3Endpoint of client.properties and addresses buckets
     * by path, since a local endpoint has no bucket host names.
     */
    public synchronized AmazonS3Client getS3Client() {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(identityManager.getCredentialsProvider(), clientConfiguration);
            s3Client.setEndpoint(readClientProperty(AWSConfiguration.AMAZON_S3_ENDPOINT_SETTING));
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            // The endpoint names no region, so the signing region is given here.
            s3Client.setSignerRegionOverride(AWSConfiguration.AMAZON_S3_REGION.getName());
        }
        return s3Client;
    }

    /**
     * Reads one setting of client.properties through the context class loader, as ServerLinks
     * does for serverURL.
     */
    private static String readClientProperty(final String name) {
        final Properties properties = new Properties();
        try (InputStream in = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("client.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new AmazonClientException("Cannot read client.properties", e);
        }
        return properties.getProperty(name);
    }
}
