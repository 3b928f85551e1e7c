/*
 * Calls the server client classes directly with the P, T and U values from ServerClientTest and
 * checks what comes back. One test compares each admin reference list with its object form:
 * service types, vehicle makes, states, cities and areas. The others check the rectangle business
 * search, follow-up job cards, a signed download link, and that deleting a reply and its feedback
 * returns the rating count to what it was. Data the tests write uses ids from fresh() and a new
 * garage in an area of its own, so other tests' records stay out of the counts asserted.
 */
package com.tallevel.vehiclo.rules;

import com.brivofen.vehiclo.client.AdminMgmt;
import com.brivofen.vehiclo.client.BusinessMgmt;
import com.brivofen.vehiclo.client.FeedbackMgmt;
import com.brivofen.vehiclo.client.JobCardMgmt;
import com.brivofen.vehiclo.client.ReplyMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.BusinessType;
import com.brivofen.vehiclo.db.model.Feedback;
import com.brivofen.vehiclo.db.model.JobCard;
import com.brivofen.vehiclo.db.model.Reply;
import com.brivofen.vehiclo.db.model.StateCityAreaMap;
import com.brivofen.vehiclo.db.model.StateCityMap;
import com.brivofen.vehiclo.db.model.VehicleMake;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 33 (the reference lists) and the client calls the UI offers but never makes, each checked by
 * what the server then holds or answers.
 */
public class ClientCallsTest extends ServerClientTest {

    @Test
    public void referenceListsComeFromTheAdminService() throws Exception {
        AdminMgmt admin = new AdminMgmt();
        assertTrue(admin.fetchJobTypes(P, T, U).contains("General Service"));
        assertTrue(admin.fetchVehicleTypes(P, T, U).contains("Four Wheeler"));
        // FragmentJobCreator splits each tax on ':' and reads the rate as a double.
        for (String tax : admin.fetchTaxes(P, T, U))
            assertEquals(9.0, Double.parseDouble(tax.split(":")[1]), 0);

        List<String> services = admin.fetchServices(P, T, U);
        List<String> serviceObjects = new ArrayList<>();
        for (BusinessType type : admin.fetchServiceObjects(P, T, U))
            serviceObjects.add(type.getBusinessType());
        assertTrue(services.contains("Door Step Service"));
        // The service names and the names taken from the service objects must match, in the same
        // order.
        assertEquals(services, serviceObjects);

        List<VehicleMake> fourWheelers = admin.fetchVehicleMakeObjects(P, T, U, "Four Wheeler");
        List<String> fourWheelerNames = new ArrayList<>();
        for (VehicleMake make : fourWheelers) {
            // Every make fetched for "Four Wheeler" carries the type number 3.
            assertEquals(3, make.getVehicleType());
            fourWheelerNames.add(make.getVehicleMake());
        }
        assertTrue(fourWheelerNames.contains("Maruti Suzuki"));
        // Asking with "3" returns as many makes as asking with "Four Wheeler".
        assertEquals(fourWheelers.size(), admin.fetchVehicleMakeObjects(P, T, U, "3").size());
        List<String> twoWheelers = admin.fetchVehicleMakes(P, T, U, "Two Wheeler");
        assertTrue(twoWheelers.contains("Royal Enfield"));
        assertFalse(twoWheelers.contains("Maruti Suzuki"));
        // Grouped under the vehicle-type number.
        assertEquals(fourWheelerNames, admin.fetchAllVehicleMakes(P, T, U, "All").get(3));

        assertTrue(admin.fetchCountries(P, T, U).contains("India"));
        // India must have exactly one state.
        assertEquals(Collections.singletonList("Maharashtra"), admin.fetchStates(P, T, U, "India"));
        assertEquals("Maharashtra", admin.fetchCountryStates(P, T, U, "India").get(0).getState());
        List<String> cities = admin.fetchCities(P, T, U, "India", "Maharashtra");
        assertTrue(cities.containsAll(Arrays.asList("Pune City", "Mumbai City")));
        List<String> stateCities = new ArrayList<>();
        for (StateCityMap city : admin.fetchStatesCities(P, T, U, "India", "Maharashtra"))
            stateCities.add(city.getCity());
        // City names from both calls must match in the same order.
        assertEquals(cities, stateCities);
        List<String> areas = admin.fetchAreas(P, T, U, "India", "Maharashtra", "Pune City");
        assertTrue(areas.contains("Kothrud"));
        assertFalse(areas.contains("Andheri"));
        List<StateCityAreaMap> areaObjects = admin.fetchStatesCityAreas(P, T, U, "India", "Maharashtra", "Pune City");
        assertEquals(areas.size(), areaObjects.size());
        // Area objects line up with area names by index: the object at Kothrud's place in the name
        // list must have pin 411038.
        assertEquals("411038", areaObjects.get(areas.indexOf("Kothrud")).getPinCode());
        // Called with a pin code after the country, the search returns exactly one area, Baner in
        // Pune City.
        List<StateCityAreaMap> byPin = admin.fetchStatesCityAreas(P, T, U, "India", "411045");
        assertEquals(1, byPin.size());
        assertEquals("Baner", byPin.get(0).getArea());
        assertEquals("Pune City", byPin.get(0).getCity());
    }

