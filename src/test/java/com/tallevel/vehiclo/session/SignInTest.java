/*
 * Walks the sign-in screens as a user would, through SplashActivity, SignInActivity, the sign-up
 * and forgot-password screens and MainActivity, using the helpers of SessionTestBase. Each test
 * signs up fresh emails from email(), so tests don't share users. Results are read from the shown
 * dialogs, toasts, drawer and tile lists, the identity manager and the values
 * VehicloUtils.getUserValues() hands to backend calls. The guest, customer and garage roles each
 * get a different drawer and tile list, and sign-out resets the stored values to the guest's.
 */
package com.tallevel.vehiclo.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.brivofen.vehiclo.client.UserMgmt;
import com.brivofen.vehiclo.db.model.User;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.activities.SignInActivity;
import com.tallevel.vehiclo.activities.SplashActivity;
import com.tallevel.vehiclo.activities.userpools.ForgotPasswordActivity;
import com.tallevel.vehiclo.fragments.HomeFragment;
import com.tallevel.vehiclo.fragments.client.ServiceBookingListFragment;
import com.tallevel.vehiclo.util.VehicloUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-5: start as guest or user, sign up and confirm, sign in with MFA, reset a password, sign
 * out and in as someone else, and the garage role chosen at sign-in.
 */
public class SignInTest extends SessionTestBase {

    /**
     * The nanoTime suffix gives each call an address no earlier sign-up used.
     */
    private static String email(String who) {
        return who + System.nanoTime() + "@vehiclo.example";
    }

