// Stand-in for the app's backend: /services/jobcardservice/ and /services/jobservice/.
package com.brivofen.vehiclo.server;

import com.brivofen.vehiclo.db.model.Job;
import com.brivofen.vehiclo.db.model.JobCard;
import com.brivofen.vehiclo.db.model.User;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Job cards keyed by business and booking id, and their jobs keyed by booking id and job id. Each
 * job change rewrites the card's jobList and cost totals; the documents go to the object store.
 */
class JobCardService {

    private final Store store;
    private final ObjectStore objects;

    JobCardService(Store store, ObjectStore objects) {
        this.store = store;
        this.objects = objects;
    }

    void register(VehicloServer server) {
        server.query("jobservice/queryAllJobData", call -> jobs(call.get("Job-Card")));
        server.update("jobservice/createOrUpdateJob", call -> {
            Job job = call.get("Job", Job.class);
            if (job == null || job.getJobcardId() == null)
                throw new VehicloServer.Failure("A job needs its job card id");
            Job old = store.jobs.get(Store.key(job.getJobcardId(), job.getObjectID()));
            job.setCreationDate(old != null ? old.getCreationDate() : new Date());
            job.setLastUpdatedDate(new Date());
            store.jobs.put(Store.key(job.getJobcardId(), job.getObjectID()), job);
            refresh(job.getJobcardId());
            return job;
        });
        server.update("jobservice/deleteJob", call -> {
            Job job = call.get("Job", Job.class);
            Job old = job == null ? null : store.jobs.remove(Store.key(job.getJobcardId(), job.getObjectID()));
            if (old == null)
                throw new VehicloServer.Failure("No such job");
            refresh(old.getJobcardId());
            return old;
        });

        server.query("jobcardservice/queryAppointmentWise", call -> cards(card -> card.getBusinessId().equals(call.text()),
                Comparator.comparing(JobCard::getAppointmentDate)));
        // Customers worth a reminder: the business's cards that carry a next-service date.
        server.query("jobcardservice/queryProbableCustomers", call -> cards(card -> card.getBusinessId().equals(call.text())
                && card.getNextService() != null && card.getNextService() > 0, Comparator.comparing(JobCard::getNextService)));
        server.query("jobcardservice/queryVehicleHisory", call -> {
            String registration = UserService.registration(call.get("Veh-Reg-No"));
            String businessId = call.get("Business-Id");
            return cards(card -> registration != null && registration.equals(UserService.registration(card.getVehicleRegistration()))
                    && (businessId == null || businessId.equals(card.getBusinessId())), latestFirst());
        });
        server.query("jobcardservice/searchUserVehJobCards", call -> {
            String registration = UserService.registration(call.get("Veh-Reg-No"));
            String contact = phone(call.get("User-Contact"));
            return cards(card -> registration != null && registration.equals(UserService.registration(card.getVehicleRegistration()))
                    && !contact.isEmpty() && contact.equals(phone(card.getCustomerContact())), latestFirst());
        });
        // The user's own bookings plus the cards of the vehicles on their profile (owned or followed).
        server.query("jobcardservice/queryAllUserVehJobs", call -> {
            User user = store.users.get(call.text());
            List<String> vehicles = user != null ? user.getVehicleProfileList() : new ArrayList<>();
            return cards(card -> call.text().equals(card.getUserId())
                    || (vehicles != null && vehicles.contains(UserService.registration(card.getVehicleRegistration()))), latestFirst());
        });
        server.update("jobcardservice/createOrUpdateJobCards", call -> {
            JobCard card = call.as(JobCard.class);
            if (card == null || card.getBusinessId() == null)
                throw new VehicloServer.Failure("A job card needs its business id");
            JobCard old = store.jobCards.get(Store.key(card.getBusinessId(), card.getBookingId()));
            card.setCreationDate(old != null ? old.getCreationDate() : new Date());
            card.setLastUpdatedDate(new Date());
            store.jobCards.put(Store.key(card.getBusinessId(), card.getBookingId()), card);
            if (!jobs(card.getBookingId()).isEmpty())
                refresh(card.getBookingId());
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("Job-Card", card);
            return result;
        });
        // The follower (the card's userId as sent) gets the card's vehicle on their profile, so the
        // card shows among their bookings; the stored card keeps its own user.
        server.update("jobcardservice/followJobCard", call -> {
            JobCard sent = call.as(JobCard.class);
            JobCard card = store.jobCards.get(Store.key(sent.getBusinessId(), sent.getBookingId()));
            if (card == null)
                throw new VehicloServer.Failure("No job card " + sent.getBookingId());
            Map<String, Object> result = new LinkedHashMap<>();
            User follower = store.users.get(sent.getUserId());
            String registration = UserService.registration(card.getVehicleRegistration());
            if (follower != null && registration != null) {
                if (!follower.getVehicleProfileList().contains(registration))
                    follower.getVehicleProfileList().add(registration);
                follower.setLastUpdatedDate(new Date());
                result.put("User", follower);
            }
            result.put("Job-Card", card);
            return result;
        });
        server.update("jobcardservice/deleteJob", call -> {
            JobCard sent = call.as(JobCard.class);
            JobCard card = store.jobCards.remove(Store.key(sent.getBusinessId(), sent.getBookingId()));
            if (card == null)
                throw new VehicloServer.Failure("No job card " + sent.getBookingId());
            store.jobs.values().removeIf(job -> card.getBookingId().equals(job.getJobcardId()));
            return card;
        });
        server.update("jobcardservice/generateJobCard", call -> document(call, "Job card"));
        server.update("jobcardservice/generateInvoice", call -> document(call, "Invoice"));
        server.update("jobcardservice/generateSignedUrl", call -> call.baseUrl + "/vehiclo/" + call.text());
    }

