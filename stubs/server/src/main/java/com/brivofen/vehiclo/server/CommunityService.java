// Stand-in for the app's backend: feedback, replies, offers, push tokens and error reports.
package com.brivofen.vehiclo.server;

import com.brivofen.vehiclo.db.GUIDUtils;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.FcmMap;
import com.brivofen.vehiclo.db.model.Feedback;
import com.brivofen.vehiclo.db.model.Offers;
import com.brivofen.vehiclo.db.model.Reply;
import com.brivofen.vehiclo.db.model.ReportError;
import com.brivofen.vehiclo.db.model.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static com.brivofen.vehiclo.server.VehicloServer.MAPPER;

/**
 * /services/feedbackservice/, replyservice/, offersservice/, fcmservice/ and reportError/.
 */
class CommunityService {

    private final Store store;

    CommunityService(Store store) {
        this.store = store;
    }

    void register(VehicloServer server) {
        // The caller's own entry comes first, then the others, newest first.
        server.query("feedbackservice/fetchFeedback", call -> {
            String businessId = call.get("Business-Id"), userId = call.get("User");
            List<Feedback> result = new ArrayList<>();
            for (Feedback entry : store.feedback.values()) {
                if (entry.getBusinessId().equals(businessId)) {
                    Feedback copy = Store.copy(entry);
                    User author = store.users.get(entry.getUserId());
                    if (author != null && author.getDisplayName() != null && !author.getDisplayName().isBlank())
                        copy.setUserDisplayName(author.getDisplayName());
                    result.add(copy);
                }
            }
            result.sort(Comparator.comparing((Feedback entry) -> !entry.getUserId().equals(userId))
                    .thenComparing(Feedback::getUpdatedAt, Comparator.nullsLast(Comparator.reverseOrder())));
            return result;
        });
        // New or edited feedback; the business's rating total, count and average follow.
        server.update("feedbackservice/addFeedback", call -> {
            Feedback entry = call.get("Feedback", Feedback.class);
            if (entry == null || entry.getUserId() == null)
                throw new VehicloServer.Failure("Feedback needs its user");
            Business business = store.business(entry.getBusinessId());
            String hashKey = call.get("Business-Hash-Key");
            if (hashKey != null && !hashKey.equals("" + business.getBusinessHashkey()))
                throw new VehicloServer.Failure("Business " + business.getObjectID() + " has another hash key");
            Feedback old = store.feedback.get(Store.key(entry.getBusinessId(), entry.getFeedbackHashkey()));
            entry.setCreatedAt(old != null ? old.getCreatedAt() : Store.now());
            entry.setUpdatedAt(Store.now());
            store.feedback.put(Store.key(entry.getBusinessId(), entry.getFeedbackHashkey()), entry);
            store.rate(entry.getBusinessId(), old != null ? Store.rating(old) : 0, Store.rating(entry), old != null ? 0 : 1);
            return entry;
        });
        server.update("feedbackservice/deleteFeedback", call -> {
            Feedback old = store.feedback.remove(Store.key(call.get("Business-Id"), call.get("id")));
            if (old == null)
                throw new VehicloServer.Failure("No such feedback");
            store.rate(old.getBusinessId(), Store.rating(old), 0, -1);
            store.replies.values().removeIf(reply -> old.getFeedbackHashkey().equals(reply.getFeedbackId()));
            return old;
        });

        server.query("replyservice/fetchReply", call -> {
            List<Reply> result = new ArrayList<>();
            for (Reply reply : store.replies.values()) {
                if (reply.getFeedbackId().equals(call.text()))
                    result.add(reply);
            }
            result.sort(Comparator.comparing(Reply::getCreatedAt));
            return result;
        });
        server.update("replyservice/addReply", call -> {
            Reply reply = call.as(Reply.class);
            if (reply == null || reply.getFeedbackId() == null)
                throw new VehicloServer.Failure("A reply needs its feedbackId");
            reply.setObjectID(GUIDUtils.generateGUID());
            reply.setCreatedAt(Store.now());
            store.replies.put(reply.getObjectID(), reply);
            return reply;
        });
        server.update("replyservice/deleteReply", call -> {
            Reply reply = call.as(Reply.class);
            Reply old = reply == null || reply.getObjectID() == null ? null : store.replies.remove(reply.getObjectID());
            if (old == null)
                throw new VehicloServer.Failure("No such reply");
            return old;
        });

        server.query("offersservice/queryAreaWiseOffers", call -> offers(offer -> "Published".equals(offer.getStatus())
                && !offer.isExpired() && same(call.get("State"), offer.getState())
                && same(call.get("City"), offer.getCity()) && same(call.get("Area"), offer.getArea())));
        server.query("offersservice/queryStatusWiseOffers", call -> offers(offer -> offer.getStatus().equals(call.get("Status"))
                && !offer.isExpired()));
        server.query("offersservice/queryBusinessOffers", call -> offers(offer -> offer.getBusinessId().equals(call.text())));
        server.update("offersservice/createOrUpdateOffers", call -> save(call.as(Offers.class)));
        server.update("offersservice/publishOffers", call -> publish(call.as(Offers.class)));
        server.update("offersservice/testPublishOffers", call -> publish(call.as(Offers.class)));
        server.update("offersservice/deleteOffers", call -> {
            Offers offer = save(call.as(Offers.class));
            offer.setStatus("Deleted");
            return offer;
        });

        // The old token is replaced by the new one in the user's list for that platform.
        server.update("fcmservice/updateFcm", call -> {
            String id = call.get("id");
            if (id == null)
                throw new VehicloServer.Failure("A device update needs the id");
            FcmMap devices = store.devices.computeIfAbsent(id, key -> new FcmMap());
            devices.setId(id);
            List<String> tokens = "IOS".equalsIgnoreCase(call.get("PLATFORM")) ? devices.getIos() : devices.getAndroid();
            tokens.remove(call.get("OLD-FCM"));
            if (call.get("NEW-FCM") != null && !tokens.contains(call.get("NEW-FCM")))
                tokens.add(call.get("NEW-FCM"));
            return devices;
        });
        // Flags arrive as JSON array text, e.g. "[0,1,0,0,0]"; each report adds to the counts.
        server.update("reportError/reportErrorData", call -> {
            Business business = store.business(call.get("Business-Id"));
            int[] flags = MAPPER.readValue(call.get("Error-Flags"), int[].class);
            ReportError report = store.errorReports.computeIfAbsent(business.getObjectID(), key -> new ReportError());
            report.setBusinessId(business.getObjectID());
            for (int i = 0; i < flags.length; i++) {
                if (report.getInvalidFlags().size() <= i)
                    report.getInvalidFlags().add(0);
                report.getInvalidFlags().set(i, report.getInvalidFlags().get(i) + flags[i]);
            }
            return report;
        });
    }

