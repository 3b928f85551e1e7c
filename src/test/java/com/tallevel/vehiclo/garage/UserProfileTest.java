/*
 * Exercises the customer profile screen: each test signs in as a new address, opens Profile from
 * the drawer and drives the profile or vehicle form, then checks the user and vehicle services
 * with the credentials from creds(). Vehicles are found by registration number, made from a prefix
 * plus the last four decimal digits of System.nanoTime(). The vehicle list is read from the shown
 * profile fragment's android.R.id.list each time it is needed. One test points the static
 * user-service path in ServerLinks at a missing service and restores it in a finally block, so
 * later tests use the original path again.
 */
package com.tallevel.vehiclo.garage;

import android.databinding.DataBindingUtil;
import android.widget.ListView;

import com.brivofen.vehiclo.client.UserMgmt;
import com.brivofen.vehiclo.client.VehicleMgmt;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.db.model.User;
import com.brivofen.vehiclo.db.model.Vehicle;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.activities.SignInActivity;
import com.tallevel.vehiclo.databinding.VehicleBinding;
import com.tallevel.vehiclo.fragments.client.FragmentAddVehicles;
import com.tallevel.vehiclo.fragments.client.UserProfileFragment;
import com.tallevel.vehiclo.util.VehicloUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 22 and 23: a customer edits the profile and adds, edits and removes a vehicle in it; the
 * vehicles shown are the signed-in customer's own.
 */
public class UserProfileTest extends GarageAppTest {

    @Test
    public void profileSaveReachesTheServer() throws Exception {
        String email = "profile" + System.nanoTime() + "@vehiclo.example";
        MainActivity main = signIn(email, false);
        tapDrawer(main, "Profile");
        UserProfileFragment profile = shown(main, UserProfileFragment.class);
        type(main, R.id.user_display_name, "Meera");
        type(main, R.id.user_area, "Aundh");
        type(main, R.id.e_contact_number, "+919800000002");
        main.findViewById(R.id.submitUserProfile).performClick();

        String[] creds = creds();
        // The server is checked until the display name has been saved; the record is then read
        // once more for the other fields.
        waitUntil(() -> "Meera".equals(new UserMgmt().fetchUser(creds[0], creds[1], email).getDisplayName()));
        User saved = new UserMgmt().fetchUser(creds[0], creds[1], email);
        assertEquals("Aundh", saved.getUserArea());
        assertEquals("+919800000002", saved.getEmergencyContact());
        // After a successful save the profile fragment must leave the screen.
        waitUntil(() -> !profile.isAdded());
    }

    @Test
    public void profileSaveThatFailsSaysSoAndStaysOnTheForm() throws Exception {
        MainActivity main = signIn("unsaved" + System.nanoTime() + "@vehiclo.example", false);
        tapDrawer(main, "Profile");
        UserProfileFragment profile = shown(main, UserProfileFragment.class);
        type(main, R.id.user_display_name, "Meera");
        // The user service is not reached: the server answers 404.
        String service = ServerLinks.USER_INFO_SERVICE_URL;
        // USER_INFO_SERVICE_URL is static and shared by every test; the finally block puts the
        // saved value back even when the wait fails.
        ServerLinks.USER_INFO_SERVICE_URL = "/services/nouserservice/";
        try {
            main.findViewById(R.id.submitUserProfile).performClick();
            waitUntil(() -> shownTexts(main.getWindow()).contains(main.getString(R.string.message_unable_to_update)));
        } finally {
            ServerLinks.USER_INFO_SERVICE_URL = service;
        }
        // Only the failure text is shown, not profile_saved, and the form stays attached.
        assertFalse(shownTexts(main.getWindow()).contains(main.getString(R.string.profile_saved)));
        assertTrue(profile.isAdded());
    }

