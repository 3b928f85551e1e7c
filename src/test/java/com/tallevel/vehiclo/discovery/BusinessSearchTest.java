/*
 * Checks how garages are found: by radius around a faked network fix, by city and area from the
 * list's filter panel, and through the VehicloUtils distance sort called directly. The UI tests
 * place a last known location with locate, open a Home tile, drive the filter panel, and let
 * assertListed wait for the list to settle on the expected names in order. Another test checks
 * that the open list holds one location listener and that none remain after going back.
 */
package com.tallevel.vehiclo.discovery;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.fragments.client.BusinessListFragment;
import com.tallevel.vehiclo.util.VehicloUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: garages near the device or in an area, from a Home tile and the list's filter panel.
 */
public class BusinessSearchTest extends DiscoveryTest {

    @Test
    public void radiusSearchListsNearestFirstAndApplyKeepsTheSeekBarRadius() throws Exception {
        // The fix is placed before the app opens, so the list can use it as the last known
        // location.
        locate(18.5074, 73.8077); // Paud Road, Kothrud
        openAsGuest();
        View list = openTile("Others").getView();
        // Within the default 3 km; Kothrud Car Spa (1.1 km) is not premium, so it comes last.
        assertListed("Kothrud Auto Care", "Kothrud Car Spa");

        // Toggling the radius switch and applying without moving the seek bar must leave the
        // default-radius result unchanged.
        list.findViewById(R.id.searchTV).performClick();
        list.findViewById(R.id.radiusSwitch).performClick();
        list.findViewById(R.id.applyFilter).performClick();
        assertListed("Kothrud Auto Care", "Kothrud Car Spa");

        ((SeekBar) list.findViewById(R.id.range_seek_bar)).setProgress(1);
        // Progress 1 is set once and the filter is applied twice, so the wider radius must still
        // hold on the second apply and not fall back.
        for (int apply = 0; apply < 2; apply++) {
            list.findViewById(R.id.searchTV).performClick();
            list.findViewById(R.id.applyFilter).performClick();
            // Shivajinagar is 4.9 km away, Baner Auto Electricals 7.1 km.
            assertListed("Kothrud Auto Care", "Shivajinagar Doorstep Mechanics", "Kothrud Car Spa");
        }
    }

    @Test
    public void leavingTheListStopsItsLocationUpdates() throws Exception {
        locate(18.5074, 73.8077);
        openAsGuest();
        openTile("Others");
        assertListed("Kothrud Auto Care", "Kothrud Car Spa");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The open list must hold exactly one location-update listener, and none after back
        // navigation.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());

        main.onBackPressed();
        // The test waits until the list fragment is no longer shown before counting listeners.
        waitUntil(() -> !(shown() instanceof BusinessListFragment));
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
    }

    @Test
    public void doorStepServiceListsPuneCityWithoutAFixAndFiltersByArea() throws Exception {
        // No fix is placed here, yet the Door Step list must still fill.
        openAsGuest();
        View list = openTile("Door Step Service").getView();
        assertListed("Shivajinagar Doorstep Mechanics");

        list.findViewById(R.id.searchTV).performClick();
        // Kothrud has no Door Step garage, so applying gives an empty list and the message view
        // shows the no-data text.
        select(list.findViewById(R.id.spinner_city), "Pune City");
        select(list.findViewById(R.id.spinner_area), "Kothrud");
        list.findViewById(R.id.applyFilter).performClick();
        assertListed();
        assertEquals("No data available", ((TextView) list.findViewById(R.id.text_message_view)).getText().toString());

        list.findViewById(R.id.searchTV).performClick();
        select(list.findViewById(R.id.spinner_area), "Shivajinagar");
        list.findViewById(R.id.applyFilter).performClick();
        assertListed("Shivajinagar Doorstep Mechanics");
    }

    @Test
    public void sortPutsTheNearestFirstInKilometresAndFreeListingsLast() throws Exception {
        // The two timestamp expiries make paid listings, while Free in either case makes free
        // ones, which sort after every paid listing.
        Business near = business("near", 18.5074, 73.8077, "1924905600000");
        Business far = business("far", 18.5308, 73.8475, "1924905600000");
        Business free = business("free", 18.5018, 73.8165, "Free");
        Business freeFar = business("freeFar", 18.5089, 73.926, "FREE");
        List<Business> found = new ArrayList<>(Arrays.asList(freeFar, far, free, near));
        // Each business gets its distance in kilometres from the given point; near sits on the
        // point, so its distance is 0.
        new VehicloUtils().sortCollectionByDistance(found, 18.5074, 73.8077);
        // free (1.12 km) is nearer than far (4.94 km) yet comes after it, so free listings go
        // after paid ones whatever the distance.
        assertEquals("[near, far, free, freeFar]", names(found));
        assertEquals(0.0, near.getDistance(), 0.01);
        assertEquals(4.94, far.getDistance(), 0.02);
        assertEquals(1.12, free.getDistance(), 0.02);
        assertEquals(12.49, freeFar.getDistance(), 0.05);

        // Without a fix the order stays, but free listings still go last.
        found = new ArrayList<>(Arrays.asList(free, far, near));
        // With null coordinates, paid listings keep their input order, far before near, and free
        // still goes last.
        new VehicloUtils().sortCollectionByDistance(found, null, null);
        assertEquals("[far, near, free]", names(found));
    }

    /** Picks the item once the spinner lists it. */
    private static void select(Spinner spinner, String item) throws Exception {
        waitUntil(() -> {
            // Returns true once the item is found and selected, which ends the wait; otherwise the
            // next poll scans again.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (item.equals(spinner.getItemAtPosition(i))) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Sets only the fields that this test sorts on or compares.
     */
    private static Business business(String name, double latitude, double longitude, String regExpiry) {
        Business business = new Business();
        business.setBusinessName(name);
        business.setLatitude(latitude);
        business.setLongitude(longitude);
        business.setRegExpiry(regExpiry);
        return business;
    }

    /**
     * Joins the names in list order in List.toString's bracketed form, so one assertion checks the
     * whole order.
     */
    private static String names(List<Business> businesses) {
        List<String> names = new ArrayList<>();
        for (Business business : businesses) {
            names.add(business.getBusinessName());
        }
        return names.toString();
    }
}
