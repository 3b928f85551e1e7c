// Stand-in for the app's backend: /services/userservice/ and /services/vehicleservice/.
package com.brivofen.vehiclo.server;

import com.brivofen.vehiclo.db.model.User;
import com.brivofen.vehiclo.db.model.Vehicle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Users keyed by emailId and vehicles by registration. A user's vehicleProfileList holds the
 * registrations of the vehicles they own; a vehicle's vehicleOwners keeps its earlier owners.
 */
class UserService {

    private final Store store;

    UserService(Store store) {
        this.store = store;
    }

    void register(VehicloServer server) {
        server.query("userservice/queryUser", call -> user(call.text()));
        server.update("userservice/createOrUpdateUser", call -> {
            User user = call.as(User.class);
            User old = user == null || user.getEmailId() == null ? null : store.users.get(user.getEmailId());
            if (old != null) {
                // These lists are kept by the favourite and vehicle calls, not by profile edits.
                user.setVehicleProfileList(old.getVehicleProfileList());
                user.setFavourites(old.getFavourites());
            }
            return save(user);
        });
        server.update("userservice/updateFavourites", call -> {
            User sent = call.get("User", User.class);
            String favourite = call.get("Fav-Id");
            if (sent == null || favourite == null)
                throw new VehicloServer.Failure("User and Fav-Id are needed");
            User user = store.users.getOrDefault(sent.getEmailId(), sent);
            List<String> favourites = user.getFavourites() == null ? new ArrayList<>() : user.getFavourites();
            if (!favourites.remove(favourite))
                favourites.add(favourite);
            user.setFavourites(favourites);
            return save(user);
        });
        server.query("vehicleservice/queryAllVehicleData", call -> {
            List<Vehicle> result = new ArrayList<>();
            for (Vehicle vehicle : store.vehicles.values()) {
                if (vehicle.getVehicleOwnerId().equals(call.text()))
                    result.add(vehicle);
            }
            return result;
        });
        server.query("vehicleservice/findVehicle", call -> {
            String registration = registration(call.as(Vehicle.class).getVehicleRegNumber());
            if (registration == null)
                throw new VehicloServer.Failure("A registration number is needed");
            Vehicle vehicle = store.vehicles.get(registration);
            if (vehicle != null)
                return vehicle;
            // Unknown vehicles come back with only the number, for the caller to fill in.
            Map<String, String> blank = new HashMap<>();
            blank.put("vehicleRegNumber", registration);
            return blank;
        });
        server.update("vehicleservice/createOrUpdateVehicle", call -> {
            Vehicle vehicle = call.as(Vehicle.class);
            String registration = registration(vehicle.getVehicleRegNumber());
            if (registration == null)
                throw new VehicloServer.Failure("A registration number is needed");
            vehicle.setVehicleRegNumber(registration);
            if (vehicle.getVehicleOwnerId() == null)
                vehicle.setVehicleOwnerId("NA");
            Vehicle old = store.vehicles.get(registration);
            if (vehicle.getVehicleOwners() == null)
                vehicle.setVehicleOwners(new ArrayList<>());
            for (String owner : old != null ? old.getVehicleOwners() : new ArrayList<String>()) {
                if (!vehicle.getVehicleOwners().contains(owner))
                    vehicle.getVehicleOwners().add(owner);
            }
            vehicle.setCreationDate(old != null ? old.getCreationDate() : new Date());
            vehicle.setLastUpdatedDate(new Date());
            if (old != null && !old.getVehicleOwnerId().equals(vehicle.getVehicleOwnerId()))
                changeOwner(vehicle, old.getVehicleOwnerId());
            store.vehicles.put(registration, vehicle);
            User owner = store.users.get(vehicle.getVehicleOwnerId());
            if (owner != null && !owner.getVehicleProfileList().contains(registration))
                owner.getVehicleProfileList().add(registration);
            return vehicle;
        });
        server.update("vehicleservice/removeVehicleProfile", call -> {
            String registration = registration(call.get("Veh-Reg-No"));
            User user = user(call.get("User"));
            user.getVehicleProfileList().remove(registration);
            user.setLastUpdatedDate(new Date());
            Vehicle vehicle = store.vehicles.get(registration);
            if (vehicle != null && vehicle.getVehicleOwnerId().equals(user.getEmailId())) {
                vehicle.setVehicleOwnerId("NA");
                changeOwner(vehicle, user.getEmailId());
            }
            return user;
        });
    }

    private User user(String emailId) throws VehicloServer.Failure {
        User user = emailId == null ? null : store.users.get(emailId);
        if (user == null)
            throw new VehicloServer.Failure("No user " + emailId);
        return user;
    }

    private User save(User user) throws VehicloServer.Failure {
        if (user == null || user.getEmailId() == null || user.getEmailId().isBlank())
            throw new VehicloServer.Failure("A user needs an emailId");
        User old = store.users.get(user.getEmailId());
        user.setCreationDate(old != null && old.getCreationDate() != null ? old.getCreationDate() : new Date());
        user.setLastUpdatedDate(new Date());
        if (user.getVehicleProfileList() == null)
            user.setVehicleProfileList(new ArrayList<>());
        store.users.put(user.getEmailId(), user);
        return user;
    }

    /** Records the previous owner and takes the vehicle off their profile. */
    private void changeOwner(Vehicle vehicle, String previousOwner) {
        if (previousOwner.equals("NA"))
            return;
        if (!vehicle.getVehicleOwners().contains(previousOwner))
            vehicle.getVehicleOwners().add(previousOwner);
        User user = store.users.get(previousOwner);
        if (user != null)
            user.getVehicleProfileList().remove(vehicle.getVehicleRegNumber());
    }

    /** Registrations are kept upper-case without spaces, as the app enters them. */
    static String registration(String number) {
        return number == null || number.isBlank() ? null : number.replace(" ", "").toUpperCase();
    }
}
