/*
 * Serves as the app's main screen. After starting the AWS mobile client, it turns on push
 * notifications, logs analytics events, builds the toolbar and navigation drawer for the current
 * identity, and requests location and wake lock permissions. Push messages arrive in two ways: as
 * NOTIFY_TITLE and NOTIFY_MESSAGE intent extras, which setUpFragments turns into a dialog plus a
 * matching fragment, and as local sns-notification broadcasts, which the receiver shows as a
 * dialog while the activity is resumed. identityManager is fetched once in onCreate and shared by
 * the menu, button and sign-out code, and every sign-out path clears Realm data and the cached
 * user and business before opening SignInActivity.
 */
package com.tallevel.vehiclo.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.push.PushManager;
import com.amazonaws.mobile.user.IdentityManager;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloApplication;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.fragments.HomeFragment;
import com.tallevel.vehiclo.fragments.VehicloFragmentBase;
import com.tallevel.vehiclo.fragments.business.BusinessJobListFragment;
import com.tallevel.vehiclo.fragments.client.ServiceBookingListFragment;
import com.tallevel.vehiclo.fragments.client.UserOfferListFragment;
import com.tallevel.vehiclo.navigation.NavigationDrawer;
import com.tallevel.vehiclo.services.PushListenerService;
import com.tallevel.vehiclo.util.VehicloAppConstants;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener itself so the drawer's sign-in and sign-out buttons can both route to
 * onClick, which tells them apart by reference.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores the toolbar title and setupToolbar reads
     * it back.
     */
    private static final String BUNDLE_KEY_TOOLBAR_TITLE = "title";
    private IdentityManager identityManager;
    private Toolbar toolbar;
    private Button signInButton, signOutButton;
    private NavigationDrawer navigationDrawer;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Holds a Bundle that other code sets and reads through the public accessors; this class only
     * stores it.
     */
    private Bundle fragmentBundle;
    private PushManager pushManager;
    /**
     * These three are overwritten on every showAlertDialog call, so they only describe the most
     * recent dialog.
     */
    private int imageResource = 0;
    private int layoutResource = 0;
    private int messageColor = R.color.white;

    /**
     * Builds and shows a notification dialog whose look depends on the title: "Offer Update" gets
     * the offer layout and deep_500 message colour, and any other title, including "Vehiclo
     * Update", keeps the update layout with white text.
     */
    private void showAlertDialog(String title, String message) {
        //Choose layout and resources
        imageResource = R.drawable.vehiclo_update;
        layoutResource = R.layout.vehiclo_update_dialog;
        messageColor = R.color.white;
        switch (title) {
            case "Offer Update":
                layoutResource = R.layout.vehiclo_offer_dialog;
                imageResource = R.drawable.vehiclo_offer;
                messageColor = R.color.deep_500;
                break;
            case "Vehiclo Update":
                break;
        }
        //Construct View
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(
                "Ok, Got it!",
                null);
        AlertDialog alert = builder.create();
        // The inflated layout must contain updateMessage and updateTitle views, because both
        // lookups below are used without a null check.
        View dialogLayout = getLayoutInflater().inflate(layoutResource, null);
        alert.setView(dialogLayout);
        alert.setTitle(title);
        TextView text = (TextView) dialogLayout.findViewById(R.id.updateMessage);
        TextView titleText = (TextView) dialogLayout.findViewById(R.id.updateTitle);
        // The dialog's own title already shows the text, so the layout's title view is hidden to
        // avoid showing it twice.
        titleText.setVisibility(View.GONE);
        text.setText(message);
        text.setTextColor(ContextCompat.getColor(getApplicationContext(), messageColor));
        // Removing the notification extras stops onResume from handing the same notification to
        // setUpFragments again on a later resume.
        if(getIntent() != null && getIntent().getStringExtra("NOTIFY_TITLE") != null) {
            getIntent().removeExtra("NOTIFY_TITLE");
            getIntent().removeExtra("NOTIFY_MESSAGE");
        }
        alert.show();
    }

    /**
     * Must run after setContentView, since it looks up the toolbar in the inflated layout; a saved
     * title from onSaveInstanceState replaces the default one after recreation.
     */
    private void setupToolbar(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState != null) {
            getSupportActionBar().setTitle(savedInstanceState.getCharSequence(BUNDLE_KEY_TOOLBAR_TITLE));
        }
    }

    /**
     * Called from onResume on each visible start; repeated calls just reassign the same views and
     * listener.
     */
    private void setupSignInButtons() {
        signOutButton = (Button) findViewById(R.id.button_signout);
        signInButton = (Button) findViewById(R.id.button_signin);
        signOutButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
    }

    /**
     * Depends on identityManager already being set in onCreate; it toggles the sign-in or sign-out
     * button, adds Home first and then one of two feature lists.
     */
    private void setupNavigationMenu(Bundle savedInstanceState) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView navDrawerItems = (ListView) findViewById(R.id.nav_drawer_items);
        Button signout = (Button) findViewById(R.id.button_signout);
        Button signin = (Button) findViewById(R.id.button_signin);
        if (!identityManager.isUserSignedIn()) {
            signout.setVisibility(View.GONE);
            signin.setVisibility(View.VISIBLE);
        } else {
            signin.setVisibility(View.GONE);
            signout.setVisibility(View.VISIBLE);
        }
        navigationDrawer = new NavigationDrawer(this, toolbar, drawer, navDrawerItems, R.id.main_fragment_container, true);
        // Add Home to the menu.
        VehicloConfiguration.VehicloFeature homeFeature = new VehicloConfiguration.VehicloFeature();
        homeFeature.iconResId = R.drawable.home;
        homeFeature.titleResId = R.string.main_nav_menu_item_home;
        navigationDrawer.addFeatureToMenu(homeFeature);

        getSharedPreferences("VEHICLO_PREFERENCES", MODE_PRIVATE);
        // When isUser() is true the drawer gets getUserNavFeatureList(), otherwise
        // getFeatureList(context), so the two kinds of account see different menus.
        Boolean isUser = identityManager.isUser();
        if(!isUser) {
            for (VehicloConfiguration.VehicloFeature feature : VehicloConfiguration.getFeatureList(getApplicationContext())) {
                navigationDrawer.addFeatureToMenu(feature);
            }
        } else {
            for (VehicloConfiguration.VehicloFeature feature : VehicloConfiguration.getUserNavFeatureList()) {
                navigationDrawer.addFeatureToMenu(feature);
            }
        }
        // Initial fragments are placed only on a fresh start; after recreation the fragment
        // manager restores what was shown.
        if (savedInstanceState == null) {
            setUpFragments(isUser);
        }
    }

    /**
     * Chooses the first screen from the notification extras: with no title or message it shows
     * Home, otherwise it shows the dialog and picks a fragment by title.
     */
    private void setUpFragments(boolean  isUser) {
        String title = getIntent().getStringExtra("NOTIFY_TITLE");
        String message = getIntent().getStringExtra("NOTIFY_MESSAGE");
        if(title == null || message == null ) {
            navigationDrawer.showHome();
        } else {
            Log.d(LOG_TAG, "Title: " + title);
            Log.d(LOG_TAG, "Message: " + message);
            // A title that matches none of the cases leaves the fragment container untouched and
            // shows no dialog.
            switch (title) {
                case "Offer Update":
                    // Offer notifications open the offers list only when isUser is true; for other
                    // accounts just Home is shown and no dialog appears.
                    if(isUser) {
                        showAlertDialog(title, message);
                        UserOfferListFragment userOfferListFragment = UserOfferListFragment.newInstance("Offers");
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, userOfferListFragment, UserOfferListFragment.class.getSimpleName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else {
                        navigationDrawer.showHome();
                    }
                    break;
                case "Booking Update":
                    showAlertDialog(title, message);
                    // The text before the first colon is copied to the clipboard; for example
                    // "KA01AB1234: ready" copies "KA01AB1234", and a message with no colon is
                    // copied whole.
                    String[] messageArray = message.split("\\:");
                    if(messageArray != null && messageArray.length > 0) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("VehicleRegNumber", messageArray[0]);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(this, getString(R.string.clipboard_coy)+": "+messageArray[0], Toast.LENGTH_SHORT).show();
                    }
                    VehicloFragmentBase fragment = null;
                    String tag = null;
                    // isUser picks the list: "My Bookings" when true, "My Jobs" otherwise; each
                    // fragment is added under its class's simple name as tag.
                    if(isUser) {
                        fragment = ServiceBookingListFragment.newInstance("My Bookings");
                        tag = ServiceBookingListFragment.class.getSimpleName();
                    }else {
                        fragment = BusinessJobListFragment.newInstance("My Jobs");
                        tag = BusinessJobListFragment.class.getSimpleName();
                    }
                    if(fragment != null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else {
                        navigationDrawer.showHome();
                    }
                    break;
                case "Vehiclo Update":
                    showAlertDialog(title, message);
                    navigationDrawer.showHome();
                    break;
                case "Service Reminder":
                    showAlertDialog(title, message);
                    navigationDrawer.showHome();
                    break;

            }
        }
    }

    /**
     * Order matters: identityManager must be set before setupNavigationMenu, and setContentView
     * must come before the toolbar and drawer setup that look up views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AWSMobileClient.initializeMobileClientIfNecessary(this);
        final AWSMobileClient awsMobileClient = AWSMobileClient.defaultMobileClient();
        identityManager = awsMobileClient.getIdentityManager();
        pushManager = awsMobileClient.getPushManager();
        // If push is not yet enabled, the device is registered and subscribed on a background
        // task; otherwise only updateFCM is called.
        if (!pushManager.isPushEnabled()) {
            autoSubscribeToDefaultTopic(true);
        } else {
            pushManager.updateFCM();
        }
        VehicloUtils.generateCustomEvent("ScreenName", "MainActivity");
        // Index 2 of getUserValues() is sent as the "Who" event, so that array needs at least
        // three entries whenever it is non-null.
        if(VehicloUtils.getUserValues() != null)
            VehicloUtils.generateCustomEvent("Who", VehicloUtils.getUserValues()[2]);
        VehicloUtils.generateCustomEvent("Visit", Double.valueOf(1.0));
        setContentView(R.layout.activity_main);
        setupToolbar(savedInstanceState);
        setupNavigationMenu(savedInstanceState);
        // The request codes must match the cases in onRequestPermissionsResult.
        checkPermissions(Manifest.permission.ACCESS_COARSE_LOCATION," get location access", VehicloAppConstants.LOCATION_PERMISSION_REQUEST_RESULT, "LOCATION");
        checkPermissions(Manifest.permission.WAKE_LOCK," get notifications for booking updates", VehicloAppConstants.WAKELOCK_PERMISSION_REQUEST_RESULT, "WAKELOCK");
    }

    /**
     * Collects the permissions through addPermission and asks for them with resultCode; each time
     * addPermission returns false, the rationale text is queued and shown in an OK/Cancel dialog
     * before the request.
     */
    private void checkPermissions(String permission, String rationaleMessage, final int resultCode, String permissionType) {
        List<String> rationalList = new ArrayList<>();
        VehicloUtils vehicloUtils = new VehicloUtils();
        final List<String> permissionsList = new ArrayList<String>();
        if(!vehicloUtils.addPermission(this, permissionsList, permission)) {
            rationalList.add(rationaleMessage);
        }
        // For the LOCATION type, fine location is checked as well, so a single request can ask for
        // both coarse and fine access.
        if(permissionType.equals("LOCATION") && !vehicloUtils.addPermission(this, permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
            rationalList.add(rationaleMessage);
        }
        // Check for permissions
        if (permissionsList.size() > 0) {
            if (rationalList.size() > 0) {
                // Need Rationale
                String message =getString(R.string.rationale_prefix) + rationalList.get(0);

                // Joins the queued rationales with commas after the rationale_prefix string; with
                // two entries the message is prefix + first + ", " + second.
                for (int i = 1; i < rationalList.size(); i++){
                    message = message + ", " + rationalList.get(i);
                }

                vehicloUtils.showMessageOKCancel(this,message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Check for permissions
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        permissionsList.toArray(new String[permissionsList.size()]),
                                        resultCode);
                            }
                        });
                // After the rationale dialog the request waits for OK; pressing Cancel sends no
                // request.
                return;
            }
            ActivityCompat.requestPermissions(MainActivity.this,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    resultCode);
            return;
        }
    }

    /**
     * Handles the two request codes sent by checkPermissions and passes any other code to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case VehicloAppConstants.LOCATION_PERMISSION_REQUEST_RESULT:
                //extract grant results
                Map<String, Integer> locPerms = new HashMap<String, Integer>();
                // Both entries start as granted so a permission that was not part of this request
                // is not treated as denied; if only coarse was asked for and refused, coarse maps
                // to denied, fine stays granted, and the toast is shown.
                locPerms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                locPerms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                for(int i = 0; i < permissions.length; i++)
                    locPerms.put(permissions[i], grantResults[i]);

                // Check for coarse and fine location
                if (locPerms.get(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || locPerms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            case VehicloAppConstants.WAKELOCK_PERMISSION_REQUEST_RESULT:
                //extract grant results
                Map<String, Integer> notPerms = new HashMap<String, Integer>();
                // As with location, WAKE_LOCK starts as granted, so only an explicit denial in
                // grantResults triggers the toast.
                notPerms.put(Manifest.permission.WAKE_LOCK, PackageManager.PERMISSION_GRANTED);

                for(int i = 0; i < permissions.length; i++)
                    notPerms.put(permissions[i], grantResults[i]);

                // Check for wake lock
                if (notPerms.get(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Pass any other permission results to the super implementation.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final AWSMobileClient awsMobileClient = AWSMobileClient.defaultMobileClient();
        final IdentityManager identityManager = awsMobileClient.getIdentityManager();
        // getmLoggedInUser() is dereferenced whenever the user is not signed in, so a logged-in
        // user object must exist in that state.
        if ((!identityManager.isUserSignedIn() && (!identityManager.getmLoggedInUser().getEmailId().equals("guest@guest.com")))) {
            // If the user is in a not-signed in state, restart the app.
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            setupSignInButtons();
            // Notification extras that are still on the intent are processed again here;
            // showAlertDialog removes them, so a given notification reaches this point only once.
            if(getIntent().getStringExtra("NOTIFY_TITLE") != null) {
                boolean isUser = identityManager.isUser();
                setUpFragments(isUser);
            }
            // The receiver is registered here and unregistered in onPause, so broadcasts only
            // produce dialogs while the activity is in the foreground.
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("sns-notification"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the main; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_action_menu, menu);
        // Relies on the first two items of main_action_menu being the login and logout entries, in
        // that order.
        MenuItem loginItem = menu.getItem(0);
        MenuItem logoutItem = menu.getItem(1);
        if (!identityManager.isUserSignedIn()) {
            loginItem.setVisible(true);
            logoutItem.setVisible(false);
            return true;
        } else {
            loginItem.setVisible(false);
            logoutItem.setVisible(true);
            return true;
        }
    }

    /**
     * Both the login and logout actions fully sign out, clear the Realm data, open SignInActivity
     * and finish this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_login: {
                VehicloUtils vehicloUtils = new VehicloUtils();
                vehicloUtils.clearRealm((VehicloApplication) getApplicationContext());
                identityManager.setmLoggedInUser(null);
                identityManager.setmBusiness(null);
                identityManager.signOut();
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
            case R.id.action_logout: {
                VehicloUtils vehicloUtils = new VehicloUtils();
                vehicloUtils.clearRealm((VehicloApplication) getApplicationContext());
                identityManager.setmLoggedInUser(null);
                identityManager.setmBusiness(null);
                identityManager.signOut();
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
     * Save the title so that changes to it can be persisted across lifecycle changes
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The stored title is read back in setupToolbar when the activity is recreated.
        if (toolbar != null) {
            savedInstanceState.putCharSequence(BUNDLE_KEY_TOOLBAR_TITLE, toolbar.getTitle());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Both buttons sign out and clear data, but only sign-out finishes this activity; sign-in
     * opens SignInActivity through startActivityFromChild with request code -1 and keeps this
     * activity on the stack.
     */
    @Override
    public void onClick(View v) {
        if (v == signOutButton) {
            VehicloUtils vehicloUtils = new VehicloUtils();
            vehicloUtils.clearRealm((VehicloApplication) getApplicationContext());
            identityManager.setmLoggedInUser(null);
            identityManager.setmBusiness(null);
            identityManager.signOut();
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
            finish();
        } else if (v == signInButton) {
            VehicloUtils vehicloUtils = new VehicloUtils();
            vehicloUtils.clearRealm((VehicloApplication) getApplicationContext());
            identityManager.setmLoggedInUser(null);
            identityManager.setmBusiness(null);
            identityManager.signOut();
            startActivityFromChild(MainActivity.this, new Intent(this, SignInActivity.class), -1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    /**
     * Expects the push payload as "title|message"; for example "Offer Update|20% off" shows the
     * offer dialog with "20% off", and a payload that does not split into exactly two parts is
     * ignored.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "Received notification from local broadcast. Display it in a dialog.");

            Bundle data = intent.getBundleExtra("data");
            String message = PushListenerService.getMessage(data);
            String[] messageArray = message.split("\\|");
            if(messageArray != null && messageArray.length == 2)
                showAlertDialog(messageArray[0], messageArray[1]);
        }
    };

    /**
     * Back first closes an open drawer; with an empty back stack and no HomeFragment showing, it
     * swaps in HomeFragment and resets the title instead of leaving; otherwise the default back
     * behaviour runs.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.closeDrawer();
        } else if (fragmentManager.getBackStackEntryCount() == 0
                && fragmentManager.findFragmentByTag(HomeFragment.class.getSimpleName()) == null) {
            Fragment fragment = Fragment.instantiate(this, HomeFragment.class.getName());
            fragmentManager.beginTransaction().replace(R.id.main_fragment_container, fragment,
                    HomeFragment.class.getSimpleName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.app_name));
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Getter and setter for fragmentBundle; nothing in this class reads or writes it besides them.
     */
    public Bundle getFragmentBundle() {
        return fragmentBundle;
    }

    public void setFragmentBundle(Bundle fragmentBundle) {
        this.fragmentBundle = fragmentBundle;
    }
    /**
     * Registration and subscription run in AsyncTask.doInBackground, off the main thread; the task
     * returns null on success, otherwise a text describing the failure.
     */
    private void autoSubscribeToDefaultTopic(final boolean enabled) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                pushManager.registerDevice();

                // Push is enabled and the default topic subscribed only once registerDevice has
                // left the device registered.
                if (!pushManager.isRegistered()) {
                    return "Failed to register for push notifications.";
                } else {
                    try {
                        pushManager.setPushEnabled(enabled);
                        if (enabled) {
                            pushManager.subscribeToTopic(pushManager.getDefaultTopic());
                        }
                        return null;
                    } catch (AmazonClientException e) {
                        Log.e(LOG_TAG, "Failed to change push notification status", e);
                        return e.getMessage();
                    }
                }
            }
        }.execute();
    }
}
