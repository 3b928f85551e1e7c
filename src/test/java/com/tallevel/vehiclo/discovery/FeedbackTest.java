/*
 * Drives a signed-in customer through a garage's Feedback tab and checks the result both on screen
 * and on the server, read back through the app's client classes. Each test signs in, opens the
 * "Door Step Service" tile, and uses openFeedback to page the details ViewPager to the Feedback
 * tab. Setting the main rating bar precedes the "Feedback" dialog fragment, which feedbackDialog
 * waits for and submit presses. Server writes are asynchronous, so waitUntil polls garage() or the
 * list until they show. One test swaps the static feedback service URL and restores it in a
 * finally block, because that field is shared with every later test.
 */
package com.tallevel.vehiclo.discovery;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivofen.vehiclo.client.BusinessMgmt;
import com.brivofen.vehiclo.client.FeedbackMgmt;
import com.brivofen.vehiclo.client.ReplyMgmt;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.Feedback;
import com.brivofen.vehiclo.db.model.Reply;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.common.ReplyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 and 13: rate and review a garage from its Feedback tab, and the reply thread of a review.
 */
public class FeedbackTest extends DiscoveryTest {

    @Test
    public void ratingAGarageStoresTheReviewMovesItsRatingAndListsItFirstAsMine() throws Exception {
        // Keeps the signed-in email to compare with the user id of the stored review.
        String email = signIn(null);
        // Snapshot of the garage before rating; its count and total are the baseline for the
        // deltas checked below.
        Business before = garage();
        openTile("Door Step Service");
        openFeedback();
        ((RatingBar) main.findViewById(R.id.ratingBarMain)).setRating(4.5f);
        View form = feedbackDialog().getView();
        ((EditText) form.findViewById(R.id.feedbackSubjectID)).setText("Quick fix");
        ((EditText) form.findViewById(R.id.feedbackComment)).setText("Came to my door on time.");
        form.findViewById(R.id.btSubmit).performClick();
        // Polls until the count grows by exactly one, which shows a new review was stored rather
        // than an old one edited.
        waitUntil(() -> garage().getRatingCount() == before.getRatingCount() + 1);
        Business after = garage();
        // getLastRating acts as the running total of ratings. For example, a total of 40.0 over 9
        // ratings becomes 44.5 over 10, so the average must be 44.5 / 10 = 4.45.
        assertEquals(before.getLastRating() + 4.5, after.getLastRating(), 0.001);
        assertEquals(after.getLastRating() / after.getRatingCount(), after.getAverageRating(), 0.001);

        // Going back and reopening the tab reloads the list, so it now includes the new review.
        main.onBackPressed();
        ListView reviews = openFeedback();
        // Needs more than one entry because the first is a header row (the loop below skips header
        // views).
        waitUntil(() -> reviews.getCount() > 1);
        List<List<String>> rows = new ArrayList<>();
        // Each row is built fresh through the adapter and flattened to its texts, so rows that are
        // off screen are checked too.
        for (int i = reviews.getHeaderViewsCount(); i < reviews.getCount(); i++) {
            rows.add(texts(reviews.getAdapter().getView(i, null, reviews)));
        }
        // The user's own review comes first and is labelled "Me"; texts 2 and 3 of that row are
        // the subject and the comment.
        assertEquals("Me", rows.get(0).get(0));
        assertEquals(Arrays.asList("Quick fix", "Came to my door on time."), rows.get(0).subList(2, 4));
        // No other row may carry the "Me" label; the row's texts serve as the failure message.
        for (List<String> other : rows.subList(1, rows.size())) {
            assertFalse(other.toString(), other.contains("Me"));
        }
        // The server also lists this user's review first for the garage, matching the on-screen
        // order.
        assertEquals(email, new FeedbackMgmt().fetchFeedback(creds()[0], creds()[1], creds()[2], "GARAGE-PUNE-5", null)
                .get(0).getUserId());

        // Rating again edits that review: the garage's count stays, its total takes the new rating.
        RatingBar stars = main.findViewById(R.id.ratingBarMain);
        // The main bar still shows the rating the user gave.
        assertEquals(4.5f, stars.getRating(), 0);
        stars.setRating(3f);
        feedbackDialog().getView().findViewById(R.id.btSubmit).performClick();
        // An edit swaps the old 4.5 in the total for 3, so the total moves from baseline + 4.5 to
        // baseline + 3. The difference is compared with a tolerance because the values are
        // floating point.
        waitUntil(() -> Math.abs(garage().getLastRating() - before.getLastRating() - 3) < 0.001);
        // The count stays at the value reached after the first submit.
        assertEquals(after.getRatingCount(), garage().getRatingCount());
    }

