package com.tallevel.vehiclo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric, which binds any service without ever connecting it: the Facebook
 * SDK's install report would then wait forever for Google's advertising-id service and, one test
 * after another, use up the AsyncTask threads the app needs. Here that binding fails at once, as
 * on a device without Google Play services.
 */
public class TestVehicloApplication extends VehicloApplication {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
