// Stand-in for the AWS Mobile SDK for Android's com.amazonaws.auth.AWSBasicCognitoIdentityProvider:
// a Cognito identity pool provider that makes local identity ids and tokens instead of calling
// the Cognito identity service.
package com.amazonaws.auth;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AWSBasicCognitoIdentityProvider {

    /**
     * Stands in for the Cognito identity client; its region prefixes the identity ids.
     */
    public static class IdentityClient {
        private Region region = Region.getRegion(Regions.DEFAULT_REGION);

        public void setRegion(Region region) {
            this.region = region;
        }
    }

    protected final IdentityClient cib = new IdentityClient();
    private final String identityPoolId;
    private final Map<String, String> logins = new HashMap<String, String>();
    private String identityId;

    public AWSBasicCognitoIdentityProvider(String accountId, String identityPoolId,
            ClientConfiguration clientConfig) {
        this.identityPoolId = identityPoolId;
    }

    public String getIdentityPoolId() {
        return identityPoolId;
    }

    /**
     * The provider's own map: callers add logins to it in place.
     */
    public Map<String, String> getLogins() {
        return logins;
    }

    /**
     * Makes a new identity id, "<region>:<uuid>" as Cognito's are, when none is held.
     */
    public synchronized String getIdentityId() {
        if (identityId == null) {
            identityId = cib.region.getName() + ":" + UUID.randomUUID();
        }
        return identityId;
    }

    /**
     * Replaces the held identity id; null makes the next getIdentityId a new identity.
     */
    public synchronized void identityChanged(String identityId) {
        this.identityId = identityId;
    }

    /**
     * Makes sure there is an identity and returns a new token for it.
     */
    public String refresh() {
        getIdentityId();
        return UUID.randomUUID().toString();
    }
}
