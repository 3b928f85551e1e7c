// Stand-in for Google Play services' instance ID (play-services-iid, not served): the push token
// of this app install is made locally once and kept in the app's preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {
    private final SharedPreferences preferences;

    private InstanceID(final Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(final Context context) {
        return new InstanceID(context);
    }

    /**
     * The same sender and scope always get the same token.
     */
    public String getToken(final String authorizedEntity, final String scope) {
        final String key = authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
