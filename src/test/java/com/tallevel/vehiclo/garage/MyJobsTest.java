/*
 * Tests of the garage's job list. Each test signs in as GARAGE-PUNE-1, opens My Jobs and works on
 * the BusinessJobListFragment list. The tests cover opening a card and its long-press menu through
 * to the vehicle history, a keyboard long press on a selected card, and a walk-in job made through
 * the vehicle search dialog. Cards are seeded and read back with JobCardMgmt using creds().
 * Registrations carry a nanoTime suffix so each run looks for its own rows.
 */
package com.tallevel.vehiclo.garage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivofen.vehiclo.client.JobCardMgmt;
import com.brivofen.vehiclo.client.VehicleMgmt;
import com.brivofen.vehiclo.db.model.JobCard;
import com.brivofen.vehiclo.db.model.Vehicle;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.fragments.business.BusinessJobListFragment;
import com.tallevel.vehiclo.fragments.business.BusinessProfileFragment;
import com.tallevel.vehiclo.fragments.business.VehicleHistoryListFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 27 to 29: the garage's job list and its menu, a walk-in job card (the vehicle search
 * refusing an empty number and a vehicle type the garage does not take), and a vehicle's history.
 */
public class MyJobsTest extends GarageAppTest {

    @Test
    public void myJobsListsTheGarageCardsAndItsMenuOpensTheVehicleHistory() throws Exception {
        MainActivity main = signIn("GARAGE-PUNE-1", true);
        // The tabs of the profile and of a job card go with their screens and take no later menu choice.
        tapTile(main, "My Business Profile");
        shown(main, BusinessProfileFragment.class);
        main.onBackPressed();
        tapTile(main, "My Jobs");
        View jobs = shown(main, BusinessJobListFragment.class).getView();
        ListView cards = jobs.findViewById(R.id.service_booking_list);
        // The past filter shows the existing card for MH12AB1234.
        jobs.findViewById(R.id.toggle_past).performClick();
        waitUntil(() -> row(cards, "MH12AB1234") != null);
        row(cards, "MH12AB1234").findViewById(R.id.card_view).performClick();
        shown(main, JobCardFragment.class);
        main.onBackPressed();
        // Looked up again because returning from the card shows a new view of the list.
        ListView list = shown(main, BusinessJobListFragment.class).getView().findViewById(R.id.service_booking_list);

        AlertDialog menu = (AlertDialog) longPress(list, "MH12AB1234");
        // The menu must hold exactly three items, so no profile or job card tab items were added
        // to it.
        assertEquals(3, menu.getListView().getAdapter().getCount());
        choose(menu, "View history");
        ListView history = shown(main, VehicleHistoryListFragment.class).getView().findViewById(R.id.vehicl_history_list);
        waitUntil(() -> row(history, "MH12AB1234") != null);
    }

    @Test
    public void keyboardLongPressOpensThePressedCardsHistory() throws Exception {
        MainActivity main = signIn("GARAGE-PUNE-1", true);
        String[] creds = creds();
        // Two cards with different prefixes, so their registrations cannot match each other.
        String first = saveCard(creds, "MH12KA"), second = saveCard(creds, "MH12KB");
        tapTile(main, "My Jobs");
        View jobs = shown(main, BusinessJobListFragment.class).getView();
        ListView cards = jobs.findViewById(R.id.service_booking_list);
        // The today filter applies because saveCard dates cards at the current time.
        jobs.findViewById(R.id.toggle_today).performClick();
        waitUntil(() -> row(cards, first) != null);
        // A touch long press on the first card, dismissed, so the key long press below must open
        // the menu for the second card rather than the first.
        longPress(cards, first).dismiss();

        // With a keyboard the garage selects the other card and holds the centre key.
        waitUntil(() -> row(cards, second) != null);
        choose(keyLongPress(cards, row(cards, second)), "View history");
        ListView history = shown(main, VehicleHistoryListFragment.class).getView().findViewById(R.id.vehicl_history_list);
        // The history must be for the second card's registration.
        waitUntil(() -> row(history, second) != null);
    }