    @Test
    public void vehicleIsAddedEditedAndRemoved() throws Exception {
        String email = "vehicles" + System.nanoTime() + "@vehiclo.example";
        // The % 10000 keeps the last four digits without leading zeros, so a nanoTime ending in
        // 0042 gives "MH14ZZ42".
        String registration = "MH14ZZ" + System.nanoTime() % 10000;
        MainActivity main = signIn(email, false);
        tapDrawer(main, "Profile");
        shown(main, UserProfileFragment.class);

        // Add: search the registration, fill the form, save.
        searchVehicle(main, R.id.addVehicles, registration.toLowerCase());
        VehicleBinding form = DataBindingUtil.getBinding(shown(main, FragmentAddVehicles.class).getView());
        assertEquals(registration, form.vehicleRegNumber.getText().toString());
        form.vehicleName.setText("Nexon");
        form.vehicleOwner.setText("Meera");
        form.saveProblemLayout.performClick();

        String[] creds = creds();
        // The customer's vehicleProfileList holds registration numbers; the vehicle record is read
        // only after the new number appears there.
        waitUntil(() -> new UserMgmt().fetchUser(creds[0], creds[1], email).getVehicleProfileList().contains(registration));
        Vehicle saved = vehicle(creds, registration);
        // The saved vehicle's owner id is the customer's email.
        assertEquals(email, saved.getVehicleOwnerId());
        assertEquals("Nexon", saved.getVehicleName());

        // The same registration cannot be added twice.
        waitUntil(() -> row(vehicles(main), registration) != null);
        searchVehicle(main, R.id.addVehicles, registration);
        form = DataBindingUtil.getBinding(shown(main, FragmentAddVehicles.class).getView());
        form.saveProblemLayout.performClick();
        assertTrue(shownTexts(main.getWindow()).contains(main.getString(R.string.vehicle_record_exists)));
        // Saving the same registration again shows vehicle_record_exists; back leaves the form for
        // the profile screen.
        main.onBackPressed();

        // Edit: tap the row, change the colour, save.
        waitUntil(() -> row(vehicles(main), registration) != null);
        // The row view is found by its text; the position and id are passed as 0 wherever the row
        // sits.
        vehicles(main).performItemClick(row(vehicles(main), registration), 0, 0);
        form = DataBindingUtil.getBinding(shown(main, FragmentAddVehicles.class).getView());
        assertEquals("Nexon", form.vehicleName.getText().toString());
        form.vehicleColor.setText("Red");
        form.saveProblemLayout.performClick();
        waitUntil(() -> "Red".equals(vehicle(creds, registration).getVehicleColor()));

        // Remove: long-press the row.
        ListView list = vehicles(main);
        choose(longPress(list, registration), "Remove vehicle");
        waitUntil(() -> !new UserMgmt().fetchUser(creds[0], creds[1], email).getVehicleProfileList().contains(registration));
        assertFalse(texts(list).contains(registration));
        // After removal no vehicle remains on the server for this customer.
        assertTrue(new VehicleMgmt().fetchVehicles(creds[0], creds[1], email).isEmpty());
    }

    @Test
    public void vehicleFormOpenedWithoutAVehicleSavesANewOne() throws Exception {
        String email = "blank" + System.nanoTime() + "@vehiclo.example";
        String registration = "MH14YY" + System.nanoTime() % 10000;
        MainActivity main = signIn(email, false);
        tapDrawer(main, "Profile");
        shown(main, UserProfileFragment.class);
        // The add-vehicle form is opened directly with "new" and null, bypassing the registration
        // search.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, FragmentAddVehicles.newInstance("new", null))
                .addToBackStack(null).commit();
        VehicleBinding form = DataBindingUtil.getBinding(shown(main, FragmentAddVehicles.class).getView());
        form.vehicleRegNumber.setText(registration);
        form.saveProblemLayout.performClick();

        String[] creds = creds();
        waitUntil(() -> new UserMgmt().fetchUser(creds[0], creds[1], email).getVehicleProfileList().contains(registration));
        // Only a registration is entered, so the saved vehicle type must equal the first entry of
        // getVehicleTypes().
        assertEquals(VehicloUtils.getVehicleTypes().get(0), vehicle(creds, registration).getVehicleType());
    }

    @Test
    public void nextCustomerSeesOwnVehiclesNotThoseOfTheOneWhoSignedOut() throws Exception {
        MainActivity first = signIn("first" + System.nanoTime() + "@vehiclo.example", false);
        String firstCar = ownVehicle("MH14AA");
        tapDrawer(first, "Profile");
        waitUntil(() -> row(vehicles(first), firstCar) != null);
        // The profile screen's sign-out button must lead to SignInActivity before the second
        // customer signs in.
        first.findViewById(R.id.button_signout).performClick();
        next(first, SignInActivity.class);

        MainActivity second = signIn("second" + System.nanoTime() + "@vehiclo.example", false);
        String secondCar = ownVehicle("MH14BB");
        tapDrawer(second, "Profile");
        waitUntil(() -> row(vehicles(second), secondCar) != null);
        // The second customer's list shows that customer's own car and must have no row for the
        // first one's.
        assertNull(row(vehicles(second), firstCar));
    }

    /** The vehicle list of the profile screen shown. */
    private static ListView vehicles(MainActivity main) throws Exception {
        // The fragment is looked up on every call, so callers get the profile screen shown at that
        // moment.
        return shown(main, UserProfileFragment.class).getView().findViewById(android.R.id.list);
    }

    /** A vehicle saved on the server for the signed-in customer. */
    private static String ownVehicle(String prefix) throws Exception {
        String[] creds = creds();
        Vehicle vehicle = new Vehicle();
        vehicle.setVehicleRegNumber(prefix + System.nanoTime() % 10000);
        vehicle.setVehicleOwnerId(creds[2]);
        // The vehicle is created straight on the server with creds[2] as owner; the registration
        // returned by the service is what callers look for.
        return new VehicleMgmt().createOrupdateVehicle(creds[0], creds[1], creds[2], vehicle).getVehicleRegNumber();
    }

    private static Vehicle vehicle(String[] creds, String registration) throws Exception {
        // The lookup key is a Vehicle holding only the registration number.
        Vehicle key = new Vehicle();
        key.setVehicleRegNumber(registration);
        return new VehicleMgmt().findVehicle(creds[0], creds[1], creds[2], key);
    }
}
