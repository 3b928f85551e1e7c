// Stand-in for the app's backend: /services/admin/, the reference lists.
package com.brivofen.vehiclo.server;

import com.brivofen.vehiclo.db.model.BusinessType;
import com.brivofen.vehiclo.db.model.CountryStateMap;
import com.brivofen.vehiclo.db.model.StateCityAreaMap;
import com.brivofen.vehiclo.db.model.StateCityMap;
import com.brivofen.vehiclo.db.model.VehicleMake;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Countries, states, cities, areas and pin codes come from one list of areas per country; makes,
 * vehicle types, job types, taxes and service types from their own lists.
 */
class AdminService {

    private final Store store;

    AdminService(Store store) {
        this.store = store;
    }

    void register(VehicloServer server) {
        server.query("admin/queryVehicleMakes", call -> {
            List<String> names = new ArrayList<>();
            for (VehicleMake make : makes(call.text()))
                names.add(make.getVehicleMake());
            return names;
        });
        server.query("admin/queryAllVehicleMakes", call -> {
            Map<String, List<String>> byType = new LinkedHashMap<>();
            for (VehicleMake make : makes(call.text()))
                byType.computeIfAbsent("" + make.getVehicleType(), k -> new ArrayList<>()).add(make.getVehicleMake());
            return byType;
        });
        server.query("admin/queryVehicleMakeObjects", call -> makes(call.text()));
        server.query("admin/queryServiceTypes", call -> {
            List<String> names = new ArrayList<>();
            for (BusinessType type : store.businessTypes)
                names.add(type.getBusinessType());
            return names;
        });
        server.query("admin/queryServiceTypeObjects", call -> store.businessTypes);
        server.query("admin/queryCountries", call -> new ArrayList<>(store.areas.keySet()));
        server.query("admin/queryTaxes", call -> store.taxes);
        server.query("admin/queryJobTypes", call -> store.jobTypes);
        server.query("admin/queryVehicleTypes", call -> store.vehicleTypes);
        server.query("admin/queryStates", call -> states(call.text()));
        server.query("admin/queryCountryStateObjects", call -> {
            List<CountryStateMap> result = new ArrayList<>();
            for (String state : states(call.text())) {
                CountryStateMap item = new CountryStateMap();
                item.setCountry(call.text());
                item.setState(state);
                result.add(item);
            }
            return result;
        });
        server.query("admin/queryCities", call -> cities(call.get("Country"), call.get("State")));
        server.query("admin/queryStateCityObjects", call -> {
            List<StateCityMap> result = new ArrayList<>();
            for (String city : cities(call.get("Country"), call.get("State"))) {
                StateCityMap item = new StateCityMap();
                item.setState(call.get("State"));
                item.setCity(city);
                result.add(item);
            }
            return result;
        });
        server.query("admin/queryStateCityAreas", call -> {
            List<String> names = new ArrayList<>();
            for (StateCityAreaMap area : areas(call.get("Country"), call.get("State"), call.get("City"), null))
                names.add(area.getArea());
            return names;
        });
        server.query("admin/queryStateCityAreaObjects",
                call -> areas(call.get("Country"), call.get("State"), call.get("City"), null));
        server.query("admin/queryPinCodeAreas", call -> areas(call.get("Country"), null, null, call.get("Pin-Code")));
    }

    /**
     * Makes for a key of comma-separated vehicle-type names or numbers; "All" (any case) gives every
     * make.
     */
    private List<VehicleMake> makes(String key) {
        List<VehicleMake> result = new ArrayList<>();
        for (VehicleMake make : store.makes) {
            for (String token : (key == null ? "All" : key).split(",")) {
                token = token.trim();
                if (token.equalsIgnoreCase("All") || token.equalsIgnoreCase(make.getTypeName())
                        || token.equals("" + make.getVehicleType())) {
                    result.add(make);
                    break;
                }
            }
        }
        return result;
    }

    private List<StateCityAreaMap> areas(String country, String state, String city, String pinCode) {
        List<StateCityAreaMap> result = new ArrayList<>();
        for (StateCityAreaMap area : store.areas.getOrDefault(country, new ArrayList<>())) {
            if ((state == null || state.equalsIgnoreCase(area.getState()))
                    && (city == null || city.equalsIgnoreCase(area.getCity()))
                    && (pinCode == null || pinCode.equals(area.getPinCode())))
                result.add(area);
        }
        return result;
    }

    private List<String> states(String country) {
        Set<String> names = new LinkedHashSet<>();
        for (StateCityAreaMap area : areas(country, null, null, null))
            names.add(area.getState());
        return new ArrayList<>(names);
    }

    private List<String> cities(String country, String state) {
        Set<String> names = new LinkedHashSet<>();
        for (StateCityAreaMap area : areas(country, state, null, null))
            names.add(area.getCity());
        return new ArrayList<>(names);
    }
}