    @Test
    public void walkInVehicleGetsAJobCardOnTheServer() throws Exception {
        MainActivity main = signIn("GARAGE-PUNE-1", true);
        tapTile(main, "My Jobs");
        BusinessJobListFragment jobs = shown(main, BusinessJobListFragment.class);

        // An empty registration finds nothing and leaves the list showing.
        search(main, "");
        // Identity comparison checks that the same list fragment is still shown.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) == jobs);

        // A bike is refused by this car garage.
        String[] creds = creds();
        Vehicle bike = new Vehicle();
        // nanoTime modulo 10000 adds up to four digits, giving a new bike each run.
        bike.setVehicleRegNumber("MH12BK" + System.nanoTime() % 10000);
        bike.setVehicleType("Two Wheeler");
        // The bike is stored first so the search finds it and refuses it by type.
        new VehicleMgmt().createOrupdateVehicle(creds[0], creds[1], creds[2], bike);
        search(main, bike.getVehicleRegNumber());
        waitUntil(() -> shownTexts(ShadowDialog.getLatestDialog().getWindow()).contains(main.getString(R.string.vehicle_type_mismatch)));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) == jobs);

        // An unstored registration opens a blank job card for a walk-in.
        String registration = "MH12WI" + System.nanoTime() % 10000;
        search(main, registration);
        View card = shown(main, JobCardFragment.class).getView();
        waitUntil(() -> card.findViewById(R.id.vehOwnerName) != null && !loading());
        ((EditText) card.findViewById(R.id.vehOwnerName)).setText("Walk In");
        ((EditText) card.findViewById(R.id.vehOwnerContact)).setText("+919811100000");
        ((EditText) card.findViewById(R.id.vehName)).setText("City");
        TextView submit = card.findViewById(R.id.submitJobCard);
        // On a new card, the submit button carries the garage's accept status text.
        assertEquals(main.getString(R.string.job_card_garage_status_accept), submit.getText().toString());
        // Submit is pressed again on every poll until an alert dialog is showing, so a click made
        // before the form is ready is retried.
        waitUntil(() -> {
            submit.performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polls the server until the card exists, then checks its status, the garage's business
        // name, the typed customer name and a filled-in vehicle make.
        waitUntil(() -> card(creds, registration) != null);
        JobCard saved = card(creds, registration);
        assertEquals("Scheduled", saved.getStatus());
        assertEquals("Kothrud Auto Care", saved.getBusinessName());
        assertEquals("Walk In", saved.getCustomerName());
        assertNotNull(saved.getVehicleMake());
        ListView list = shown(main, BusinessJobListFragment.class).getView().findViewById(R.id.service_booking_list);
        // After submitting, the app is back on the job list, which shows the new card.
        waitUntil(() -> row(list, registration) != null);
    }

    /** Adds a new job for the registration through the vehicle search dialog. */
    private static void search(MainActivity main, String registration) throws Exception {
        AlertDialog search = searchVehicle(main, R.id.addNewJob, registration);
        // Waiting for the dialog to close lets the caller see the result of the search.
        waitUntil(() -> !search.isShowing());
    }

    /** Saves a scheduled card for today at the garage for a new registration with the prefix; returns the registration. */
    private static String saveCard(String[] creds, String prefix) throws Exception {
        JobCard card = new JobCard();
        // nanoTime gives each seeded card its own booking id.
        card.setBookingId("JCID-" + System.nanoTime());
        card.setBusinessId("GARAGE-PUNE-1");
        card.setCustomerName("Asha");
        card.setCustomerContact("+919811100001");
        card.setVehicleRegistration(prefix + System.nanoTime() % 10000);
        card.setVehicleType("Four Wheeler");
        // Dated now so the today filter lists it.
        card.setAppointmentDate(System.currentTimeMillis());
        card.setStatus("Scheduled");
        new JobCardMgmt().createOrUpdateJobCards(creds[0], creds[1], creds[2], card);
        return card.getVehicleRegistration();
    }

    private static JobCard card(String[] creds, String registration) throws Exception {
        // Fetches all of the garage's appointments and scans them in order. Returns null while the
        // card is not yet stored, which lets waitUntil poll on it.
        List<JobCard> cards = new JobCardMgmt().fetchAppointments(creds[0], creds[1], creds[2], "GARAGE-PUNE-1", null);
        for (JobCard card : cards) {
            if (registration.equals(card.getVehicleRegistration()))
                return card;
        }
        return null;
    }
}
