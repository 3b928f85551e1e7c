/*
 * Drives the garage's business profile form and checks when Submit goes ahead. An incomplete form
 * shows an incomplete message and opens no new alert dialog; the tests detect this by comparing
 * the latest AlertDialog before and after the click. A complete form opens a confirmation dialog.
 * The first test sends a new owner contact to the server and restores the fetched record in a
 * finally block. The second changes weekly-off days through tick and cancels the confirmation.
 */
package com.tallevel.vehiclo.garage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.brivofen.vehiclo.client.BusinessMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.fragments.business.BusinessProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 26: the garage edits its business profile and submits it; the owner contact and manpower
 * count it types and the weekly off it picks are checked, and the contact is sent.
 */
public class BusinessProfileTest extends GarageAppTest {

    @Test
    public void typedOwnerContactReachesTheServer() throws Exception {
        MainActivity main = signIn("GARAGE-PUNE-1", true);
        tapTile(main, "My Business Profile");
        BusinessProfileFragment profile = shown(main, BusinessProfileFragment.class);
        TabLayout tabs = profile.getView().findViewById(R.id.businessProfileTabLayout);
        // The profile has four tabs, the last being "Tax Info".
        assertEquals(4, tabs.getTabCount());
        assertEquals("Tax Info", tabs.getTabAt(3).getText());

        BusinessMgmt businesses = new BusinessMgmt();
        String[] creds = creds();
        // Fetched before any change so the finally block can write it back.
        Business before = businesses.fetchBusiness(creds[0], creds[1], creds[2], "GARAGE-PUNE-1");
        // An emptied contact leaves the form incomplete: Submit asks nothing.
        EditText ownerContact = main.findViewById(R.id.b_owner_contact);
        ownerContact.setText("");
        // The latest dialog before the click; assertSame afterwards proves Submit opened no
        // dialog.
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.submitBusiness).performClick();
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shownTexts(main.getWindow()).contains(main.getString(R.string.business_form_incomplete)));

        // nanoTime modulo 10^8 gives up to eight digits, for example "+9198" + 12345678. The value
        // differs per run, so the wait below cannot pass on a contact left by an earlier run.
        String contact = "+9198" + (System.nanoTime() % 100000000L);
        ownerContact.setText(contact);
        // So does an emptied manpower count.
        EditText manpower = main.findViewById(R.id.b_mpc);
        String count = manpower.getText().toString();
        manpower.setText("");
        main.findViewById(R.id.submitBusiness).performClick();
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        // Restoring the count completes the form again, so Submit now opens the confirmation
        // dialog, which the next line accepts.
        manpower.setText(count);
        main.findViewById(R.id.submitBusiness).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        try {
            // Polls the server until the new contact is stored.
            waitUntil(() -> contact.equals(businesses.fetchBusiness(creds[0], creds[1], creds[2], "GARAGE-PUNE-1").getContact()));
        } finally {
            // Restores the original record even when the wait fails.
            businesses.updateBusiness(creds[0], creds[1], creds[2], before);
        }
    }

    @Test
    public void weeklyOffPickedAfterTheTimesCompletesTheForm() throws Exception {
        MainActivity main = signIn("GARAGE-PUNE-1", true);
        tapTile(main, "My Business Profile");
        shown(main, BusinessProfileFragment.class);
        MultiSpinnerSearch weeklyOff = main.findViewById(R.id.weekly_off);
        // The stored Sunday is unticked, and a picked opening time finds no weekly off.
        tick(weeklyOff, "Sunday");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.open_time_button).performClick();
        // The time button opens a new dialog; waiting for it ensures the confirm click below hits
        // the time picker.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.submitBusiness).performClick();
        // Still no new dialog, because no weekly off is selected even after a time was picked.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());

        // Picking a day completes the form: Submit asks for confirmation.
        tick(weeklyOff, "Monday");
        AlertDialog picked = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.submitBusiness).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A different latest dialog shows that Submit opened the confirmation; its message is
        // checked next.
        assertNotSame(picked, confirm);
        assertEquals(main.getString(R.string.confirmation_business_submit), shadowOf(confirm).getMessage().toString());
        // Cancelling sends nothing to the server.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Opens the multi-select spinner, toggles the item with the name and confirms. */
    private static void tick(MultiSpinnerSearch spinner, String name) {
        spinner.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The item list is taken as child 1 of the dialog's view, which depends on the spinner's
        // dialog layout.
        ListView items = (ListView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (name.equals(items.getAdapter().getItem(i))) {
                // Toggles every item whose text equals the name.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the spinner's confirm handling finish before the caller
        // continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
