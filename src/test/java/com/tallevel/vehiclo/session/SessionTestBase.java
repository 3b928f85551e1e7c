package com.tallevel.vehiclo.session;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobile.AWSConfiguration;
import com.amazonaws.mobile.AWSMobileClient;
import com.brivofen.vehiclo.client.DeviceMgmt;
import com.brivofen.vehiclo.db.VehicloConstants;
import com.google.android.gms.iid.InstanceID;
import com.tallevel.vehiclo.AppTest;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.activities.SignInActivity;
import com.tallevel.vehiclo.activities.userpools.SignUpActivity;
import com.tallevel.vehiclo.activities.userpools.SignUpConfirmActivity;
import com.tallevel.vehiclo.util.VehicloUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Session helpers: a fresh mobile client per test, and the sign-up and sign-in screens driven as a
 * user would, with the codes the Cognito stand-in logs.
 */
public abstract class SessionTestBase extends AppTest {
    static final String PHONE = "+919876543210";

    @Before
    public void freshClient() throws Exception {
        // The client is a static of the sandbox: drop the one holding an earlier test's application.
        Field instance = AWSMobileClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AWSMobileClient.initializeMobileClientIfNecessary(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WAKE_LOCK);
    }

    /** Runs the action and returns the texts of the next dialog shown (title, message, buttons). */
    static String dialogAfter(Runnable action) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    /** Opens SignUpActivity, fills its form and submits it. */
    static SignUpActivity signUpForm(String name, String email, String phone, String password, String confirm) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fillSignUp(signUp, name, email, phone, password, confirm);
        return signUp;
    }

    /**
     * Signs the user up and enters the given confirmation code on SignUpConfirmActivity (null: the
     * one mailed); returns the message SignUpActivity shows.
     */
    static String signUp(String name, String email, String code) throws Exception {
        final SignUpActivity signUp = signUpForm(name, email, PHONE, PASSWORD, PASSWORD);
        final Intent request = startedForResult(signUp, SignUpConfirmActivity.class);
        final SignUpConfirmActivity confirm = confirmSignUp(request, email, code != null ? code : lastCode(email, ""));
        return dialogAfter(() -> returnResult(signUp, request, confirm));
    }

    static MainActivity signIn(String email, boolean garage) throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        submitSignIn(signIn, email, PASSWORD, garage);
        return completeSignIn(signIn, email);
    }

    /** The names of the features Home lists. */
    static List<String> tileNames(MainActivity main) {
        ListView tiles = shown(main).getView().findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            names.add(((VehicloConfiguration.VehicloFeature) tiles.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /** The titles the drawer lists, Home first. */
    static List<String> drawerTitles(MainActivity main) {
        ListView items = main.findViewById(R.id.nav_drawer_items);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(texts(items.getAdapter().getView(i, null, items)).get(0));
        }
        return titles;
    }

    /** Waits until the backend holds this install's push token under the id. */
    static void waitForDeviceToken(final String id) throws Exception {
        final String token = InstanceID.getInstance(RuntimeEnvironment.getApplication())
                .getToken(AWSConfiguration.GOOGLE_CLOUD_MESSAGING_SENDER_ID, "GCM");
        final String[] values = VehicloUtils.getUserValues();
        // An update replacing no token with none reads the tokens the backend holds for the id.
        waitUntil(() -> new DeviceMgmt().createOrUpdateDevice(values[0], values[1], id, null, null,
                VehicloConstants.PLT_ANDROID).getAndroid().contains(token));
    }

    static String headerName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.userName)).getText().toString();
    }
}
