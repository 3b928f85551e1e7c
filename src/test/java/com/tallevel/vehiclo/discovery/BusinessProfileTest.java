/*
 * Drives the Door Step garage's profile through the app's screens under Robolectric. The
 * DiscoveryTest helpers sign in or continue as guest, open the Door Step Service list and tap the
 * garage's card. Each test then acts on the views and checks what the app hands on: the intents
 * recorded by the shadow application or activity, the latest toast or dialog, and, for error
 * reports, the counts the server keeps. MAPS and SHARED are the strings that the call, navigate,
 * share and SMS checks all compare against. The report tests read the server's counts before
 * acting, so their expectations follow whatever earlier runs left there.
 */
package com.tallevel.vehiclo.discovery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.brivofen.vehiclo.client.ReportErrorMgmt;
import com.brivofen.vehiclo.db.model.User;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.client.GalleryDetailActivity;
import com.tallevel.vehiclo.fragments.client.BusinessDetailsFragment;
import com.tallevel.vehiclo.fragments.common.ReportErrorFragment;
import com.tallevel.vehiclo.util.VehicloUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboSubMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8 to 11 and 14 on the profile of the Door Step garage.
 */
public class BusinessProfileTest extends DiscoveryTest {

    /**
     * The navigate intent's data must equal this link exactly, and SHARED ends with the same
     * string.
     */
    private static final String MAPS = "http://maps.google.com/maps?q=18.5308,73.8475";
    /**
     * The text that the share action and the emergency SMS are both expected to carry: the garage
     * name from DiscoveryTest, its contact number and MAPS.
     */
    private static final String SHARED = "Garage: " + GARAGE + ", Contact: +919822010005, Location: " + MAPS;

    @Test
    public void tappingACardShowsTheProfileInTabsAndSharesIt() throws Exception {
        // A fake mail app registered for plain-text ACTION_SEND gives the ShareActionProvider one
        // target to offer. Without it, the sub-menu prepared below would be empty and
        // apps.getItem(0) would fail.
        ResolveInfo mail = new ResolveInfo();
        mail.nonLocalizedLabel = "Mail";
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        // The resolve info is registered against an intent with the same action and type as the
        // share intent, so the shadow package manager returns it for that intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        openAsGuest();
        BusinessDetailsFragment details = openGarage();
        TabLayout tabs = details.getView().findViewById(R.id.tabLayout);
        assertEquals(Arrays.asList("Information", "Gallery", "Feedback"), Arrays.asList(
                tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText()));
        // Texts are gathered from the root view, reached through the emergency layout, so the
        // whole screen is searched; containsAll ignores order and any extra texts.
        List<String> shown = texts(main.findViewById(R.id.emergencyLayout).getRootView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("FC Road", "8:00 to 18:00 Sunday Closed",
                "+919822010005", "Honda - Maruti Suzuki - Hero", "Door Step Service - Mechanical Work - Battery")));

