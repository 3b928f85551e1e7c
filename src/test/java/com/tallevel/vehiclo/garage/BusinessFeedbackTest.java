/*
 * Signs in as a garage, opens the My Feedback tile, and checks the feedback screen the garage
 * sees. It must show the business rating bar without the customer's rating bar, a ratings count
 * equal to the signed-in business's count, and the reviews meant for this garage only.
 */
package com.tallevel.vehiclo.garage;

import android.view.View;
import android.widget.ListView;

import com.amazonaws.mobile.AWSMobileClient;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.fragments.common.feedback.BusinessFeedbackFragment;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 31: the garage reads the feedback on its own business under the read-only business header.
 */
public class BusinessFeedbackTest extends GarageAppTest {

    @Test
    public void myFeedbackListsTheGarageReviewsUnderTheBusinessHeader() throws Exception {
        MainActivity main = signIn("GARAGE-PUNE-1", true);
        tapTile(main, "My Feedback");
        View feedback = shown(main, BusinessFeedbackFragment.class).getView();
        assertNotNull(feedback.findViewById(R.id.businessRatingBar));
        // There is no customer rating bar, so the garage cannot rate from this screen.
        assertNull(feedback.findViewById(R.id.ratingBarMain));
        int ratings = AWSMobileClient.defaultMobileClient().getIdentityManager().getmBusiness().getRatingCount();
        assertTrue(texts(feedback).contains("Ratings: " + ratings));

        ListView list = feedback.findViewById(R.id.businessFeedbackListView);
        // row returns null until a matching row is shown, so this waits for the list to load;
        // "Great bike care" must then be absent.
        waitUntil(() -> row(list, "Fair prices") != null);
        assertNull(row(list, "Great bike care"));
    }
}
