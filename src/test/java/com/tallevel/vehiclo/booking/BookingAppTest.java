package com.tallevel.vehiclo.booking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.amazonaws.mobile.AWSMobileClient;
import com.brivofen.vehiclo.client.JobCardMgmt;
import com.brivofen.vehiclo.db.model.JobCard;
import com.tallevel.vehiclo.AppTest;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.activities.SignInActivity;
import com.tallevel.vehiclo.util.VehicloUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs a customer or a garage in through SignInActivity and reaches the app's screens and
 * server the way the booking jobs do.
 */
public abstract class BookingAppTest extends AppTest {
    /** The premium garage these tests book at and sign in as. */
    static final String GARAGE = "GARAGE-PUNE-7";

    /** A new customer email for this test. */
    static String newCustomer() {
        return "booking" + System.nanoTime() + "@vehiclo.example";
    }

    /**
     * Puts the user in the local user pool (confirmed, no phone so no MFA), signs in on
     * SignInActivity (as a garage when asked: its user name is the business objectID) and
     * returns the MainActivity that opens.
     */
    MainActivity signIn(String userId, boolean garage) throws Exception {
        AWSMobileClient.initializeMobileClientIfNecessary(RuntimeEnvironment.getApplication());
        signOut();
        signUpInPool(userId, "Asha");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        submitSignIn(signIn, userId, PASSWORD, garage);
        return mainAfter(signIn);
    }

    /** Signs out as MainActivity does; the mobile client outlives each test. */
    @After
    public void signOut() {
        signOutUser();
    }

    /** Runs the main looper with the clock moving, so posted layouts and frames happen. */
    static void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The list's row at the position, scrolled into view. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Saves a card at the garage for the user with the app's own client, appointment now. */
    static JobCard saveCard(String businessId, String userId, String registration, String status, String contact)
            throws Exception {
        JobCard card = new JobCard();
        card.setBookingId("JCID-" + System.nanoTime());
        card.setBusinessId(businessId);
        card.setUserId(userId);
        card.setCustomerName("Asha");
        card.setCustomerContact(contact);
        card.setVehicleRegistration(registration);
        card.setVehicleType("Four Wheeler");
        card.setVehicleMake("Maruti Suzuki");
        card.setVehicleName("Swift");
        card.setAppointmentDate(System.currentTimeMillis());
        card.setStatus(status);
        String[] values = VehicloUtils.getUserValues();
        return (JobCard) new JobCardMgmt().createOrUpdateJobCards(values[0], values[1], values[2], card).get("Job-Card");
    }

    /** Opens the drawer entry with the given feature name and returns the fragment it shows. */
    static Fragment openDrawer(MainActivity main, String name) throws Exception {
        tapDrawer(main, name);
        settle();
        return shown(main);
    }

    /** The garage's My Jobs on its Today filter (the filter is kept across screens). */
    static Fragment openMyJobs(MainActivity main) throws Exception {
        Fragment jobs = openDrawer(main, "My Jobs");
        jobs.getView().findViewById(R.id.toggle_today).performClick();
        return jobs;
    }

    /** The row of the job card list that shows the registration, once the list holds it. */
    static View cardRow(Fragment fragment, int listId, String registration) throws Exception {
        ListView list = fragment.getView().findViewById(listId);
        int[] position = {-1};
        waitUntil(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (registration.equals(((JobCard) list.getItemAtPosition(i)).getVehicleRegistration())) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        return row(list, position[0]);
    }

    /** Long-presses the row and picks the context menu item, as its menu would, with the row's menu info. */
    static void contextAction(Fragment fragment, View row, int itemId) {
        row.findViewById(R.id.card_view).performLongClick();
        fragment.onContextItemSelected(menuItem(itemId, row, ((ListView) row.getParent()).getPositionForView(row)));
        settle();
    }

    /** The context menu item, carrying the menu info that a list gives its row at the position. */
    static MenuItem menuItem(int itemId, View row, int position) {
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, position, position);
            }
        };
    }

    /** Where a card's delivery signature is kept in the "vehiclo" bucket. */
    static String signatureKey(JobCard card) {
        return "jobcard/" + card.getBusinessId() + "/"
                + Instant.ofEpochMilli(card.getAppointmentDate()).atZone(ZoneId.of("Asia/Kolkata")).getYear()
                + "/" + card.getBookingId();
    }

    /** The server's cards for the user, read with the app's own client. */
    static List<JobCard> cardsOf(String email) throws Exception {
        String[] values = VehicloUtils.getUserValues();
        return new JobCardMgmt().queryAllUserVehJobs(values[0], values[1], email, null);
    }

    /** The user's latest card for the vehicle on the server, or null. */
    static JobCard cardOf(String email, String registration) throws Exception {
        for (JobCard card : cardsOf(email)) {
            if (registration.equals(card.getVehicleRegistration())) {
                return card;
            }
        }
        return null;
    }

    static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        settle();
    }

    /** Picks today and the current time in the appointment's date and time pickers. */
    static void pickAppointment(MainActivity main, View form) throws Exception {
        form.findViewById(R.id.appointmentDate).performClick();
        settle();
        ((AlertDialog) ((DialogFragment) shown(main).getChildFragmentManager().findFragmentByTag("DatePicker")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ((AlertDialog) ((DialogFragment) shown(main).getChildFragmentManager().findFragmentByTag("timePicker")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Yes on the latest confirmation dialog. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
