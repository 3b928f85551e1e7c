package com.tallevel.vehiclo.garage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.brivofen.vehiclo.client.BusinessMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.fragments.business.BusinessProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 26: the garage edits its business profile and submits it; the owner contact and manpower
 * count it types are checked, and the contact is sent.
 */
public class BusinessProfileTest extends GarageAppTest {

    @Test
    public void typedOwnerContactReachesTheServer() throws Exception {
        MainActivity main = signIn("GARAGE-PUNE-1", true);
        tapTile(main, "My Business Profile");
        BusinessProfileFragment profile = shown(main, BusinessProfileFragment.class);
        TabLayout tabs = profile.getView().findViewById(R.id.businessProfileTabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Tax Info", tabs.getTabAt(3).getText());

        BusinessMgmt businesses = new BusinessMgmt();
        String[] creds = creds();
        Business before = businesses.fetchBusiness(creds[0], creds[1], creds[2], "GARAGE-PUNE-1");
        // An emptied contact leaves the form incomplete: Submit asks nothing.
        EditText ownerContact = main.findViewById(R.id.b_owner_contact);
        ownerContact.setText("");
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.submitBusiness).performClick();
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shownTexts(main.getWindow()).contains(main.getString(R.string.business_form_incomplete)));

        String contact = "+9198" + (System.nanoTime() % 100000000L);
        ownerContact.setText(contact);
        // So does an emptied manpower count.
        EditText manpower = main.findViewById(R.id.b_mpc);
        String count = manpower.getText().toString();
        manpower.setText("");
        main.findViewById(R.id.submitBusiness).performClick();
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        manpower.setText(count);
        main.findViewById(R.id.submitBusiness).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        try {
            waitUntil(() -> contact.equals(businesses.fetchBusiness(creds[0], creds[1], creds[2], "GARAGE-PUNE-1").getContact()));
        } finally {
            businesses.updateBusiness(creds[0], creds[1], creds[2], before);
        }
    }
}
