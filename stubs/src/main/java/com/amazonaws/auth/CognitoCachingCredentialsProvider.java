// Stand-in for the AWS Mobile SDK for Android's com.amazonaws.auth.CognitoCachingCredentialsProvider:
// hands out locally made session credentials for the identity of an
// AWSBasicCognitoIdentityProvider and caches the identity id in the app's SharedPreferences.
package com.amazonaws.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.regions.Regions;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {

    /* Session credentials last an hour, as Cognito's do. */
    private static final long SESSION_DURATION_MILLIS = 60 * 60 * 1000;

    private final AWSBasicCognitoIdentityProvider identityProvider;
    private final SharedPreferences prefs;
    /* Preference key of the cached identity id, one per identity pool. */
    private final String identityIdKey;
    private AWSSessionCredentials sessionCredentials;
    private Date sessionCredentialsExpiration;

    public CognitoCachingCredentialsProvider(Context context,
            AWSBasicCognitoIdentityProvider provider, Regions region,
            ClientConfiguration clientConfiguration) {
        identityProvider = provider;
        prefs = context.getSharedPreferences("com.amazonaws.android.auth", Context.MODE_PRIVATE);
        identityIdKey = provider.getIdentityPoolId() + ".identityId";
        provider.identityChanged(getCachedIdentityId());
    }

    /**
     * Refreshes first when there are no credentials or they have expired.
     */
    @Override
    public synchronized AWSSessionCredentials getCredentials() {
        if (sessionCredentialsExpiration == null
                || sessionCredentialsExpiration.getTime() <= System.currentTimeMillis()) {
            refresh();
        }
        return sessionCredentials;
    }

    /**
     * New random keys with the identity provider's new token as session token.
     */
    @Override
    public synchronized void refresh() {
        final String token = identityProvider.refresh();
        getIdentityId();
        final String key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessionCredentials = new BasicSessionCredentials("ASIA" + key.substring(0, 16),
                key + UUID.randomUUID().toString().replace("-", ""), token);
        sessionCredentialsExpiration = new Date(System.currentTimeMillis() + SESSION_DURATION_MILLIS);
    }

    public String getIdentityId() {
        final String identityId = identityProvider.getIdentityId();
        prefs.edit().putString(identityIdKey, identityId).apply();
        return identityId;
    }

    public String getCachedIdentityId() {
        return prefs.getString(identityIdKey, null);
    }

    public Map<String, String> getLogins() {
        return identityProvider.getLogins();
    }

    public CognitoCachingCredentialsProvider withLogins(Map<String, String> logins) {
        getLogins().clear();
        getLogins().putAll(logins);
        return this;
    }

    public synchronized Date getSessionCredentitalsExpiration() {
        return sessionCredentialsExpiration;
    }

    /**
     * Forgets the credentials, the logins and the identity, cached one included.
     */
    public synchronized void clear() {
        sessionCredentials = null;
        sessionCredentialsExpiration = null;
        getLogins().clear();
        identityProvider.identityChanged(null);
        prefs.edit().remove(identityIdKey).apply();
    }
}
