// Stand-in for the app's backend: its in-memory tables, seeded from server-seed.json.
package com.brivofen.vehiclo.server;

import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.BusinessType;
import com.brivofen.vehiclo.db.model.FcmMap;
import com.brivofen.vehiclo.db.model.Feedback;
import com.brivofen.vehiclo.db.model.Job;
import com.brivofen.vehiclo.db.model.JobCard;
import com.brivofen.vehiclo.db.model.Offers;
import com.brivofen.vehiclo.db.model.Reply;
import com.brivofen.vehiclo.db.model.ReportError;
import com.brivofen.vehiclo.db.model.StateCityAreaMap;
import com.brivofen.vehiclo.db.model.User;
import com.brivofen.vehiclo.db.model.Vehicle;
import com.brivofen.vehiclo.db.model.VehicleMake;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.brivofen.vehiclo.server.VehicloServer.MAPPER;

/**
 * The server's tables, each a map by the item's key. Callers hold the store's lock while they use
 * it, so plain maps are enough.
 */
class Store {

    private static final DateTimeFormatter UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    final Map<String, Business> businesses = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    /** Keyed by businessId|bookingId. */
    final Map<String, JobCard> jobCards = new LinkedHashMap<>();
    /** Keyed by jobcardId|objectID. */
    final Map<String, Job> jobs = new LinkedHashMap<>();
    /** Keyed by businessId|feedbackHashkey. */
    final Map<String, Feedback> feedback = new LinkedHashMap<>();
    final Map<String, Reply> replies = new LinkedHashMap<>();
    final Map<String, Offers> offers = new LinkedHashMap<>();
    final Map<String, FcmMap> devices = new LinkedHashMap<>();
    final Map<String, ReportError> errorReports = new LinkedHashMap<>();
    /** Areas per country, each with its state, city and pin code. */
    final Map<String, List<StateCityAreaMap>> areas = new LinkedHashMap<>();
    final List<String> vehicleTypes;
    final List<String> jobTypes;
    final List<String> taxes;
    final List<VehicleMake> makes;
    final List<BusinessType> businessTypes = new ArrayList<>();

    Store(ObjectStore objects) {
        try (InputStream in = Store.class.getResourceAsStream("/server-seed.json")) {
            JsonNode seed = MAPPER.readTree(in);
            seed.get("areas").fields().forEachRemaining(e -> areas.put(e.getKey(), list(e.getValue(), StateCityAreaMap.class)));
            vehicleTypes = list(seed.get("vehicleTypes"), String.class);
            jobTypes = list(seed.get("jobTypes"), String.class);
            taxes = list(seed.get("taxes"), String.class);
            makes = list(seed.get("vehicleMakes"), VehicleMake.class);
            for (String name : list(seed.get("businessTypes"), String.class)) {
                BusinessType type = new BusinessType();
                type.setObjectID("" + (businessTypes.size() + 1));
                type.setBusinessType(name);
                type.setCreatedAt(now());
                businessTypes.add(type);
            }
            for (String photo : list(seed.get("photos"), String.class)) {
                try (InputStream image = Store.class.getResourceAsStream("/" + photo)) {
                    objects.put("vehiclo/" + photo, image.readAllBytes(), "image/png");
                }
            }
            for (Business business : list(seed.get("businesses"), Business.class))
                businesses.put(business.getObjectID(), business);
            for (User user : list(seed.get("users"), User.class))
                users.put(user.getEmailId(), user);
            for (Vehicle vehicle : list(seed.get("vehicles"), Vehicle.class))
                vehicles.put(vehicle.getVehicleRegNumber(), vehicle);
            for (JobCard card : list(seed.get("jobCards"), JobCard.class))
                jobCards.put(key(card.getBusinessId(), card.getBookingId()), card);
            for (Job job : list(seed.get("jobs"), Job.class))
                jobs.put(key(job.getJobcardId(), job.getObjectID()), job);
            for (Feedback entry : list(seed.get("feedback"), Feedback.class)) {
                feedback.put(key(entry.getBusinessId(), entry.getFeedbackHashkey()), entry);
                rate(entry.getBusinessId(), 0, rating(entry), 1);
            }
            for (Reply reply : list(seed.get("replies"), Reply.class))
                replies.put(reply.getObjectID(), reply);
            for (Offers offer : list(seed.get("offers"), Offers.class))
                offers.put(offer.getOfferId(), offer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static <T> List<T> list(JsonNode node, Class<T> type) {
        if (node == null)
            return new ArrayList<>();
        return MAPPER.convertValue(node, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
    }

    /** The current time as the UTC text the app shows, e.g. 2024-03-05T09:07:03.120Z. */
    static String now() {
        return UTC.format(Instant.now());
    }

    static String key(String first, String second) {
        return first + "|" + second;
    }

    /** A detached copy, so per-request changes (distance, expiry) never touch the stored item. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T item) {
        return (T) MAPPER.convertValue(item, item.getClass());
    }

    Business business(String objectID) throws VehicloServer.Failure {
        Business business = objectID == null ? null : businesses.get(objectID);
        if (business == null)
            throw new VehicloServer.Failure("No business " + objectID);
        return business;
    }

    static double rating(Feedback entry) {
        try {
            return Double.parseDouble(entry.getRating());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Moves a business's rating total and count, and recomputes its average. */
    void rate(String businessId, double removed, double added, int countChange) {
        Business business = businesses.get(businessId);
        if (business == null)
            return;
        business.setRatingCount(business.getRatingCount() + countChange);
        business.setLastRating(business.getLastRating() - removed + added);
        business.setAverageRating(business.getRatingCount() > 0 ? business.getLastRating() / business.getRatingCount() : 0d);
    }
}
