/*
 * Drives the offers screens through the app's activities under Robolectric and checks both what
 * the UI shows and what the offers service then holds. Customer tests sign in with an address made
 * unique by System.nanoTime(), open the offers tile, wait for a known published row and reach a
 * garage profile through the row's long-press menu. Garage tests sign in with a garage id and
 * create, publish, edit and delete offers through the form. Server state is read back through
 * OffersMgmt using the three credential strings from creds(). The private helpers fetch the offers
 * of GARAGE-PUNE-1 and pick one out by title.
 */
package com.tallevel.vehiclo.garage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivofen.vehiclo.client.OffersMgmt;
import com.brivofen.vehiclo.db.model.Offers;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.activities.SplashActivity;
import com.tallevel.vehiclo.fragments.business.BusinessOfferListFragment;
import com.tallevel.vehiclo.fragments.client.BusinessDetailsFragment;
import com.tallevel.vehiclo.fragments.client.UserOfferListFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 24: customers browse published offers; job 30: the garage keeps its own offers.
 */
public class OffersTest extends GarageAppTest {

    @Test
    public void offersTileListsPublishedOffersAndOpensTheGarage() throws Exception {
        // The nanoTime suffix makes the customer address differ from run to run.
        MainActivity main = signIn("offers" + System.nanoTime() + "@vehiclo.example", false);
        tapTile(main, "Offers");
        ListView list = shown(main, UserOfferListFragment.class).getView().findViewById(R.id.user_offers_list);
        waitUntil(() -> row(list, "Monsoon check-up") != null);
        // "Chain care" is a row the GARAGE-PUNE-2 test waits for in the garage's own list, yet it
        // must not be shown to customers here.
        assertFalse(texts(list).contains("Chain care"));

        // The long-press menu's "View business" entry must open the garage profile, whose name is
        // then read from fragment_highlight.
        choose(longPress(list, "Monsoon check-up"), "View business");
        shown(main, BusinessDetailsFragment.class);
        assertEquals("Kothrud Auto Care", ((TextView) main.findViewById(R.id.fragment_highlight)).getText().toString());
    }

    @Test
    public void keyboardLongPressOpensThePressedOffersGarage() throws Exception {
        MainActivity main = signIn("keys" + System.nanoTime() + "@vehiclo.example", false);
        String[] creds = creds();
        // A second published offer, valid for one day (86400000 ms), is created straight on the
        // server under another garage, so the list holds a row other than the check-up offer.
        Offers towing = new Offers();
        towing.setBusinessId("GARAGE-PUNE-3");
        towing.setBusinessName("Hadapsar Towing and Tyres");
        towing.setOfferTitle("Towing " + System.nanoTime());
        towing.setOfferDesc("Free towing within 5 km");
        towing.setStatus("Published");
        towing.setValidDate(System.currentTimeMillis() + 86400000L);
        new OffersMgmt().createOrUpdateOffers(creds[0], creds[1], creds[2], towing);
        tapTile(main, "Offers");
        ListView list = shown(main, UserOfferListFragment.class).getView().findViewById(R.id.user_offers_list);
        // The towing row is long-pressed first and its menu dismissed unused, so the keyboard
        // press below follows a touch on a different row.
        longPress(list, towing.getOfferTitle()).dismiss();

        // With a keyboard the customer selects the other offer and holds the centre key.
        waitUntil(() -> row(list, "Monsoon check-up") != null);
        // keyLongPress gets the check-up row's view; the expected garage name shows the menu
        // belongs to that row and not to the towing row touched just before.
        choose(keyLongPress(list, row(list, "Monsoon check-up")), "View business");
        shown(main, BusinessDetailsFragment.class);
        assertEquals("Kothrud Auto Care", ((TextView) main.findViewById(R.id.fragment_highlight)).getText().toString());
    }

