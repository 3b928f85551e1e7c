/*
 * Checks job card statuses at two levels. A table test calls VehicloConfiguration directly for the
 * button label and next status of each status on both sides, and the screen tests drive the same
 * transitions through the app. The shared submit helper opens a card from a list, presses its
 * button, confirms, signs when a SignatureFragment appears and reads the card back from the
 * server, so each call starts and ends on the list screen. A separate test draws on a bare
 * DrawingView to check that it saves more than once.
 */
package com.tallevel.vehiclo.booking;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.brivofen.vehiclo.db.model.JobCard;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.fragments.client.ServiceBookingListFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.SignatureFragment;
import com.tallevel.vehiclo.util.DrawingView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 17: a job card's status, the button it gets and the status that button sets, for the
 * customer and the garage.
 */
public class JobCardStatusTest extends BookingAppTest {

    @Test
    public void eachStatusGetsItsButtonAndNextStatusPerSide() {
        // status, customer button -> next, garage button -> next ("-" for no button)
        List<String[]> table = Arrays.asList(
                new String[]{"Open", "Book", "Requested", "Book", "Requested"},
                new String[]{"Requested", "Cancel", "Cancel-Close", "Accept", "Scheduled"},
                new String[]{"Accept", "-", null, "Accept", "Scheduled"},
                new String[]{"Scheduled", "Cancel", "Cancel-Close", "Start", "In Progress"},
                new String[]{"In Progress", "-", null, "Update", "In Progress"},
                new String[]{"On Hold", "-", null, "On hold", "On Hold"},
                new String[]{"Ready", "Accept delivery", "Delivered", "Deliver", "Ready"},
                new String[]{"Closed", "-", null, "Close", "Delivered-Garage"},
                new String[]{"Propose Change", "Accept", "Accept", "Propose change", "Propose Change"},
                new String[]{"Cancel", "Cancel", "Cancel-Close", "Cancel", "Cancel-Close"},
                new String[]{"Delivered", "-", null, "-", null});
        // Row Requested, for example, expects Cancel leading to Cancel-Close for the customer and
        // Accept leading to Scheduled for the garage.
        for (String[] row : table) {
            for (int side = 0; side < 2; side++) {
                // The second argument is true for side 0, the customer columns, and false for side
                // 1, the garage columns; a null id is shown as the table's dash.
                Integer button = VehicloConfiguration.getSubmitButtonId(row[0], side == 0);
                String label = button == null ? "-" : RuntimeEnvironment.getApplication().getString(button);
                // Side 0 reads columns 1 and 2 and side 1 reads columns 3 and 4; a row with a dash
                // also expects getNextStatus(null) to return null.
                assertEquals(row[0] + " side " + side, row[1 + 2 * side], label);
                assertEquals(row[0] + " side " + side, row[2 + 2 * side], VehicloConfiguration.getNextStatus(button));
            }
        }
    }

    @Test
    public void customerAcceptsAProposedChange() throws Exception {
        String email = newCustomer();
        MainActivity main = signIn(email, false);
        String registration = "MH12PC" + (System.nanoTime() % 10000);
        saveCard(GARAGE, email, registration, "Propose Change", "+919811100006");
        ServiceBookingListFragment bookings = (ServiceBookingListFragment) openDrawer(main, "My Bookings");

        // Passes no garage status, so submit sets no spinner; the customer's Accept must store
        // Accept, as the table's Propose Change row says.
        JobCard card = submit(main, bookings, email, registration, null, "Accept");
        assertEquals("Accept", card.getStatus());
    }

    @Test
    public void garageTakesACardFromRequestedToDeliveredWithSignatureAndDocuments() throws Exception {
        String email = newCustomer();
        MainActivity main = signIn(GARAGE, true);
        String registration = "MH12GS" + (System.nanoTime() % 10000);
        saveCard(GARAGE, email, registration, "Requested", "+919811100007");
        Fragment jobs = openMyJobs(main);

        // Each call reopens the card from My Jobs, so the steps run in this order: Requested to
        // Scheduled, then Scheduled to In Progress.
        assertEquals("Scheduled", submit(main, jobs, email, registration, null, "Accept").getStatus());
        assertEquals("In Progress", submit(main, jobs, email, registration, null, "Start").getStatus());
        // Picking Ready in the garage spinner turns the button to Deliver and stores Ready;
        // picking Closed then gives Close and stores Delivered-Garage, matching those table rows.
        assertEquals("Ready", submit(main, jobs, email, registration, "Ready", "Deliver").getStatus());
        JobCard card = submit(main, jobs, email, registration, "Closed", "Close");
        assertEquals("Delivered-Garage", card.getStatus());

        AmazonS3Client s3 = AWSMobileClient.defaultMobileClient().getS3Client();
        // The signature drawn in submit must be stored under signatureKey, whose year comes from
        // the appointment date in Asia/Kolkata.
        assertTrue(s3.doesObjectExist("vehiclo", signatureKey(card)));
        String documents = "documents/" + GARAGE + "/" + card.getBookingId();
        assertTrue(s3.doesObjectExist("vehiclo", documents + "-job-card.txt"));
        assertTrue(s3.doesObjectExist("vehiclo", documents + "-invoice.txt"));
    }

    @Test
    public void theSignaturePadSavesItsDrawingAgainAfterAFirstSave() {
        DrawingView pad = new DrawingView(RuntimeEnvironment.getApplication());
        // An exact 200 by 100 measure and layout give the pad a size before any touch reaches it.
        pad.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 200, 100);
        long t = SystemClock.uptimeMillis();
        // One stroke from (10,10) to (60,40), sent as down, move and up 10 ms apart; the second
        // save must return a result as the first did.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        assertNotNull(pad.saveDrawing());
        assertNotNull(pad.saveDrawing());
    }

    /**
     * Opens the card from the list, picks a status in the garage's spinner if given, checks the
     * button's label, presses it and confirms (signing when it delivers), then returns the
     * server's card once the screen has gone back to the list.
     */
    private static JobCard submit(MainActivity main, Fragment list, String email,
            String registration, String garageStatus, String label) throws Exception {
        // cardRow waits until the list holds the registration, so a list that is still loading
        // does not fail the test.
        cardRow(list, R.id.service_booking_list, registration).findViewById(R.id.card_view).performClick();
        waitUntil(() -> shown(main) instanceof JobCardFragment);
        // Settling after the fragment appears lets its posted layout run before the spinner and
        // button are read.
        settle();
        if (garageStatus != null) {
            select(main.findViewById(R.id.spinnerGarageStatus), garageStatus);
        }
        Button button = main.findViewById(R.id.submitJobCard);
        assertEquals(label, button.getText().toString());
        button.performClick();
        confirm();
        // The fragment is looked up by its class name tag and is present only when the confirmed
        // action opened it; otherwise signing is skipped.
        SignatureFragment signature = (SignatureFragment) main.getSupportFragmentManager()
                .findFragmentByTag(SignatureFragment.class.getName());
        if (signature != null) {
            FrameLayout canvas = signature.getView().findViewById(R.id.canvasLayout);
            // The drawing pad is the canvas layout's first child and gets the same stroke as in
            // the pad test.
            View pad = canvas.getChildAt(0);
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
            settle();
            signature.getView().findViewById(R.id.saveProblem).performClick();
        }
        // Leaving the card screen marks the end of the save, so the server read below sees the new
        // status.
        waitUntil(() -> !(shown(main) instanceof JobCardFragment));
        return cardOf(email, registration);
    }
}
