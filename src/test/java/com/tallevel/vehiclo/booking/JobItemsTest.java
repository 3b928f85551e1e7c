/*
 * Exercises a garage's job items on a card through the job list page of the card's pager. saveJob
 * stores two jobs on the server first and the card is opened from My Jobs. Each dialog round trip
 * goes through openJob or the add button, then jobDialog finds the Job Creator dialog and save
 * picks a status and waits for the saved toast. Results are checked against the visible rows, the
 * shared VehicloUtils.getJOBS() list and the server copy from serverJobs, which is keyed by
 * booking id and appointment year.
 */
package com.tallevel.vehiclo.booking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivofen.vehiclo.client.JobMgmt;
import com.brivofen.vehiclo.db.model.Job;
import com.brivofen.vehiclo.db.model.JobCard;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardJobListFragment;
import com.tallevel.vehiclo.util.VehicloUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 21: the garage adds, reopens, edits and deletes the job items of a card; final cost is
 * actual x (1 + tax/100) and the card totals follow the items.
 */
public class JobItemsTest extends BookingAppTest {

    @Test
    public void garageAddsReopensEditsAndDeletesJobItems() throws Exception {
        MainActivity main = signIn(GARAGE, true);
        String registration = "MH12JI" + (System.nanoTime() % 10000);
        JobCard card = saveCard(GARAGE, newCustomer(), registration, "Scheduled", "+919811100008");
        // saveJob sets estimated, actual and final cost to the same value, so these two jobs add
        // up to a final cost of 800.
        saveJob(card, "Cancel", 300.0);
        saveJob(card, "Closed", 500.0);
        cardRow(openMyJobs(main), R.id.service_booking_list, registration)
                .findViewById(R.id.card_view).performClick();
        // Waits for the shared job list as well as the fragment, so the pager's job page has both
        // jobs when it is shown.
        waitUntil(() -> shown(main) instanceof JobCardFragment && VehicloUtils.getJOBS().size() == 2);
        ViewPager pager = main.findViewById(R.id.jobCardViewPager);
        // Page 1 of the pager is the job list; pages 0 and 2 are used below, and page 2 holds the
        // delivery totals.
        pager.setCurrentItem(1);
        settle();
        JobCardJobListFragment jobList = null;
        for (Fragment f : shown(main).getChildFragmentManager().getFragments()) {
            if (f instanceof JobCardJobListFragment) {
                jobList = (JobCardJobListFragment) f;
            }
        }
        ListView rows = jobList.getView().findViewById(R.id.jobList);
        assertEquals(2, rows.getCount());

        // Slip 11: saved Cancel and Closed jobs reopen with their status.
        for (int i = 0; i < 2; i++) {
            AlertDialog dialog = openJob(main, rows, i);
            assertEquals(((Job) rows.getItemAtPosition(i)).getStatus(),
                    ((Spinner) dialog.findViewById(R.id.problemStatusSpinner)).getSelectedItem());
            // The negative button closes each dialog without saving, so the two rows stay as they
            // were.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }

        jobList.getView().findViewById(R.id.addJobs).performClick();
        AlertDialog dialog = jobDialog(main);
        EditText description = dialog.findViewById(R.id.problemNameET);
        assertTrue(description.isEnabled() && dialog.findViewById(R.id.actCostET).isEnabled());
        description.setText("Clutch plate");
        ((EditText) dialog.findViewById(R.id.estCostET)).setText("900");
        ((EditText) dialog.findViewById(R.id.actCostET)).setText("1000");
        dialog.findViewById(R.id.tax_types_spinner).performClick();
        AlertDialog taxes = ShadowAlertDialog.getLatestAlertDialog();
        settle();
        // The tax picker's view: its search box, then its checkbox list.
        ListView taxList = (ListView) ((ViewGroup) ((ViewGroup) taxes.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(1);
        // Clicks every row of the checkbox list, which picks every tax offered.
        for (int i = 0; i < taxList.getCount(); i++) {
            taxList.performItemClick(taxList.getChildAt(i), i, i);
        }
        taxes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        save(main, dialog, "On Hold");
        assertEquals(3, rows.getCount());
        Job added = (Job) rows.getItemAtPosition(2);
        Job stored = null;
        for (Job job : serverJobs(card)) {
            if (job.getObjectID().equals(added.getObjectID())) {
                stored = job;
            }
        }
        assertEquals("On Hold", stored.getStatus());
        // With an actual cost of 1000, a final cost of 1180 means the picked taxes total 18
        // percent: 1000 x (1 + 18/100) = 1180.
        assertEquals(1180.0, stored.getFinalCost(), 0.001);

        // Slip 11 and 12: the edited job reopens On Hold and is not listed twice.
        dialog = openJob(main, rows, 2);
        assertEquals("On Hold", ((Spinner) dialog.findViewById(R.id.problemStatusSpinner)).getSelectedItem());
        ((EditText) dialog.findViewById(R.id.estCostET)).setText("950");
        save(main, dialog, "On Hold");
        // Saving an edited job must update its row in place: the rows and the shared list both
        // stay at three.
        assertEquals(3, rows.getCount());
        assertEquals(3, VehicloUtils.getJOBS().size());

        // Slip 12: a deleted job leaves the shared list, so the card totals drop and it stays gone.
        jobList.onContextItemSelected(menuItem(R.id.removeJob, rows.getChildAt(2), 2));
        waitUntil(() -> serverJobs(card).size() == 2);
        // Moving to page 0 and then to page 2 brings up the delivery totals after the delete.
        pager.setCurrentItem(0);
        settle();
        pager.setCurrentItem(2);
        settle();
        View delivery = main.findViewById(R.id.deliveryInfoLayout);
        String total = ((TextView) delivery.findViewById(R.id.finalCost)).getText().toString();
        // Only the two saved jobs remain, 300 + 500 = 800; startsWith accepts whatever follows the
        // number.
        assertTrue(total, total.startsWith("800.0"));
        pager.setCurrentItem(1);
        settle();
        assertEquals(2, rows.getCount());
    }

    private static void saveJob(JobCard card, String status, double cost) throws Exception {
        Job job = new Job();
        job.setJobcardId(card.getBookingId());
        job.setJobType("General Service");
        job.setJobDesc(status + " work");
        job.setStatus(status);
        job.setEstimatedCost(cost);
        job.setActCost(cost);
        job.setFinalCost(cost);
        String[] values = VehicloUtils.getUserValues();
        // The job is stored under the card's booking id and the year of its appointment.
        new JobMgmt().createOrupdateJob(values[0], values[1], values[2], job, year(card));
    }

    private static List<Job> serverJobs(JobCard card) throws Exception {
        String[] values = VehicloUtils.getUserValues();
        return new JobMgmt().fetchJobs(values[0], values[1], values[2], card.getBookingId(), year(card));
    }

    /**
     * Calendar.getInstance uses the default time zone, so this is the appointment's year in that
     * zone.
     */
    private static int year(JobCard card) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(card.getAppointmentDate());
        return calendar.get(Calendar.YEAR);
    }

    private static AlertDialog openJob(MainActivity main, ListView rows, int position) {
        // getChildAt(position) is the row at that position only while the list is scrolled to the
        // top.
        rows.performItemClick(rows.getChildAt(position), position, position);
        return jobDialog(main);
    }

    private static AlertDialog jobDialog(MainActivity main) {
        settle();
        // The dialog belongs to a DialogFragment tagged Job Creator in the card screen's child
        // fragment manager.
        return (AlertDialog) ((DialogFragment) shown(main).getChildFragmentManager().findFragmentByTag("Job Creator")).getDialog();
    }

    /** Picks the status, saves and waits for the saved toast's list update. */
    private static void save(MainActivity main, AlertDialog dialog, String status) throws Exception {
        select(dialog.findViewById(R.id.problemStatusSpinner), status);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> main.getString(R.string.job_saved_success).equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toast stops a later save from passing its wait on this save's toast.
        ShadowToast.reset();
        settle();
    }
}