    private List<Job> jobs(String bookingId) {
        List<Job> result = new ArrayList<>();
        for (Job job : store.jobs.values()) {
            if (job.getJobcardId().equals(bookingId))
                result.add(job);
        }
        return result;
    }

    private List<JobCard> cards(Predicate<JobCard> test, Comparator<JobCard> order) {
        List<JobCard> result = new ArrayList<>();
        for (JobCard card : store.jobCards.values()) {
            if (test.test(card))
                result.add(card);
        }
        result.sort(order);
        return result;
    }

    private static Comparator<JobCard> latestFirst() {
        return Comparator.comparing(JobCard::getAppointmentDate).reversed();
    }

    /** The last ten digits, so "+91 98220 12345" and "9822012345" match. */
    private static String phone(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /**
     * Rewrites the jobList and totals of the cards with this booking id. Entries read
     * objectID^^jobType^^estimatedCost^^finalCost^^status^^description, every field non-empty.
     */
    private void refresh(String bookingId) {
        List<Job> cardJobs = jobs(bookingId);
        for (JobCard card : store.jobCards.values()) {
            if (!card.getBookingId().equals(bookingId))
                continue;
            List<String> entries = new ArrayList<>();
            double estimated = 0, finalCost = 0;
            for (Job job : cardJobs) {
                entries.add(String.join("^^", field(job.getObjectID()), field(job.getJobType()), "" + cost(job.getEstimatedCost()),
                        "" + cost(job.getFinalCost()), field(job.getStatus()), field(job.getJobDesc())));
                estimated += cost(job.getEstimatedCost());
                finalCost += cost(job.getFinalCost());
            }
            card.setJobList(entries);
            card.setEstimatedCost(estimated);
            card.setFinalCost(finalCost);
            card.setLastUpdatedDate(new Date());
        }
    }

    private static String field(String text) {
        return text == null || text.replace("^", "").isBlank() ? "NA" : text.replace('^', ' ');
    }

    private static double cost(Double value) {
        return value == null ? 0 : value;
    }

    /** Writes a plain-text job card or invoice of the stored card and returns its URL. */
    private String document(VehicloServer.Call call, String title) {
        JobCard sent = call.as(JobCard.class);
        JobCard card = store.jobCards.getOrDefault(Store.key(sent.getBusinessId(), sent.getBookingId()), sent);
        StringBuilder text = new StringBuilder(title).append(' ').append(card.getBookingId()).append('\n')
                .append("Garage: ").append(card.getBusinessName()).append(", ").append(card.getBusinessContact()).append('\n')
                .append("Customer: ").append(card.getCustomerName()).append(", ").append(card.getCustomerContact()).append('\n')
                .append("Vehicle: ").append(card.getVehicleRegistration()).append(", ").append(card.getVehicleMake())
                .append(' ').append(card.getVehicleName()).append('\n')
                .append("Appointment: ").append(Instant.ofEpochMilli(card.getAppointmentDate())).append('\n')
                .append("Status: ").append(card.getStatus()).append('\n');
        for (Job job : jobs(card.getBookingId())) {
            text.append(" - ").append(job.getJobType()).append(": ").append(job.getJobDesc())
                    .append(", estimated ").append(cost(job.getEstimatedCost())).append(", final ").append(cost(job.getFinalCost()))
                    .append(" (tax ").append(String.join(" ", job.getTaxList())).append(")\n");
        }
        text.append("Estimated total: ").append(card.getEstimatedCost()).append('\n')
                .append("Final total: ").append(card.getFinalCost()).append('\n');
        String key = "documents/" + card.getBusinessId() + "/" + card.getBookingId() + "-"
                + title.toLowerCase().replace(' ', '-') + ".txt";
        objects.put("vehiclo/" + key, text.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        return call.baseUrl + "/vehiclo/" + key;
    }
}
