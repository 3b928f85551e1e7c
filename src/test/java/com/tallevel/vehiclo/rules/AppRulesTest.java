/*
 * Checks two app-wide rules without driving the UI: the offline store that RealmConnector writes
 * and reads by a string key and VehicloUtils.clearRealm empties, and date printing with both the
 * JDK and Joda-Time default zones forced to UTC. The date test saves both default zones first and
 * restores them in a finally block, so later tests keep the zone they ran with.
 */
package com.tallevel.vehiclo.rules;

import com.brivofen.vehiclo.db.model.Business;
import com.tallevel.vehiclo.AppTest;
import com.tallevel.vehiclo.VehicloApplication;
import com.tallevel.vehiclo.util.RealmConnector;
import com.tallevel.vehiclo.util.VehicloUtils;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 34, the offline store, and the app's dates, which are India's whatever the device zone.
 */
public class AppRulesTest extends AppTest {

    @Test
    public void offlineStoreKeepsObjectsByTypeUntilCleared() throws Exception {
        VehicloApplication application = (VehicloApplication) RuntimeEnvironment.getApplication();
        final RealmConnector connector = new RealmConnector(application);
        VehicloUtils utils = new VehicloUtils();
        Business garage = new Business();
        garage.setObjectID("GARAGE-PUNE-6");
        garage.setBusinessName("Kothrud Car Spa");
        // The same Business is stored under two keys; the clear must empty both.
        connector.createObject("favourite", garage);
        connector.createObject("remote", garage);
        connector.createStringList("servicesTypes", Arrays.asList("Towing", "Auto Spa"));
        // The reads below start only once both strings can be fetched.
        waitUntil(() -> connector.fetch("servicesTypes").size() == 2);

        // parseResponseToDynamoObject turns the records stored under "favourite" back into
        // Business objects; the one object stored must come back with its id and name.
        List<Business> favourites = utils.parseResponseToDynamoObject(connector.fetch("favourite"));
        assertEquals(1, favourites.size());
        assertEquals("GARAGE-PUNE-6", favourites.get(0).getObjectID());
        assertEquals("Kothrud Car Spa", favourites.get(0).getBusinessName());
        assertEquals(Arrays.asList("Towing", "Auto Spa"), utils.parseStringToList(connector.fetch("servicesTypes")));

        // Sign-out clears the user's stores through a connector of its own.
        utils.clearRealm(application);
        // The connector made before clearRealm must find the stores empty afterwards.
        assertTrue(connector.fetch("favourite").isEmpty());
        assertTrue(connector.fetch("remote").isEmpty());
    }

    @Test
    public void datesPrintInKolkataWhateverTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
        try {
            VehicloUtils utils = new VehicloUtils();
            long lateEvening = 1710532800000L; // 2024-03-15T20:00Z = 16 March 01:30 in Kolkata
            // With the flag false only day/month/year is printed; with true the 24-hour time is
            // appended.
            assertEquals("16/03/2024", utils.getDateInString(lateEvening, false));
            assertEquals("16/03/2024 01:30", utils.getDateInString(lateEvening, true));
            // 20:00 UTC on 31 December is 01:30 on 1 January in Kolkata (+5:30), so the year
            // printed is 2024, not 2023.
            assertEquals("2024", utils.getYear(1704052800000L)); // 2023-12-31T20:00Z
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }
}
