package com.tallevel.vehiclo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.CognitoUserPoolIdentityProvider;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.server.VehicloServer;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.activities.SignInActivity;
import com.tallevel.vehiclo.activities.userpools.MFAActivity;
import com.tallevel.vehiclo.activities.userpools.SignUpActivity;
import com.tallevel.vehiclo.activities.userpools.SignUpConfirmActivity;
import com.tallevel.vehiclo.util.VehicloUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in server on the port of client.properties, started in-process, and
 * waits that run the main looper while the app's background work finishes, and the steps every
 * package takes: signing up and in through the user pool and the app's screens, signing out, and
 * tapping Home tiles and drawer entries.
 */
@RunWith(VehicloTestRunner.class)
public abstract class AppTest {
    public static final String PASSWORD = "Abcdef1!";

    @Before
    public void startServer() throws Exception {
        try {
            VehicloServer.start(URI.create(ServerLinks.getServerLink()).getPort());
        } catch (BindException alreadyServedByAnotherSandbox) {
            // A server started by an earlier sandbox of this JVM answers on the port.
        }
    }

    /** Runs the main looper until the condition holds, for at most 60 seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean done;
            try {
                done = condition.call();
            } catch (RuntimeException notYet) {
                done = false;
            }
            if (Boolean.TRUE.equals(done)) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting");
    }

    /** True while the app's progress spinner shows. */
    public static boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the row's context menu as a keyboard does: selects the row and holds the centre key,
     * so the row's own long-click listener does not run. Returns the menu dialog shown.
     */
    public static Dialog keyLongPress(ListView list, View row) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        list.requestFocus();
        list.setSelection(list.getPositionForView(row));
        shadowOf(Looper.getMainLooper()).idle();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the shown text views and buttons below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static IdentityManager identityManager() {
        return AWSMobileClient.defaultMobileClient().getIdentityManager();
    }

    /** Signs out as MainActivity does; the mobile client outlives each test. */
    public static void signOutUser() {
        IdentityManager identityManager = identityManager();
        identityManager.setmLoggedInUser(null);
        identityManager.setmBusiness(null);
        identityManager.signOut();
    }

    /** The signed-in user's or the guest's key, token and identity for calls to the server. */
    public static String[] creds() {
        new VehicloUtils();
        return VehicloUtils.getUserValues();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The code the Cognito stand-in last logged as sent to the user by the medium ("": any), or null. */
    public static String lastCode(String user, String medium) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CognitoUserPool")) {
            if (item.msg.contains(" for " + user + " sent by " + medium)) {
                code = item.msg.split(" ")[1];
            }
        }
        return code;
    }

    /**
     * Puts the user in the local user pool with the given name and the email as user name, and
     * confirms it with the code mailed.
     */
    public static void signUpInPool(String email, String givenName) throws Exception {
        CognitoUserPool pool = CognitoUserPoolIdentityProvider.getUserPool(RuntimeEnvironment.getApplication());
        CognitoUserAttributes attributes = new CognitoUserAttributes();
        attributes.addAttribute("given_name", givenName);
        attributes.addAttribute("email", email);
        Done signedUp = new Done();
        pool.signUpInBackground(email, PASSWORD, attributes, null, signedUp);
        waitUntil(() -> signedUp.done);
        Done confirmed = new Done();
        pool.getUser(email).confirmSignUpInBackground(lastCode(email, ""), true, confirmed);
        waitUntil(() -> confirmed.done);
    }

    /** Notes that a user pool call succeeded. */
    private static class Done implements SignUpHandler, GenericHandler {
        volatile boolean done;

        @Override
        public void onSuccess(CognitoUser user, boolean confirmed, CognitoUserCodeDeliveryDetails details) {
            done = true;
        }

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onFailure(Exception exception) {
            throw new AssertionError(exception);
        }
    }

    /** Waits for the activity to start one of the given type for a result and returns its intent. */
    public static Intent startedForResult(Activity from, Class<? extends Activity> type) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        shadowOf(from).getNextStartedActivity();
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Fills SignUpActivity's form and submits it. */
    public static void fillSignUp(SignUpActivity signUp, String name, String email, String phone, String password,
            String confirm) {
        type(signUp, R.id.signup_given_name, name);
        type(signUp, R.id.signup_email, email);
        type(signUp, R.id.signup_phone, phone);
        type(signUp, R.id.signup_password, password);
        type(signUp, R.id.signup_confirm_password, confirm);
        signUp.signUp(null);
    }

    /**
     * Enters the code on the SignUpConfirmActivity the sign-up asked for and returns it; its result
     * is not yet handed back.
     */
    public static SignUpConfirmActivity confirmSignUp(Intent request, String email, String code) {
        SignUpConfirmActivity confirm = Robolectric.buildActivity(SignUpConfirmActivity.class, request).setup().get();
        type(confirm, R.id.confirm_username, email);
        type(confirm, R.id.confirm_code, code);
        confirm.findViewById(R.id.confirm_button).performClick();
        return confirm;
    }

    /** Hands the finished activity's result back to the one that started it for the request. */
    public static void returnResult(Activity to, Intent request, Activity finished) {
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Types the credentials on SignInActivity and asks to sign in, as a garage when asked. */
    public static void submitSignIn(SignInActivity signIn, String email, String password, boolean garage) {
        type(signIn, R.id.signin_email, email);
        type(signIn, R.id.signin_password, password);
        ((CheckBox) signIn.findViewById(R.id.signin_garage)).setChecked(garage);
        signIn.findViewById(R.id.signin_button).performClick();
    }

    /** Gives the code texted to the user on MFAActivity, then opens the MainActivity sign-in starts. */
    public static MainActivity completeSignIn(SignInActivity signIn, String email) throws Exception {
        Intent request = startedForResult(signIn, MFAActivity.class);
        MFAActivity mfa = Robolectric.buildActivity(MFAActivity.class, request).setup().get();
        String code = lastCode(email, "SMS");
        assertNotNull(code);
        type(mfa, R.id.mfa_code, code);
        mfa.verify(null);
        returnResult(signIn, request, mfa);
        return mainAfter(signIn);
    }

    /** Waits for sign-in to start MainActivity and opens it. */
    public static MainActivity mainAfter(SignInActivity signIn) throws Exception {
        waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return next(signIn, MainActivity.class);
    }

    /** The fragment MainActivity's container shows. */
    public static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** Taps the Home tile of the feature (Home must be showing). */
    public static void tapTile(MainActivity main, String feature) throws Exception {
        waitUntil(() -> main.findViewById(android.R.id.list) != null);
        tap((ListView) main.findViewById(android.R.id.list), feature);
    }

    /** Taps the drawer entry of the feature. */
    public static void tapDrawer(MainActivity main, String feature) {
        tap((ListView) main.findViewById(R.id.nav_drawer_items), feature);
    }

    private static void tap(ListView list, String feature) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (feature.equals(((VehicloConfiguration.VehicloFeature) adapter.getItem(i)).name)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + feature);
    }
}
