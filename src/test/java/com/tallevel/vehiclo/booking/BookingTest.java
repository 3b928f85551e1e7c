/*
 * Drives a customer's Door Step Service booking from start to finish. openFeature taps the Home
 * tile and waits for the business list, and vehicleSearch presses Book on the first card and
 * answers the vehicle dialog. The test then fills the job card form, submits, confirms and reads
 * the stored card back from the server. Each helper waits or settles before it returns, so the
 * next step finds the screen it expects.
 */
package com.tallevel.vehiclo.booking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivofen.vehiclo.db.model.JobCard;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloConfiguration.VehicloFeature;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.fragments.client.BusinessListFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 15: booking a service at a premium garage from its card in the business list.
 */
public class BookingTest extends BookingAppTest {

    @Test
    public void customerBooksDoorStepServiceAndServerHoldsRequestedCard() throws Exception {
        String email = newCustomer();
        MainActivity main = signIn(email, false);
        BusinessListFragment list = openFeature(main, "Door Step Service");
        // The suffix is nanoTime modulo 10000, so a value such as 1234 gives MH12ZZ1234 and each
        // run books a vehicle of its own.
        String registration = "MH12ZZ" + (System.nanoTime() % 10000);

        // Slip 13: OK on an empty registration leaves the list in place.
        vehicleSearch(main, list, "");
        assertTrue(shown(main) instanceof BusinessListFragment);

        // For MH12ZZ1234 this types mh12 zz 1234, and the check below expects the form to show
        // MH12ZZ1234, so the number must reach the form uppercased and without spaces.
        vehicleSearch(main, list, registration.toLowerCase().replace("zz", " zz "));
        waitUntil(() -> shown(main) instanceof JobCardFragment);
        View form = main.findViewById(R.id.generalInfoLayout);
        assertEquals(registration, ((EditText) form.findViewById(R.id.vehRegNumber)).getText().toString());
        pickAppointment(main, form);
        ((EditText) form.findViewById(R.id.vehOwnerContact)).setText("+919800011122");
        ((EditText) form.findViewById(R.id.vehName)).setText("Swift");
        Spinner make = form.findViewById(R.id.spinnerVehicleMake);
        waitUntil(() -> make.getSelectedItem() != null);
        View submit = main.findViewById(R.id.submitJobCard);
        assertEquals(main.getString(R.string.job_card_status_book), ((Button) submit).getText().toString());
        submit.performClick();
        confirm();
        waitUntil(() -> shown(main) instanceof BusinessListFragment);

        // The card is read back by customer email and registration; Requested is the status the
        // Book button must have stored.
        JobCard card = cardOf(email, registration);
        assertEquals("Requested", card.getStatus());
        assertEquals("GARAGE-PUNE-5", card.getBusinessId());
        assertEquals("Asha", card.getCustomerName());
        assertEquals("Swift", card.getVehicleName());
        assertTrue(card.getAppointmentDate() > 0);
    }

    /** Taps the Home tile of the feature and waits for its business list to load. */
    static BusinessListFragment openFeature(MainActivity main, String name) throws Exception {
        ListView tiles = shown(main).getView().findViewById(android.R.id.list);
        for (int i = 0; i < tiles.getCount(); i++) {
            // Every tile whose name matches is clicked, because the loop does not stop at the
            // first match.
            if (((VehicloFeature) tiles.getItemAtPosition(i)).name.equals(name)) {
                tiles.performItemClick(null, i, i);
            }
        }
        // Waits for both the fragment and at least one row, so vehicleSearch can take row 0
        // without meeting an empty list.
        waitUntil(() -> shown(main) instanceof BusinessListFragment
                && ((ListView) shown(main).getView().findViewById(android.R.id.list)).getCount() > 0);
        return (BusinessListFragment) shown(main);
    }

    /** Book on the first premium card, then OK on the vehicle dialog with the given number. */
    static void vehicleSearch(MainActivity main, BusinessListFragment list, String registration) throws Exception {
        ListView rows = list.getView().findViewById(android.R.id.list);
        row(rows, 0).findViewById(R.id.booknow).performClick();
        settle();
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Vehicle Search")).getDialog();
        ((EditText) dialog.findViewById(R.id.vehRegTxtInpt)).setText(registration);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns once the latest dialog is a progress dialog that is no longer showing, which the
        // test takes as the end of the work started by OK.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        settle();
    }
}