        // Shared through the share action's menu, which offers the apps that take plain text.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The share item may not be in the toolbar menu when the fragment's view exists, so the
        // test waits for it before reading it.
        waitUntil(() -> toolbar.getMenu().findItem(R.id.shareIcon) != null);
        MenuItem share = toolbar.getMenu().findItem(R.id.shareIcon);
        // onPrepareSubMenu fills this sub-menu with one item per app that resolves the share
        // intent; clicking item 0 starts the mail component registered above.
        RoboSubMenu apps = new RoboSubMenu(main);
        ((ShareActionProvider) MenuItemCompat.getActionProvider(share)).onPrepareSubMenu(apps);
        ((RoboMenuItem) apps.getItem(0)).click();
        // The intent is read from main's shadow, because the share item starts it from that
        // activity.
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        assertEquals(SHARED, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void callAndNavigateFromTheCardAndTheInformationTab() throws Exception {
        openAsGuest();
        openTile("Door Step Service");
        businesses();
        // The call button is checked with no confirmation step, while navigate shows a dialog that
        // confirm answers before the map intent is checked.
        card(0).findViewById(R.id.callNow).performClick();
        assertStarted(Intent.ACTION_CALL, "tel:+919822010005");
        card(0).findViewById(R.id.navigate).performClick();
        confirm();
        assertStarted(Intent.ACTION_VIEW, MAPS);

        // The same two actions from the profile, where the second and third cards call and
        // navigate, and each needs confirming first.
        openDetails();
        main.findViewById(R.id.second_card).performClick();
        confirm();
        assertStarted(Intent.ACTION_CALL, "tel:+919822010005");
        main.findViewById(R.id.third_card).performClick();
        confirm();
        assertStarted(Intent.ACTION_VIEW, MAPS);
    }

    @Test
    public void navigateWithNoAppForTheMapLinkAsksForAMapsApp() throws Exception {
        openAsGuest();
        openTile("Door Step Service");
        businesses();
        // With checkActivities(true), the shadow application refuses an intent that no activity
        // resolves; no maps app is registered, so navigating ends in the toast and not a started
        // activity.
        shadowOf(app).checkActivities(true);
        card(0).findViewById(R.id.navigate).performClick();
        confirm();
        assertEquals("Please install a maps application", ShadowToast.getTextOfLatestToast());

        openDetails();
        // The card's toast is cleared, so the next assertion can only pass on a toast shown by the
        // profile's navigate card.
        ShadowToast.reset();
        main.findViewById(R.id.third_card).performClick();
        confirm();
        assertEquals("Please install a maps application", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emergencySmsSendsTheGarageToTheUsersEmergencyContact() throws Exception {
        // signIn stores this user on the server under the new email, so the signed-in app finds
        // this emergency contact.
        User known = new User();
        known.setEmergencyContact("+919822000777");
        signIn(known);
        openGarage();
        main.findViewById(R.id.emergencyLayout).performClick();
        // ACTION_SENDTO with an smsto: URI addresses the SMS to the contact; the message text
        // travels in the sms_body extra.
        Intent sms = assertStarted(Intent.ACTION_SENDTO, "smsto:+919822000777");
        assertEquals(SHARED, sms.getStringExtra("sms_body"));
    }

    @Test
    public void emergencySmsWithoutAnEmergencyNumberShowsAToast() throws Exception {
        // With null, signIn stores no user record, so the customer has no emergency contact.
        signIn(null);
        openGarage();
        main.findViewById(R.id.emergencyLayout).performClick();
        assertEquals("No emergency contact set. Add one in your profile", ShadowToast.getTextOfLatestToast());
        // Checks that the toast replaced the SMS intent and did not come alongside one.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void galleryShowsThePhotosAndATapPagesThroughThemFullSize() throws Exception {
        openAsGuest();
        ViewPager tabs = openGarage().getView().findViewById(R.id.viewPager);
        // As on a phone, the tab is opened once the spinner of the photos' download is gone.
        waitUntil(() -> !loading());
        tabs.setCurrentItem(1);
        // A child count above one means at least two cells are bound, so getChildAt(1) below
        // exists.
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.gallery_fragment_grid)).getChildCount() > 1);
        RecyclerView grid = main.findViewById(R.id.gallery_fragment_grid);
        // The grid's item count and the URL list sent to the detail screen are both compared with
        // this static list, which must also contain both server photos.
        List<String> urls = VehicloUtils.IMAGE_URLS;
        assertTrue(String.valueOf(urls), urls.containsAll(Arrays.asList(server("photos/garage-green.png"),
                server("photos/garage-red.png"))));
        assertEquals(urls.size(), grid.getAdapter().getItemCount());

        View second = grid.getChildAt(1);
        // A DOWN then an UP at the centre of the second cell forms a tap that the grid turns into
        // a click on position 1.
        float x = second.getX() + second.getWidth() / 2f, y = second.getY() + second.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The detail screen must get pos 1, the tapped cell, and the whole URL list, so it can
        // page through every photo.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("pos", -1));
        assertEquals(urls, open.getStringArrayListExtra("imageUrls"));

        // The activity is built from the intent the grid started, so the pager's page count and
        // starting page come from the imageUrls and pos extras.
        ViewPager pages = Robolectric.buildActivity(GalleryDetailActivity.class, open).setup().get()
                .findViewById(R.id.galleryPager);
        assertEquals(urls.size(), pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0);
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void reportErrorRecordsTheTickedFlagsForTheGarage() throws Exception {
        signIn(null);
        // Counts are read first because earlier runs may have raised them; the expectation is
        // built from these values.
        List<Integer> before = errorFlags();
        openGarage();
        // Submitting with nothing ticked is refused with a toast, and reportForm is then called
        // again to get the form before ticking.
        reportForm().findViewById(R.id.submitErrorReport).performClick();
        assertEquals("Select what is incorrect", ShadowToast.getTextOfLatestToast());
        View form = reportForm();
        ((CheckBox) form.findViewById(R.id.incorrectBusinessContact)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.incorrectBusinessAddress)).setChecked(true);
        form.findViewById(R.id.submitErrorReport).performClick();
        waitUntil(() -> "Thank you, the incorrect data was reported".equals(ShadowToast.getTextOfLatestToast()));

        // Flags: name, GPS location, contact, address, service type.
        List<Integer> expected = new ArrayList<>(before);
        // Ticking contact and address must raise only indices 2 and 3 by one; for example,
        // [3,0,5,1,0] becomes [3,0,6,2,0].
        expected.set(2, before.get(2) + 1);
        expected.set(3, before.get(3) + 1);
        assertEquals(expected, errorFlags());
    }