    @Test
    public void guestReachesHomeAndBackClosesTheDrawerBeforeLeaving() throws Exception {
        // With no session, Splash must open SignInActivity, and the guest button then opens
        // MainActivity and finishes SignInActivity.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SignInActivity signIn = next(splash, SignInActivity.class);
        signIn.findViewById(R.id.signin_guest_button).performClick();
        MainActivity main = next(signIn, MainActivity.class);
        assertTrue(signIn.isFinishing());
        // Home with the service tiles, the customer drawer and a sign-in button; no bounce to Splash.
        assertTrue(shown(main) instanceof HomeFragment);
        // Home lists the customer service tiles in this order; the garage test expects a different
        // list.
        assertEquals(Arrays.asList("Door Step Service", "Towing", "Tyre Works", "Battery", "Fuel", "Body Works",
                "Auto Spa", "Car Service", "Bike Service", "Others", "Offers"), tileNames(main));
        assertEquals(Arrays.asList("Home", "Profile", "Favourites", "My Bookings"), drawerTitles(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_signin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_signout).getVisibility());
        // Nothing is started after MainActivity, so the guest is not sent back to Splash.
        assertNull(shadowOf(main).getNextStartedActivity());
        // A guest asking for a drawer feature is told to sign in.
        final ListView items = main.findViewById(R.id.nav_drawer_items);
        // Item 2 of the drawer is Favourites (Home, Profile, Favourites, My Bookings), a feature a
        // guest may not use.
        assertTrue(dialogAfter(() -> shadowOf(items).performItemClick(2))
                .contains(main.getString(R.string.signin_required)));
        // Back closes an open drawer first, then leaves Home.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer at once, without animation, so the test starts from a
        // fully open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // The drawer slides shut over the next frames, each of which scrolls it on.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closed the drawer; the second one finishes the activity.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void signUpConfirmAndSignInWithMfaOpensHomeAsTheUser() throws Exception {
        String email = email("ravi");
        assertTrue(signUp("Ravi", email, null).contains("Sign up confirmed"));
        MainActivity main = signIn(email, false);
        assertTrue(identityManager().isUserSignedIn());
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("Ravi", headerName(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_signout).getVisibility());
        assertEquals(Arrays.asList("Home", "Profile", "Favourites", "My Bookings"), drawerTitles(main));
        // The backend now holds the user, made from the pool's attributes, and calls carry them.
        String[] values = VehicloUtils.getUserValues();
        // The values are provider, token and user, in that order, as fetchUser takes them below.
        assertEquals(email, values[2]);
        User user = new UserMgmt().fetchUser(values[0], values[1], email);
        assertEquals("Ravi", user.getDisplayName());
        assertEquals(PHONE, user.getDefaultUserContact());
        // A drawer feature, then Back returns Home.
        shadowOf((ListView) main.findViewById(R.id.nav_drawer_items)).performItemClick(3);
        assertTrue(shown(main) instanceof ServiceBookingListFragment);
        // Back from a drawer feature returns to Home instead of finishing the activity.
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());
        // The next start goes straight to Home.
        next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void badSignUpsWrongCodesAndWrongPasswordsAreRefused() throws Exception {
        String email = email("asha");
        // A confirmation that differs from the password is refused.
        assertTrue(dialogAfter(() -> signUpForm("Asha", email, PHONE, PASSWORD, "Abcdef1?"))
                .contains("Passwords do not match"));
        // A lowercase-only password is refused with the same message as a mismatch.
        assertTrue(dialogAfter(() -> signUpForm("Asha", email, PHONE, "abcdefgh", "abcdefgh"))
                .contains("Passwords do not match"));
        // A number without the leading plus and country code is refused.
        assertTrue(dialogAfter(() -> signUpForm("Asha", email, "9876543210", PASSWORD, PASSWORD))
                .contains("Enter the phone number"));
        // Here the number after +91 is one digit short of the ten in PHONE, and it is refused too.
        assertTrue(dialogAfter(() -> signUpForm("Asha", email, "+91987654321", PASSWORD, PASSWORD))
                .contains("Enter the phone number"));
        // No code was logged, so none of the refused forms reached the user pool.
        assertNull(lastCode(email, ""));
        // A wrong confirmation code leaves the user unconfirmed.
        assertTrue(signUp("Asha", email, "12345").contains("Sign up confirmation failed"));
        // The user from the failed confirmation is still unconfirmed, so signing in fails.
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertTrue(dialogAfter(() -> submitSignIn(signIn, email, PASSWORD, false)).contains("Sign in failed"));
        // A confirmed user with a wrong password gets no code and no session.
        String other = email("bala");
        signUp("Bala", other, null);
        assertTrue(dialogAfter(() -> submitSignIn(signIn, other, "Wrong1!pass", false))
                .contains("Incorrect username or password"));
        // No screen was started for a result, so a wrong password never reaches the MFA code step.
        assertNull(shadowOf(signIn).getNextStartedActivityForResult());
        assertFalse(identityManager().isUserSignedIn());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        String email = email("chitra");
        signUp("Chitra", email, null);
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The email must be typed before the forgot button is clicked, since the reset is sent for
        // that address.
        type(signIn, R.id.signin_email, email);
        signIn.findViewById(R.id.signin_forgot_password_button).performClick();
        final Intent request = startedForResult(signIn, ForgotPasswordActivity.class);
        // The toast names the medium, EMAIL, and the address the code went to.
        assertEquals(signIn.getString(R.string.signin_code_sent, "EMAIL", email), ShadowToast.getTextOfLatestToast());
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, request).setup().get();
        type(forgot, R.id.forgot_password_password, "Newpass1!");
        type(forgot, R.id.forgot_password_verification_code, lastCode(email, ""));
        // The click handler is called directly; it is passed null for the view it would get.
        forgot.forgotPassword(null);
        // Robolectric does not return activity results by itself, so the result
        // ForgotPasswordActivity set is handed back to SignInActivity here.
        assertTrue(dialogAfter(() -> shadowOf(signIn).receiveResult(request, shadowOf(forgot).getResultCode(),
                shadowOf(forgot).getResultIntent())).contains(signIn.getString(R.string.signin_password_reset)));
        // The old password fails, the new one signs in.
        assertTrue(dialogAfter(() -> submitSignIn(signIn, email, PASSWORD, false)).contains("Sign in failed"));
        // The email field still holds the address from the failed attempt, so only the password is
        // typed again.
        type(signIn, R.id.signin_password, "Newpass1!");
        signIn.findViewById(R.id.signin_button).performClick();
        completeSignIn(signIn, email);
        assertTrue(identityManager().isUserSignedIn());
    }

    @Test
    public void signingOutAndInAsSomeoneElseCarriesTheNewIdentity() throws Exception {
        String first = email("dev");
        String second = email("esha");
        signUp("Dev", first, null);
        signUp("Esha", second, null);
        MainActivity main = signIn(first, false);
        // The copy keeps the first user's values for comparing with the second user's.
        String[] before = VehicloUtils.getUserValues().clone();
        assertEquals(first, before[2]);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        SignInActivity signIn = next(main, SignInActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(identityManager().isUserSignedIn());
        // After sign-out the identity manager holds the guest placeholder user.
        assertEquals("guest@guest.com", identityManager().getmLoggedInUser().getEmailId());
        submitSignIn(signIn, second, PASSWORD, false);
        MainActivity again = completeSignIn(signIn, second);
        String[] after = VehicloUtils.getUserValues();
        assertEquals(second, after[2]);
        // The second session carries a token different from the first.
        assertNotEquals(before[1], after[1]);
        assertEquals(second, identityManager().getmLoggedInUser().getEmailId());
        assertEquals("Esha", headerName(again));
    }

    @Test
    public void signingOutAndContinuingAsGuestCarriesTheGuestValues() throws Exception {
        String email = email("farah");
        signUp("Farah", email, null);
        MainActivity main = signIn(email, false);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        SignInActivity signIn = next(main, SignInActivity.class);
        signIn.findViewById(R.id.signin_guest_button).performClick();
        next(signIn, MainActivity.class);
        // The guest's first screen reports the guest, and no one's name is left for the Feedback tab.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AnalyticsClient");
        // The loop keeps the last logged event that reports a Who attribute.
        String who = null;
        for (ShadowLog.LogItem event : events) {
            who = event.msg.contains("{Who=") ? event.msg : who;
        }
        assertTrue(who, who.contains("{Who=guest}"));
        // A guest's calls go out with provider "google", token "guest" and user "guest".
        assertEquals(Arrays.asList("google", "guest", "guest"), Arrays.asList(VehicloUtils.getUserValues()));
        assertNull(identityManager().getUserName());
    }

    @Test
    public void garageSignInLoadsItsBusinessAndGarageFeatures() throws Exception {
        // A garage signs up with its business id where a customer gives an email.
        signUp("Kothrud Auto Care", "GARAGE-PUNE-1", null);
        MainActivity main = signIn("GARAGE-PUNE-1", true);
        // A garage sign-in is not a user; the identity manager holds the business under the same
        // id instead.
        assertFalse(identityManager().isUser());
        assertEquals("GARAGE-PUNE-1", identityManager().getmBusiness().getObjectID());
        assertEquals("GARAGE-PUNE-1", VehicloUtils.getUserValues()[2]);
        // The device token is registered under the business id, not an email.
        waitForDeviceToken("GARAGE-PUNE-1");
        assertEquals(Arrays.asList("Home", "My Business Profile", "My Feedback", "My Jobs", "My Offers"),
                drawerTitles(main));
        assertEquals(Arrays.asList("My Business Profile", "My Feedback", "My Jobs", "My Offers"), tileNames(main));
        // Started again later (a new process), the app resumes the open session as the garage.
        freshClient();
        final SignInActivity resumed = next(Robolectric.buildActivity(SplashActivity.class).setup().get(),
                SignInActivity.class);
        // SignInActivity resumes the open session in the background, so the test waits until it
        // starts the next activity.
        waitUntil(() -> shadowOf(resumed).peekNextStartedActivity() != null);
        main = next(resumed, MainActivity.class);
        assertFalse(identityManager().isUser());
        assertEquals("GARAGE-PUNE-1", identityManager().getmBusiness().getObjectID());
        // For the garage, Home lists the garage features, starting with My Business Profile.
        assertEquals("My Business Profile", tileNames(main).get(0));
    }
}
