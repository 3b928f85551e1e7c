package com.tallevel.vehiclo.rules;

import com.brivofen.vehiclo.client.BusinessMgmt;
import com.brivofen.vehiclo.client.UserMgmt;
import com.brivofen.vehiclo.client.VehicleMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.User;
import com.brivofen.vehiclo.db.model.Vehicle;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Rules the jobs rest on: how failures and bad credentials reach the caller, the favourites
 * toggle, the unknown-vehicle answer and the radius search.
 */
public class ServerRulesTest extends ServerClientTest {

    @Test
    public void serverFailuresAndBlankCredentialsSurfaceAsExceptions() throws Exception {
        final String nobody = fresh("nobody-") + "@rules.example";
        assertThrows("No user " + nobody, () -> new UserMgmt().fetchUser(P, T, nobody));
        assertThrows("No business RULES-NONE", () -> new BusinessMgmt().fetchBusiness(P, T, U, "RULES-NONE"));

        // UrlConnection refuses a blank user or provider and a null token before it connects.
        String refused = "Invalid token or provider or user ud string";
        assertThrows(refused, () -> new UserMgmt().fetchUser(P, T, " "));
        assertThrows(refused, () -> new UserMgmt().fetchUser("", T, U));
        assertThrows(refused, () -> new UserMgmt().fetchUser(P, null, U));
        // An empty token is still sent.
        assertEquals("customer@vehiclo.example", new UserMgmt().fetchUser(P, "", "customer@vehiclo.example").getEmailId());
    }

    @Test
    public void favouriteIsAddedThenRemovedByTheSameCall() throws Exception {
        UserMgmt users = new UserMgmt();
        BusinessMgmt businesses = new BusinessMgmt();
        User user = new User();
        user.setEmailId(fresh("fav-") + "@rules.example");
        user = users.createOrupdateUser(P, T, user.getEmailId(), user);
        // BusinessListFragment's form: hash key, country[0..2] + state[0..3] + objectID.
        String favourite = "1101,InMahGARAGE-PUNE-1";

        User added = users.updateFavourites(P, T, user.getEmailId(), user, favourite);
        assertEquals(Collections.singletonList(favourite), added.getFavourites());
        assertEquals(Collections.singleton("GARAGE-PUNE-1"), ClientCallsTest.ids(businesses.fetchFavourites(P, T, user.getEmailId(), added)));

        User removed = users.updateFavourites(P, T, user.getEmailId(), added, favourite);
        assertTrue(removed.getFavourites().isEmpty());
        assertTrue(users.fetchUser(P, T, user.getEmailId()).getFavourites().isEmpty());
        assertTrue(businesses.fetchFavourites(P, T, user.getEmailId(), removed).isEmpty());
    }

    @Test
    public void unknownVehicleComesBackWithItsRegistration() throws Exception {
        Vehicle wanted = new Vehicle();
        wanted.setVehicleRegNumber("MH14RU" + System.nanoTime() % 100000);
        Vehicle found = new VehicleMgmt().findVehicle(P, T, U, wanted);
        assertEquals(wanted.getVehicleRegNumber(), found.getVehicleRegNumber());
        assertEquals("NA", found.getVehicleOwnerId());
    }

    @Test
    public void radiusSearchKeepsTheServiceTypesWithinTheRadiusInMetres() throws Exception {
        BusinessMgmt businesses = new BusinessMgmt();
        // From Kothrud Auto Care (GARAGE-PUNE-1); longitude comes first. Kothrud Car Spa is about
        // 1.1 km away, the Hadapsar towing garage about 12.5 km.
        List<Business> near = businesses.fetchBusinessInRadius(P, T, U, "India", "Maharashtra", "Auto Spa|Towing",
                73.8077, 18.5074, 3000.0, null);
        assertEquals(new HashSet<>(Arrays.asList("GARAGE-PUNE-1", "GARAGE-PUNE-6")), ClientCallsTest.ids(near));
        for (Business business : near) {
            if (business.getObjectID().equals("GARAGE-PUNE-6"))
                assertEquals(1118, business.getDistance(), 20);
        }
        List<Business> wider = businesses.fetchBusinessInRadius(P, "guest", "guest", "India", "Maharashtra", "Auto Spa|Towing",
                73.8077, 18.5074, 15000.0, null);
        assertEquals(new HashSet<>(Arrays.asList("GARAGE-PUNE-1", "GARAGE-PUNE-6", "GARAGE-PUNE-3")), ClientCallsTest.ids(wider));
        // Before the first location fix only the service types count.
        assertTrue(ClientCallsTest.ids(businesses.fetchBusinessInRadius(P, T, U, "India", "Maharashtra", "Towing",
                null, null, 3000.0, null)).contains("GARAGE-PUNE-3"));
    }

    private static void assertThrows(String message, Callable<?> call) {
        try {
            call.call();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
            return;
        }
        fail("expected an exception: " + message);
    }
}
