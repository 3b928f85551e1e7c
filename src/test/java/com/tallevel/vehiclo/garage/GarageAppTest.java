package com.tallevel.vehiclo.garage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.tallevel.vehiclo.AppTest;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.activities.SignInActivity;
import com.tallevel.vehiclo.activities.userpools.MFAActivity;
import com.tallevel.vehiclo.activities.userpools.SignUpActivity;
import com.tallevel.vehiclo.activities.userpools.SignUpConfirmActivity;
import com.tallevel.vehiclo.util.VehicloUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signs a customer or a garage up and in through the app's own screens, and opens features the
 * way a user does: a Home tile or a drawer entry.
 */
abstract class GarageAppTest extends AppTest {

    /**
     * Signs the user id up (email field) and in, as a garage when asked, and returns the
     * MainActivity sign-in opens. Whoever an earlier test left signed in is signed out first, as
     * the app's sign-out does.
     */
    static MainActivity signIn(String userId, boolean garage) throws Exception {
        AWSMobileClient.initializeMobileClientIfNecessary(RuntimeEnvironment.application);
        IdentityManager identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        if (identityManager.isUserSignedIn()) {
            identityManager.setmLoggedInUser(null);
            identityManager.setmBusiness(null);
            identityManager.signOut();
        }

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.signin_sign_up_button).performClick();
        SignUpActivity signUp = next(signIn, SignUpActivity.class);
        type(signUp, R.id.signup_given_name, "Tester");
        type(signUp, R.id.signup_email, userId);
        type(signUp, R.id.signup_phone, "+91" + (9000000000L + System.nanoTime() % 999999999L));
        type(signUp, R.id.signup_password, "Abcdef1!");
        type(signUp, R.id.signup_confirm_password, "Abcdef1!");
        signUp.signUp(null);
        waitUntil(() -> shadowOf(signUp).peekNextStartedActivityForResult() != null);
        Intent confirmIntent = shadowOf(signUp).getNextStartedActivityForResult().intent;
        shadowOf(signUp).getNextStartedActivity();
        SignUpConfirmActivity confirm = Robolectric.buildActivity(SignUpConfirmActivity.class, confirmIntent).setup().get();
        type(confirm, R.id.confirm_username, userId);
        type(confirm, R.id.confirm_code, code(userId, "EMAIL"));
        confirm.findViewById(R.id.confirm_button).performClick();
        shadowOf(signUp).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        waitUntil(() -> shownTexts(ShadowDialog.getLatestDialog().getWindow())
                .contains(signUp.getString(R.string.sign_up_confirm_success)));

        type(signIn, R.id.signin_email, userId);
        type(signIn, R.id.signin_password, "Abcdef1!");
        ((CheckBox) signIn.findViewById(R.id.signin_garage)).setChecked(garage);
        signIn.findViewById(R.id.signin_button).performClick();
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivityForResult() != null);
        Intent mfaIntent = shadowOf(signIn).getNextStartedActivityForResult().intent;
        shadowOf(signIn).getNextStartedActivity();
        MFAActivity mfa = Robolectric.buildActivity(MFAActivity.class, mfaIntent).setup().get();
        type(mfa, R.id.mfa_code, code(userId, "SMS"));
        mfa.verify(null);
        shadowOf(signIn).receiveResult(mfaIntent, Activity.RESULT_OK, shadowOf(mfa).getResultIntent());
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return next(signIn, MainActivity.class);
    }

    /** Leaves nobody signed in for the next test, as the app's sign-out does. */
    @After
    public void signOut() {
        IdentityManager identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        identityManager.setmLoggedInUser(null);
        identityManager.setmBusiness(null);
        identityManager.signOut();
    }

    /** The code the user pool logged as last sent to the user by the medium. */
    private static String code(String userId, String medium) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CognitoUserPool")) {
            if (item.msg.contains(" for " + userId + " sent by " + medium))
                code = item.msg.split(" ")[1];
        }
        assertNotNull(code);
        return code;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the Home tile of the feature (Home must be showing). */
    static void tapTile(MainActivity main, String feature) throws Exception {
        waitUntil(() -> main.findViewById(android.R.id.list) != null);
        tap((ListView) main.findViewById(android.R.id.list), feature);
    }

    /** Taps the drawer entry of the feature. */
    static void tapDrawer(MainActivity main, String feature) {
        tap((ListView) main.findViewById(R.id.nav_drawer_items), feature);
    }

    private static void tap(ListView list, String feature) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (feature.equals(((VehicloConfiguration.VehicloFeature) adapter.getItem(i)).name)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + feature);
    }

    /** The fragment shown in MainActivity's container once it is of the type. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) throws Exception {
        AtomicReference<Fragment> fragment = new AtomicReference<>();
        waitUntil(() -> {
            fragment.set(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
            return type.isInstance(fragment.get()) && fragment.get().getView() != null;
        });
        return type.cast(fragment.get());
    }

    /** The texts shown in the window, snackbars included. */
    static List<String> shownTexts(Window window) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return texts(window.getDecorView());
    }

    /** The credentials the app sends with its server calls (login key, token, identity). */
    static String[] creds() {
        return VehicloUtils.getUserValues();
    }

    /** Long-presses the list row whose texts contain the text; returns the context menu dialog shown. */
    static Dialog longPress(ListView list, String text) throws Exception {
        waitUntil(() -> row(list, text) != null);
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, text).performLongClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the context menu item with the title. */
    static void choose(Dialog menu, String title) {
        ListView items = ((android.app.AlertDialog) menu).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The shown row whose texts contain the text; scrolls to it and gives null while it is not shown. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).toString().contains(text))
                return list.getChildAt(i);
        }
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, list)).toString().contains(text))
                list.setSelection(i);
        }
        return null;
    }
}
