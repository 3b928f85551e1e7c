// Stand-in for the app's backend: /services/business/, the garage search and profiles.
package com.brivofen.vehiclo.server;

import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Searches match the Business-Filter tokens ("|"-separated; a business matches if it offers any of
 * them) plus the place: a radius in metres, a rectangle, or a city and area.
 */
class BusinessService {

    private final Store store;

    BusinessService(Store store) {
        this.store = store;
    }

    void register(VehicloServer server) {
        server.query("business/queryRadius", call -> {
            Double latitude = call.get("User-Lat", Double.class);
            Double longitude = call.get("User-Long", Double.class);
            Double radius = call.get("Radius", Double.class);
            List<Business> result = new ArrayList<>();
            for (Business business : matches(call.get("Country"), call.get("State"), call.get("Business-Filter"))) {
                if (latitude != null && longitude != null) {
                    business.setDistance(distance(latitude, longitude, business.getLatitude(), business.getLongitude()));
                    if (radius != null && business.getDistance() > radius)
                        continue;
                }
                result.add(business);
            }
            result.sort(Comparator.comparingDouble(Business::getDistance));
            return result;
        });
        server.query("business/queryRectangle", call -> {
            double minLat = call.get("Min-Lat", Double.class), maxLat = call.get("Max-Lat", Double.class);
            double minLong = call.get("Min-Long", Double.class), maxLong = call.get("Max-Long", Double.class);
            List<Business> result = new ArrayList<>();
            for (Business business : matches(call.get("Country"), call.get("State"), call.get("Business-Filter"))) {
                if (business.getLatitude() >= minLat && business.getLatitude() <= maxLat
                        && business.getLongitude() >= minLong && business.getLongitude() <= maxLong)
                    result.add(business);
            }
            return result;
        });
        server.query("business/queryAreaWise", call -> {
            String city = call.get("City"), area = call.get("Area");
            List<Business> result = new ArrayList<>();
            for (Business business : matches(call.get("Country"), call.get("State"), call.get("Business-Filter"))) {
                if ((city == null || city.equalsIgnoreCase(business.getCity()))
                        && (area == null || area.equalsIgnoreCase(business.getArea())))
                    result.add(business);
            }
            return result;
        });
        server.query("business/fetchBusiness", call -> store.business(call.text()));
        server.query("business/fetchFavourites", call -> {
            // Each entry is "<hash key>,<2 letters of country><3 of state><objectID>".
            User user = call.as(User.class);
            List<Business> result = new ArrayList<>();
            if (user != null && user.getFavourites() != null) {
                for (String favourite : user.getFavourites()) {
                    int comma = favourite.indexOf(',');
                    if (comma >= 0 && favourite.length() > comma + 6) {
                        Business business = store.businesses.get(favourite.substring(comma + 6));
                        if (business != null)
                            result.add(business);
                    }
                }
            }
            return result;
        });
        server.query("business/queryS3urls", call -> {
            List<String> urls = new ArrayList<>();
            // The app adds the business's own objectID to the photo keys: it names the business, not a photo.
            for (Object key : call.as(List.class))
                if (!store.businesses.containsKey(key))
                    urls.add(call.baseUrl + "/vehiclo/" + key);
            return urls;
        });
        server.update("business/updateBusiness", call -> {
            Business business = call.as(Business.class);
            Business old = store.businesses.get(business.getObjectID());
            if (old != null && business.getBusinessHashkey() != null && !business.getBusinessHashkey().equals(old.getBusinessHashkey()))
                throw new VehicloServer.Failure("Business " + business.getObjectID() + " belongs to another hash key");
            business.setCreatedAt(old != null ? old.getCreatedAt() : Store.now());
            if (old != null) {
                // Ratings are the server's: only feedback moves them.
                business.setRatingCount(old.getRatingCount());
                business.setLastRating(old.getLastRating());
                business.setAverageRating(old.getAverageRating());
            }
            business.setUpdatedAt(Store.now());
            store.businesses.put(business.getObjectID(), business);
            return business;
        });
    }

    /** Copies of the businesses in the country and state (when given) that offer any filter token. */
    private List<Business> matches(String country, String state, String filter) {
        List<Business> result = new ArrayList<>();
        for (Business business : store.businesses.values()) {
            if ((country != null && !country.equalsIgnoreCase(business.getCountry()))
                    || (state != null && !state.equalsIgnoreCase(business.getState())))
                continue;
            boolean offered = filter == null || filter.isBlank();
            for (String token : offered ? new String[0] : filter.split("\\|")) {
                for (String type : business.getBusinessTypeList())
                    offered |= type.equalsIgnoreCase(token.trim());
            }
            if (offered)
                result.add(Store.copy(business));
        }
        return result;
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double long1, double lat2, double long2) {
        double dLat = Math.toRadians(lat2 - lat1), dLong = Math.toRadians(long2 - long1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLong / 2) * Math.sin(dLong / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
