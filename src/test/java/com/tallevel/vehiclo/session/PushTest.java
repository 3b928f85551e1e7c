/*
 * Drives PushListenerService under Robolectric with pushes built by push(). With MainActivity
 * open, a push shows a dialog on the current screen and posts nothing. Once inTheBackground()
 * marks the app's process as cached, the same listener posts a notification instead: its layout
 * and large icon depend on the push title, and a booking push's tap leads through SplashActivity
 * to My Bookings. The last two tests check the device token the backend holds after sign-in, and
 * the analytics events found in the log under the "AnalyticsClient" tag.
 */
package com.tallevel.vehiclo.session;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazonaws.mobile.AWSConfiguration;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.activities.SplashActivity;
import com.tallevel.vehiclo.fragments.HomeFragment;
import com.tallevel.vehiclo.fragments.client.ServiceBookingListFragment;
import com.tallevel.vehiclo.services.PushListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 25 (a push in the foreground and in the background), 32 (usage analytics) and 35 (the
 * device's push token held by the backend).
 */
public class PushTest extends SessionTestBase {

    /**
     * The payload carries its text under the key "default". The tests write that text as a title,
     * a bar, then a message; the booking test reads the part before the bar back as the
     * notification's content title.
     */
    private static Bundle push(String text) {
        Bundle data = new Bundle();
        data.putString("default", text);
        return data;
    }

    /** Signs a new user up and in; returns the email. */
    private static String signedIn() throws Exception {
        // The nanoTime suffix makes each call sign up an address not used before.
        String email = "push" + System.nanoTime() + "@vehiclo.example";
        signUp("Pooja", email, null);
        signIn(email, false);
        return email;
    }

    @Test
    public void pushInTheForegroundShowsADialogOnTheOpenScreen() throws Exception {
        // MainActivity is set up first so the push has an open screen to show its dialog on.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final PushListenerService service = Robolectric.buildService(PushListenerService.class).create().get();
        String shown = dialogAfter(() -> service.onMessageReceived("VehicloAll", push("Offer Update|20% off brakes")));
        assertTrue(shown, shown.contains("Offer Update") && shown.contains("20% off brakes"));
        assertTrue(shown(main) instanceof HomeFragment);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted while the app is in the foreground; the dialog takes its
        // place.
        assertEquals(0, shadowOf(notifications).size());
    }

    /** Puts the app's process in the background and hands the push to the listener; returns what it posted. */
    private static Notification inTheBackground(String text) {
        Context app = RuntimeEnvironment.getApplication();
        // The process is named after the app's package so the listener finds it in the shadowed
        // ActivityManager's list. Its importance is set to cached, which makes the app count as
        // not in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        Robolectric.buildService(PushListenerService.class).create().get().onMessageReceived("VehicloAll", push(text));
        // Only the notification posted under id 0 is read, so each push is expected there.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void offerAndUpdatePushesInTheBackgroundShowTheirOwnPictureAndLayout() throws Exception {
        Notification offer = inTheBackground("Offer Update|20% off brakes");
        assertEquals(R.layout.vehiclo_offer_dialog, offer.bigContentView.getLayoutId());
        // One pixel of the large icon is compared with a fixed opaque colour. This tells the offer
        // picture apart from the update picture.
        assertEquals(0xFFFF9800, offer.getLargeIcon().getBitmap().getPixel(24, 24));
        Notification update = inTheBackground("Vehiclo Update|New garages near you");
        assertEquals(R.layout.vehiclo_update_dialog, update.bigContentView.getLayoutId());
        assertEquals(0xFF673AB7, update.getLargeIcon().getBitmap().getPixel(24, 24));
    }

    @Test
    public void bookingPushInTheBackgroundIsANotificationWhoseTapOpensMyBookings() throws Exception {
        // Signing in first gives the tap a user to open My Bookings for.
        signedIn();
        Context app = RuntimeEnvironment.getApplication();
        Notification notification = inTheBackground("Booking Update|MH12AB1234:Ready for delivery");
        assertEquals("Booking Update", shadowOf(notification).getContentTitle().toString());
        // The tap opens SplashActivity, which hands the push on to MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The saved intent is replayed into a new SplashActivity, which must start MainActivity
        // with the push.
        final MainActivity main = next(Robolectric.buildActivity(SplashActivity.class, tap).setup().get(), MainActivity.class);
        assertTrue(shown(main) instanceof ServiceBookingListFragment);
        // The clipboard ends up holding the text before the colon in the message, here the vehicle
        // number.
        assertEquals("MH12AB1234", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        List<String> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialogs.add(texts(dialog.getWindow().getDecorView()).toString());
        }
        // Each dialog is reduced to its texts in order: title, message, then the buttons.
        assertTrue(dialogs.toString(), dialogs.contains("[Booking Update, MH12AB1234:Ready for delivery, Ok, Got it!]"));
        // The title extra is gone from MainActivity's intent once the push has been shown.
        assertNull(main.getIntent().getStringExtra("NOTIFY_TITLE"));
    }

    @Test
    public void signedInStartRegistersTheDeviceTokenWithTheBackend() throws Exception {
        // Polls the backend until it lists this install's token under the new user's email.
        waitForDeviceToken(signedIn());
    }

    @Test
    public void appUseIsRecordedInAnalyticsSessions() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and stopping the activity is what should close the analytics session.
        main.pause().stop();
        List<String> submitted = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsClient")) {
            // Log lines start with the Pinpoint app id and a colon. Removing that prefix leaves
            // the event name with its attributes and metrics.
            submitted.add(item.msg.replace(AWSConfiguration.AMAZON_PINPOINT_APP_ID + ": ", ""));
        }
        assertTrue(submitted.toString(), submitted.contains("VehicloAnalytics attributes={ScreenName=MainActivity} metrics={}"));
        assertTrue(submitted.toString(), submitted.contains("VehicloAnalytics attributes={} metrics={Visit=1.0}"));
        // The start is the first exact match, and it is -1 when none was logged.
        int start = submitted.indexOf("_session.start attributes={} metrics={}");
        int stop = -1;
        // The loop keeps the last stop event, so a stop after the start is found even if earlier
        // sessions stopped too.
        for (int i = 0; i < submitted.size(); i++) {
            if (submitted.get(i).startsWith("_session.stop")) {
                stop = i;
            }
        }
        assertTrue(submitted.toString(), start >= 0 && stop > start);
    }
}