    private static boolean same(String wanted, String value) {
        return wanted == null || wanted.equalsIgnoreCase(value);
    }

    /** Matching offers, with expired set for those whose valid date has passed. */
    private List<Offers> offers(Predicate<Offers> test) {
        List<Offers> result = new ArrayList<>();
        for (Offers offer : store.offers.values()) {
            offer.setExpired(offer.getValidDate() != null && offer.getValidDate() > 0 && offer.getValidDate() < System.currentTimeMillis());
            if (test.test(offer))
                result.add(offer);
        }
        result.sort(Comparator.comparing(Offers::getValidDate, Comparator.nullsLast(Comparator.reverseOrder())));
        return result;
    }

    /** Stores the offer, giving a new one its id. */
    private Offers save(Offers offer) throws VehicloServer.Failure {
        if (offer == null || offer.getBusinessId() == null)
            throw new VehicloServer.Failure("An offer needs its businessId");
        if (offer.getOfferId() == null || offer.getOfferId().isEmpty())
            offer.setOfferId(GUIDUtils.generateGUID());
        store.offers.put(offer.getOfferId(), offer);
        return offer;
    }

    /** Publishes the offer while the business has free offers left (Business.maxFreeOffers). */
    private Offers publish(Offers offer) throws VehicloServer.Failure {
        Business business = store.business(offer == null ? null : offer.getBusinessId());
        long published = store.offers.values().stream().filter(o -> o.getBusinessId().equals(business.getObjectID())
                && "Published".equals(o.getStatus()) && !o.getOfferId().equals(offer.getOfferId())).count();
        if (published >= business.getMaxFreeOffers())
            throw new VehicloServer.Failure("All " + business.getMaxFreeOffers() + " free offers are used");
        offer.setStatus("Published");
        return save(offer);
    }
}