    @Test
    public void aRatingTheServerDoesNotStoreSaysSo() throws Exception {
        signIn(null);
        openTile("Door Step Service");
        openFeedback();
        // The feedback service is not reached: the server answers 404.
        String service = ServerLinks.FEEDBACK_INFO_SERVICE_URL;
        ServerLinks.FEEDBACK_INFO_SERVICE_URL = "/services/nofeedbackservice/";
        try {
            ((RatingBar) main.findViewById(R.id.ratingBarMain)).setRating(4f);
            feedbackDialog().getView().findViewById(R.id.btSubmit).performClick();
            // The failure reaches the user only as the unable-to-update toast.
            waitUntil(() -> main.getString(R.string.message_unable_to_update).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ServerLinks.FEEDBACK_INFO_SERVICE_URL = service;
        }
    }

    @Test
    public void feedbackDialogRefusesHalfAStarAndLowRatingsWithoutSubjectAndComment() throws Exception {
        signIn(null);
        openTile("Door Step Service");
        openFeedback();
        ((RatingBar) main.findViewById(R.id.ratingBarMain)).setRating(2f);
        DialogFragment dialog = feedbackDialog();
        View form = dialog.getView();
        EditText subject = form.findViewById(R.id.feedbackSubjectID);
        EditText comment = form.findViewById(R.id.feedbackComment);
        String needsText = "Please add a subject and a comment for a rating below three";
        // submit asserts that the dialog stays open and returns the refusal toast.
        assertEquals(needsText, submit(dialog));
        subject.setText("Late");
        // A subject without a comment is refused the same way.
        assertEquals(needsText, submit(dialog));
        comment.setText("Two hours late.");
        ((RatingBar) form.findViewById(R.id.dialogFragmentRatingBar)).setRating(0.5f);
        // With both texts filled in, half a star on the dialog's own bar is still refused.
        assertEquals("Please rate at least one star", submit(dialog));

        // From three stars on, subject and comment may stay empty.
        ((RatingBar) form.findViewById(R.id.dialogFragmentRatingBar)).setRating(3f);
        subject.setText("");
        comment.setText("");
        // Clicked directly rather than through submit, because an accepted submit closes the
        // dialog and submit would fail its assertion.
        form.findViewById(R.id.btSubmit).performClick();
        assertEquals("Feedback recorded", ShadowToast.getTextOfLatestToast());
        // Passes when the dialog is gone or no longer showing.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }

    @Test
    public void tappingMyReviewOpensItsReplyThreadWhereMyReplyIsStoredAndShown() throws Exception {
        String email = signIn(null);
        // The customer's review and the garage's answer, stored through the app's clients.
        Feedback review = new Feedback();
        review.setBusinessId("GARAGE-PUNE-5");
        review.setUserId(email);
        review.setRating("4.0");
        review.setSubjectTitle("Battery");
        review.setBodyText("Replaced at home.");
        // The hash key of the stored feedback is the id that replies attach to.
        String reviewId = new FeedbackMgmt().addFeedback(creds()[0], creds()[1], creds()[2], "1105", true, review)
                .getFeedbackHashkey();
        Reply answer = new Reply();
        answer.setFeedbackId(reviewId);
        // The reply's user id is the garage id, so the thread treats it as someone other than the
        // signed-in user.
        answer.setUserId("GARAGE-PUNE-5");
        answer.setAuthorName(GARAGE);
        answer.setBodyText("Thanks for choosing us!");
        new ReplyMgmt().addReply(creds()[0], creds()[1], "GARAGE-PUNE-5", answer);

        openTile("Door Step Service");
        ListView reviews = openFeedback();
        waitUntil(() -> reviews.getCount() > 1);
        assertFalse("the header row takes no taps", reviews.getAdapter().isEnabled(0));
        // Position 1 is the first row after the header, where the user's own review is expected.
        reviews.performItemClick(null, 1, 1);
        ReplyActivity thread = next(main, ReplyActivity.class);
        ListView messages = thread.findViewById(R.id.replyList);
        // The thread shows the review itself as its first message, followed by the garage's
        // answer.
        waitUntil(() -> messages.getCount() == 2);
        // The review is rendered as its rating, subject and body, separated by blank lines.
        assertEquals("Rating: 4.0\n\nBattery\n\nReplaced at home.", message(messages, 0));
        assertEquals("Thanks for choosing us!", message(messages, 1));

        ((EditText) thread.findViewById(R.id.messageEdit)).setText("See you next month.");
        thread.findViewById(R.id.chatSendButton).performClick();
        waitUntil(() -> messages.getCount() == 3);
        assertEquals("See you next month.", message(messages, 2));
        List<Reply> stored = new ReplyMgmt().fetchReplies(creds()[0], creds()[1], creds()[2], reviewId);
        // The server stores only replies, not the review, so there are two: the garage's answer
        // and then the user's reply.
        assertEquals(2, stored.size());
        assertEquals(email, stored.get(1).getUserId());
        assertEquals("See you next month.", stored.get(1).getBodyText());

        // The user's own bubble is drawn on the right, also in a row recycled from the garage's.
        View garageRow = messages.getAdapter().getView(1, null, messages);
        // Row 2 is built on the view of row 1, so the adapter must clear the left rule it set for
        // the garage's bubble and set the right rule.
        View myRow = messages.getAdapter().getView(2, garageRow, messages);
        int[] rules = ((RelativeLayout.LayoutParams) myRow.findViewById(R.id.content).getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
    }

    /**
     * Fetches the business record fresh on every call, so polling sees each server change.
     */
    private static Business garage() throws Exception {
        return new BusinessMgmt().fetchBusiness(creds()[0], creds()[1], creds()[2], "GARAGE-PUNE-5");
    }

    /** Opens the garage's Gallery tab, then its Feedback tab, and waits for its reviews. */
    private ListView openFeedback() throws Exception {
        // The photos are held back until the Gallery tab is open, as on a phone while they download.
        // Glide resumes its requests when it first starts with the activity, so that goes first.
        RequestManager photos = Glide.with(main);
        shadowOf(Looper.getMainLooper()).idle();
        photos.pauseRequests();
        ViewPager tabs = openDetails().getView().findViewById(R.id.viewPager);
        waitUntil(() -> !loading());
        // The Gallery tab (index 1) opens while requests are paused; requests resume only before
        // moving on to the Feedback tab (index 2).
        tabs.setCurrentItem(1);
        photos.resumeRequests();
        tabs.setCurrentItem(2);
        // Waits for the rating bar to exist and for loading to end before the list is used.
        waitUntil(() -> main.findViewById(R.id.ratingBarMain) != null && !loading());
        return main.findViewById(R.id.businessFeedbackListView);
    }

    private DialogFragment feedbackDialog() throws Exception {
        // The dialog is a child fragment of the shown fragment, tagged "Feedback". Waiting for its
        // view keeps callers from touching the form before it is created.
        waitUntil(() -> shown(main).getChildFragmentManager().findFragmentByTag("Feedback").getView() != null);
        return (DialogFragment) shown(main).getChildFragmentManager().findFragmentByTag("Feedback");
    }

    /** Presses Submit, checks the dialog stays open and returns the toast it showed. */
    private static String submit(DialogFragment dialog) {
        // Clearing toasts first makes the returned text come from this click only, or null if the
        // click showed none.
        ShadowToast.reset();
        dialog.getView().findViewById(R.id.btSubmit).performClick();
        assertTrue(dialog.getDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Builds a fresh row for the position and reads its message text.
     */
    private static String message(ListView messages, int position) {
        return ((TextView) messages.getAdapter().getView(position, null, messages).findViewById(R.id.txtMessage))
                .getText().toString();
    }
}