    @Test
    public void offlineOffersKeepTheMessageThatOpensSettings() throws Exception {
        MainActivity main = signIn("offline" + System.nanoTime() + "@vehiclo.example", false);
        // A null active network makes the app see no connection before the tile is tapped.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapTile(main, "Offers");
        TextView message = shown(main, UserOfferListFragment.class).getView().findViewById(R.id.text_message_view);
        // The test goes on only after a progress dialog has been shown and closed again, so the
        // click lands after loading has ended.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        // Clearing earlier starts makes getNextStartedActivity return the activity the click
        // starts.
        shadowOf(main).clearNextStartedActivities();
        message.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void viewBusinessAnsweredAfterTheAppWentToTheBackgroundStillOpensTheGarage() throws Exception {
        MainActivity main = signIn("offers" + System.nanoTime() + "@vehiclo.example", false);
        tapTile(main, "Offers");
        ListView list = shown(main, UserOfferListFragment.class).getView().findViewById(R.id.user_offers_list);
        waitUntil(() -> row(list, "Monsoon check-up") != null);

        // "View business" is tapped and, before the garage has loaded, the user leaves the app.
        ListView items = ((AlertDialog) longPress(list, "Monsoon check-up")).getListView();
        // The menu's items are walked through its adapter, and the one reading "View business" is
        // clicked with its own view and index, so the lifecycle calls below follow the click at
        // once.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals("View business")) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        // The activity's state is saved before the garage has loaded, yet the "Garage Profile"
        // fragment must still be added and show the expected name.
        instrumentation.callActivityOnSaveInstanceState(main, new Bundle());
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Garage Profile") != null);
        assertEquals("Kothrud Auto Care", ((TextView) main.findViewById(R.id.fragment_highlight)).getText().toString());
    }

    @Test
    public void offerUpdatePushOpensTheOffersList() throws Exception {
        signIn("push" + System.nanoTime() + "@vehiclo.example", false);
        // The intent carries the notification title and message extras given to the splash
        // activity; the title "Offer Update" must lead to the customer offers list.
        Intent tap = new Intent().putExtra("NOTIFY_TITLE", "Offer Update").putExtra("NOTIFY_MESSAGE", "20% off");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // next() gives the MainActivity started from the splash screen, whose shown fragment must
        // be the offers list.
        MainActivity main = next(splash, MainActivity.class);
        ListView list = shown(main, UserOfferListFragment.class).getView().findViewById(R.id.user_offers_list);
        waitUntil(() -> row(list, "Monsoon check-up") != null);
    }

    @Test
    public void garageCreatesPublishesAndDeletesOffers() throws Exception {
        MainActivity main = signIn("GARAGE-PUNE-1", true);
        String[] creds = creds();
        // Published offers already on the server are counted rather than assumed to be none,
        // because the header shows that count against a limit of 3.
        long before = garageOffers(creds).stream().filter(offer -> offer.getStatus().equals("Published")).count();
        tapTile(main, "My Offers");
        BusinessOfferListFragment offers = shown(main, BusinessOfferListFragment.class);
        ListView list = offers.getView().findViewById(R.id.business_offers_list);
        TextView header = main.findViewById(R.id.fragment_highlight);
        String used = main.getString(R.string.max_offers_consumed);
        // With two published offers, for example, the header must read the max_offers_consumed
        // text followed by "2/3".
        waitUntil(() -> header.getText().toString().equals(used + before + "/3") && row(list, "Monsoon check-up") != null);

        // Both titles carry a nanoTime suffix, so lookups by title match the rows this run adds.
        String kept = "Kept " + System.nanoTime(), dropped = "Dropped " + System.nanoTime();
        addOffer(main, kept);
        addOffer(main, dropped);
        // The check waits until the second offer is on the server, then reads the first.
        waitUntil(() -> offer(creds, dropped) != null);
        Offers created = offer(creds, kept);
        assertNotNull(created.getOfferId());
        // A newly added offer is stored as "Open", with an id and a validity date later than now.
        assertEquals("Open", created.getStatus());
        assertTrue(created.getValidDate() > System.currentTimeMillis());

        choose(longPress(list, kept), "Test publish");
        waitUntil(() -> "Published".equals(offer(creds, kept).getStatus()));
        // Publishing raises the header count by one, e.g. "2/3" becomes "3/3".
        waitUntil(() -> header.getText().toString().equals(used + (before + 1) + "/3"));
        choose(longPress(list, kept), "Delete offer");
        // Deleting a published offer is refused: the invalid_offer_deletion text is shown and the
        // server keeps the status "Published".
        assertTrue(shownTexts(main.getWindow()).contains(main.getString(R.string.invalid_offer_deletion)));
        assertEquals("Published", offer(creds, kept).getStatus());
        choose(longPress(list, dropped), "Delete offer");
        // An open offer can be deleted; the server keeps it with the status "Deleted" while its
        // row leaves the list.
        waitUntil(() -> "Deleted".equals(offer(creds, dropped).getStatus()));
        waitUntil(() -> row(list, dropped) == null);
    }

    @Test
    public void keyboardLongPressEditsThePressedOffer() throws Exception {
        MainActivity main = signIn("GARAGE-PUNE-2", true);
        tapTile(main, "My Offers");
        ListView list = shown(main, BusinessOfferListFragment.class).getView().findViewById(R.id.business_offers_list);
        waitUntil(() -> row(list, "Chain care") != null);
        String other = "Other " + System.nanoTime();
        // An offer is added and edited by touch first, so the form holds its title before the
        // keyboard path is tried.
        addOffer(main, other);
        choose(longPress(list, other), "Edit offer");
        assertEquals(other, ((TextView) main.findViewById(R.id.offer_title)).getText().toString());

        // With a keyboard the garage selects the row and holds the centre key: the menu is the
        // selected row's.
        waitUntil(() -> row(list, "Chain care") != null);
        choose(keyLongPress(list, row(list, "Chain care")), "Edit offer");
        // The form title changes to "Chain care" only if the keyboard menu acted on the selected
        // row.
        assertEquals("Chain care", ((TextView) main.findViewById(R.id.offer_title)).getText().toString());
    }

    /** Fills the form with the title and a 7-day validity and confirms it. */
    private static void addOffer(MainActivity main, String title) throws Exception {
        type(main, R.id.offer_title, title);
        type(main, R.id.offer_description, title + " for every car");
        ((Spinner) main.findViewById(R.id.offersValidity)).setSelection(1);
        main.findViewById(R.id.addNewOffer).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The helper returns once the title field is empty again, so a following addOffer starts
        // on an empty form.
        waitUntil(() -> ((TextView) main.findViewById(R.id.offer_title)).getText().length() == 0);
    }

    private static List<Offers> garageOffers(String[] creds) throws Exception {
        // The garage id is fixed here, whatever account the test signed in with; the last argument
        // is passed as null.
        return new OffersMgmt().fetchGarageOffers(creds[0], creds[1], creds[2], "GARAGE-PUNE-1", null);
    }

    private static Offers offer(String[] creds, String title) throws Exception {
        // Each call fetches afresh, so a waitUntil condition that uses offer() sees the server's
        // current state on every check; it returns the first title match, or null when none
        // matches.
        for (Offers offer : garageOffers(creds)) {
            if (offer.getOfferTitle().equals(title))
                return offer;
        }
        return null;
    }
}