    @Test
    public void rectangleSearchKeepsTheBoxAndTheServiceType() throws Exception {
        // Around Kothrud; the parameters come longitude first.
        List<Business> found = new BusinessMgmt().fetchBusinessInRect(P, T, U, "India", "Maharashtra",
                "Auto Spa|Towing", 73.80, 18.49, 73.82, 18.51, null);
        // The set comparison requires exactly these two garages, in any order.
        assertEquals(new HashSet<>(Arrays.asList("GARAGE-PUNE-1", "GARAGE-PUNE-6")), ids(found));
    }

    @Test
    public void probableCustomersSignedUrlAndJobCardDeletion() throws Exception {
        JobCardMgmt cards = new JobCardMgmt();
        String garage = fresh("RULES-GARAGE-");
        // Only the card with a next-service date a day ahead counts as a probable customer; the
        // card with a null date must not.
        JobCard due = card(garage, "JCID-" + garage + "-1", System.currentTimeMillis() + 86400000L);
        cards.createOrUpdateJobCards(P, T, U, due);
        cards.createOrUpdateJobCards(P, T, U, card(garage, "JCID-" + garage + "-2", null));
        List<JobCard> probable = cards.fetchProbableCustomers(P, T, U, garage, null);
        assertEquals(1, probable.size());
        assertEquals(due.getBookingId(), probable.get(0).getBookingId());
        // deleteJob must report success and drop the card from the probable list.
        assertTrue(cards.deleteJob(P, T, U, due));
        assertTrue(cards.fetchProbableCustomers(P, T, U, garage, null).isEmpty());

        String url = cards.generateSignedUrl(P, T, U, "photos/garage-red.png");
        byte[] head = new byte[4];
        // The signed link is opened as a plain URL with no credentials; try-with-resources closes
        // the stream.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(4, in.read(head));
        }
        // The four bytes read must equal the expected header.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void deletedReplyAndFeedbackLeaveTheBusinessAsBefore() throws Exception {
        Business garage = newGarage();
        FeedbackMgmt feedbackMgmt = new FeedbackMgmt();
        ReplyMgmt replyMgmt = new ReplyMgmt();
        Feedback feedback = new Feedback();
        feedback.setBusinessId(garage.getObjectID());
        feedback.setUserId(U);
        feedback.setRating("4");
        feedback.setSubjectTitle("Good");
        // The business hash key goes in as a string made by concatenation; afterwards the garage's
        // rating count must be 1.
        feedbackMgmt.addFeedback(P, T, U, "" + garage.getBusinessHashkey(), true, feedback);
        assertEquals(1, (int) fetch(garage).getRatingCount());

        Reply reply = new Reply();
        // The feedback's hash key is read from the same object after addFeedback and ties the
        // reply to it.
        reply.setFeedbackId(feedback.getFeedbackHashkey());
        reply.setBodyText("Thanks");
        // addReply's result replaces the local reply, so deleteReply gets the stored reply.
        reply = replyMgmt.addReply(P, T, garage.getObjectID(), reply);
        assertEquals(1, replyMgmt.fetchReplies(P, T, U, feedback.getFeedbackHashkey()).size());
        assertTrue(replyMgmt.deleteReply(P, T, garage.getObjectID(), reply));
        assertTrue(replyMgmt.fetchReplies(P, T, U, feedback.getFeedbackHashkey()).isEmpty());

        assertTrue(feedbackMgmt.deleteFeedback(P, T, U, garage.getObjectID(), feedback.getFeedbackHashkey()));
        assertTrue(feedbackMgmt.fetchFeedback(P, T, U, garage.getObjectID(), null).isEmpty());
        // Removing the feedback must bring the rating count back to 0.
        assertEquals(0, (int) fetch(garage).getRatingCount());
    }

    /**
     * Builds a "Delivered" job card for the garage with a fixed registration; nextService may be
     * null.
     */
    private static JobCard card(String garage, String bookingId, Long nextService) {
        JobCard card = new JobCard();
        card.setBusinessId(garage);
        card.setBookingId(bookingId);
        card.setUserId(U);
        card.setVehicleRegistration("MH12RU1234");
        card.setAppointmentDate(System.currentTimeMillis());
        card.setNextService(nextService);
        card.setStatus("Delivered");
        return card;
    }

    /** A garage of its own in an area of its own, so other tests' data never shows in its results. */
    private static Business newGarage() throws Exception {
        Business business = new Business();
        business.setObjectID(fresh("RULES-GARAGE-"));
        // The hash key comes from nanoTime, so each garage built here gets its own.
        business.setBusinessHashkey(System.nanoTime());
        business.setBusinessName("Rules Garage");
        business.setArea(fresh("Area-"));
        business.setCity("Pune City");
        business.setState("Maharashtra");
        business.setCountry("India");
        business.setLatitude(18.52);
        business.setLongitude(73.85);
        business.setBusinessTypeList(Collections.singletonList("Auto Spa"));
        // The garage returned by updateBusiness is what callers use afterwards.
        return new BusinessMgmt().updateBusiness(P, T, business.getObjectID(), business);
    }

    private static Business fetch(Business business) throws Exception {
        return new BusinessMgmt().fetchBusiness(P, T, U, business.getObjectID());
    }

    private static HashSet<String> ids(List<Business> businesses) {
        // The ids go into a set, so neither order nor duplicates affect the comparison.
        HashSet<String> ids = new HashSet<>();
        for (Business business : businesses)
            ids.add(business.getObjectID());
        return ids;
    }
}