    @Test
    public void aReportTheServerRejectsIsNotShownAsReported() throws Exception {
        signIn(null);
        // The dialog is shown by hand for GARAGE-PUNE-99 and not opened from a profile, and its
        // submission must end in the failure toast.
        ReportErrorFragment report = new ReportErrorFragment();
        Bundle args = new Bundle();
        args.putString("businessId", "GARAGE-PUNE-99");
        report.setArguments(args);
        report.show(main.getSupportFragmentManager(), "reportError");
        waitUntil(() -> report.getView() != null);
        ((CheckBox) report.getView().findViewById(R.id.incorrectBusinessName)).setChecked(true);
        // Old toasts are cleared, so the wait below ends on the toast from this submission.
        ShadowToast.reset();
        report.getView().findViewById(R.id.submitErrorReport).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong, please try again later", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the report dialog from the profile's menu. */
    private View reportForm() throws Exception {
        // The menu item is clicked through main's shadow, and the fragment's view is waited for
        // before use; the dialog must carry the garage's business id.
        shadowOf(main).clickMenuItem(R.id.reportError);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("reportError").getView() != null);
        ReportErrorFragment report = (ReportErrorFragment) main.getSupportFragmentManager().findFragmentByTag("reportError");
        assertEquals("GARAGE-PUNE-5", report.getArguments().getString("businessId"));
        return report.getView();
    }

    /** The counts of reports against GARAGE-PUNE-5, read by reporting nothing. */
    private static List<Integer> errorFlags() throws Exception {
        // Reporting all-zero flags returns the current invalid flags in the reply; creds()
        // supplies the first three arguments of markError.
        return new ReportErrorMgmt().markError(creds()[0], creds()[1], creds()[2], "GARAGE-PUNE-5", "[0,0,0,0,0]")
                .getInvalidFlags();
    }

    /** Answers yes in the confirmation shown last. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be a platform AlertDialog or a support-library one, and each type
        // has its own getButton, so each is cast separately.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Idling the main looper runs work posted by the button click, such as starting the
        // intent, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent assertStarted(String action, String data) {
        // Takes the next intent the application started and fails if its action or data string
        // differs; the intent is returned for further checks.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        return intent;
    }

    private static String server(String key) throws Exception {
        // Builds the full URL expected for a server photo from the link that ServerLinks returns
        // at run time.
        return com.brivofen.vehiclo.client.utils.ServerLinks.getServerLink() + "/vehiclo/" + key;
    }
}
