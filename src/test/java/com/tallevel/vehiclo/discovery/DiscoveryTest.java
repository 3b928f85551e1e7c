package com.tallevel.vehiclo.discovery;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.brivofen.vehiclo.client.UserMgmt;
import com.brivofen.vehiclo.db.model.User;
import com.tallevel.vehiclo.AppTest;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.activities.SignInActivity;
import com.tallevel.vehiclo.activities.SplashActivity;
import com.tallevel.vehiclo.fragments.client.BusinessDetailsFragment;
import com.tallevel.vehiclo.fragments.client.BusinessListFragment;
import com.tallevel.vehiclo.util.VehicloUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches MainActivity as a new customer or as the guest, opens Home tiles and business cards.
 */
abstract class DiscoveryTest extends AppTest {

    /** GARAGE-PUNE-5, the one Door Step garage, whose list needs no location fix. */
    static final String GARAGE = "Shivajinagar Doorstep Mechanics";

    Application app;
    MainActivity main;

    @Before
    public void startSignedOut() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WAKE_LOCK,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AWSMobileClient.initializeMobileClientIfNecessary(app);
        signOut();
    }

    /** The mobile client outlives the tests of this sandbox: no test leaves its user to the next. */
    @After
    public void signOut() {
        signOutUser();
        new VehicloUtils();
    }

    /** Opens MainActivity through the sign-in screen's "continue as guest". */
    void openAsGuest() throws Exception {
        SignInActivity signIn = openSignIn();
        signIn.continueAsGuest(null);
        main = next(signIn, MainActivity.class);
    }

    /**
     * Signs a new customer up in the user pool and in through the sign-in screen. A known user is
     * stored on the server first, under the new email.
     */
    String signIn(User known) throws Exception {
        final String email = "c" + System.nanoTime() + "@vehiclo.example";
        if (known != null) {
            known.setEmailId(email);
            new UserMgmt().createOrupdateUser(creds()[0], creds()[1], creds()[2], known);
        }
        signUpInPool(email, "Tester");
        SignInActivity signIn = openSignIn();
        submitSignIn(signIn, email, PASSWORD, false);
        main = mainAfter(signIn);
        assertEquals(email, identityManager().getmLoggedInUser().getEmailId());
        return email;
    }

    private SignInActivity openSignIn() throws Exception {
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), SignInActivity.class);
    }

    /** Places the device's last network fix. */
    void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    Fragment shown() {
        return shown(main);
    }

    /** Taps the Home tile with the given title and waits for its business list. */
    BusinessListFragment openTile(String title) throws Exception {
        ListView tiles = main.findViewById(android.R.id.list);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            if (texts(tiles.getAdapter().getView(i, null, tiles)).contains(title)) {
                tiles.performItemClick(null, i, i);
            }
        }
        waitUntil(() -> shown() instanceof BusinessListFragment);
        return (BusinessListFragment) shown();
    }

    /** The business names the list shows, in order, once it shows any. */
    List<String> businesses() throws Exception {
        waitUntil(() -> listed().size() > 0);
        return listed();
    }

    /** Waits for the list's loading to end and for the list to show the given businesses. */
    void assertListed(String... names) throws Exception {
        List<String> expected = Arrays.asList(names);
        try {
            waitUntil(() -> !loading() && listed().equals(expected));
        } catch (AssertionError timedOut) {
            assertEquals(expected, listed());
        }
    }

    private List<String> listed() {
        List<String> names = new ArrayList<>();
        ListView list = shown().getView().findViewById(android.R.id.list);
        if (list.getVisibility() == View.VISIBLE && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                names.add(texts(card(i)).get(0));
            }
        }
        return names;
    }

    /** The card of the i-th business, as the list binds it. */
    View card(int i) {
        ListView list = shown().getView().findViewById(android.R.id.list);
        return list.getAdapter().getView(i, null, list).findViewById(R.id.card_view);
    }

    /** Opens the Door Step Service list and the garage's profile from it. */
    BusinessDetailsFragment openGarage() throws Exception {
        openTile("Door Step Service");
        return openDetails();
    }

    /** Taps the garage's card in the list shown and waits for its profile. */
    BusinessDetailsFragment openDetails() throws Exception {
        card(businesses().indexOf(GARAGE)).performClick();
        waitUntil(() -> shown() instanceof BusinessDetailsFragment && shown().getView() != null);
        return (BusinessDetailsFragment) shown();
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
