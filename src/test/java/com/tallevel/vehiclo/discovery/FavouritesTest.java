/*
 * Exercises favourites for signed-in customers, and the sign-in prompt a guest sees instead. Tests
 * create a customer through signIn, sometimes with favourites already stored on the server. They
 * act on the Door Step cards, the drawer's Favourites entry and its long-press menu, then read the
 * stored favourites back through favourites to compare. The guest test walks each guarded action
 * in turn and checks that it only raises the prompt. One test points the user service at a missing
 * path for a bookmark and restores it afterwards.
 */
package com.tallevel.vehiclo.discovery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RatingBar;

import com.brivofen.vehiclo.client.UserMgmt;
import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.db.model.User;
import com.tallevel.vehiclo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: bookmark a garage, find it under the drawer's Favourites, remove it with a long press;
 * and what the guest is asked instead of the jobs that need an account.
 */
public class FavouritesTest extends DiscoveryTest {

    @Test
    public void bookmarkAddsAFavouriteTheDrawerListsAndLongPressRemoves() throws Exception {
        String email = signIn(null);
        openTile("Door Step Service");
        businesses();
        // The first tap adds the garage; a second tap must be refused with a toast and leave the
        // stored list with its one entry.
        card(0).findViewById(R.id.bookmark).performClick();
        waitUntil(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        // The stored entry is compared in the exact form the server returns.
        assertEquals("[1105,InMahGARAGE-PUNE-5]", favourites(email).toString());
        card(0).findViewById(R.id.bookmark).performClick();
        waitUntil(() -> "Already added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[1105,InMahGARAGE-PUNE-5]", favourites(email).toString());

        ListView drawer = main.findViewById(R.id.nav_drawer_items);
        // Drawer position 2 opens the fragment tagged Favourites; the other tests use the same
        // position.
        drawer.performItemClick(null, 2, 2);
        waitUntil(() -> "Favourites".equals(shown().getTag()));
        assertListed(GARAGE);

        ListView list = shown().getView().findViewById(android.R.id.list);
        // getChildAt gives the laid-out row, so the card's real long-click listener runs, unlike
        // card(), which binds a fresh view.
        list.getChildAt(0).findViewById(R.id.card_view).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove from favourites", menu.getListView().getAdapter().getItem(0).toString());
        // Item 0 removes the favourite, after which the list must be empty and the server must
        // hold none.
        shadowOf(menu).clickOnItem(0);
        waitUntil(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertListed();
        assertTrue(favourites(email).isEmpty());
    }

    @Test
    public void holdingARowsStarRemovesThatRowsFavourite() throws Exception {
        User known = new User();
        // Two favourites stored before sign-in give the Favourites list two rows.
        known.setFavourites(new ArrayList<>(Arrays.asList("1101,InMahGARAGE-PUNE-1", "1105,InMahGARAGE-PUNE-5")));
        String email = signIn(known);
        ((ListView) main.findViewById(R.id.nav_drawer_items)).performItemClick(null, 2, 2);
        waitUntil(() -> "Favourites".equals(shown().getTag()));
        List<String> listed = businesses();
        ListView list = shown().getView().findViewById(android.R.id.list);
        list.getChildAt(0).findViewById(R.id.card_view).performLongClick();
        // The menu from the first row's card is dismissed unused, so the next latest dialog comes
        // from the star button.
        ShadowDialog.getLatestDialog().dismiss();

        // Held on the other row's star button, the press opens that row's menu without the card's
        // own long-click listener. (A keyboard cannot select these rows: their buttons are focusable.)
        list.getChildAt(1).findViewById(R.id.bookmark).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        // Only the first row must remain, so the removal hit the second row, not the row whose
        // menu opened first.
        assertListed(listed.get(0));
        assertEquals(1, favourites(email).size());
    }

    @Test
    public void bookmarkThatFailsSaysSo() throws Exception {
        String email = signIn(null);
        openTile("Door Step Service");
        businesses();
        // The user service is not reached: the server answers 404.
        String service = ServerLinks.USER_INFO_SERVICE_URL;
        ServerLinks.USER_INFO_SERVICE_URL = "/services/nouserservice/";
        try {
            card(0).findViewById(R.id.bookmark).performClick();
            waitUntil(() -> !loading());
        } finally {
            ServerLinks.USER_INFO_SERVICE_URL = service;
        }
        assertEquals("Failed to Add", ShadowToast.getTextOfLatestToast());
        // A new customer may have no favourites list at all, so null counts as empty.
        assertTrue(favourites(email) == null || favourites(email).isEmpty());
    }

    @Test
    public void bookmarkRefusesASixthFavourite() throws Exception {
        User known = new User();
        // Five favourites already stored, the limit the toast names, so the garage cannot be
        // added.
        known.setFavourites(new ArrayList<>(Arrays.asList("1101,InMahGARAGE-PUNE-1", "1102,InMahGARAGE-PUNE-2",
                "1103,InMahGARAGE-PUNE-3", "1104,InMahGARAGE-PUNE-4", "1106,InMahGARAGE-PUNE-6")));
        String email = signIn(known);
        openTile("Door Step Service");
        businesses();
        card(0).findViewById(R.id.bookmark).performClick();
        // No wait here, so the toast must appear during the click itself; the stored list must
        // still equal the five given.
        assertEquals("Maximum 5 Favourites allowed", ShadowToast.getTextOfLatestToast());
        assertEquals(known.getFavourites(), favourites(email));
    }

    @Test
    public void guestIsAskedToSignInToBookmarkListFavouritesSendSmsReportOrRate() throws Exception {
        openAsGuest();
        openTile("Door Step Service");
        businesses();
        card(0).findViewById(R.id.bookmark).performClick();
        assertSignInAsked();
        openDetails();
        waitUntil(() -> !loading());
        main.findViewById(R.id.emergencyLayout).performClick();
        assertSignInAsked();
        shadowOf(main).clickMenuItem(R.id.reportError);
        assertSignInAsked();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        // The test waits until the Feedback tab's rating bar exists and loading has ended before
        // rating.
        waitUntil(() -> main.findViewById(R.id.ratingBarMain) != null && !loading());
        ((RatingBar) main.findViewById(R.id.ratingBarMain)).setRating(4f);
        assertSignInAsked();
        ((ListView) main.findViewById(R.id.nav_drawer_items)).performItemClick(null, 2, 2);
        assertSignInAsked();

        // Nothing started, no report dialog and no Feedback child fragment show that each guarded
        // action stopped at the prompt.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("reportError"));
        assertNull(shown(main).getChildFragmentManager().findFragmentByTag("Feedback"));
    }

    /** Checks that a sign-in prompt is showing, and closes it. */
    private static void assertSignInAsked() throws Exception {
        // Waits for a showing dialog; dismissing it afterwards makes the next call wait for a new
        // prompt and not pass on this one.
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please sign in to use this feature", dialogMessage());
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.dismiss();
    }

    private static List<String> favourites(String email) throws Exception {
        // Reads the customer back from the server by email; the list may be null when none are
        // stored.
        return new UserMgmt().fetchUser(creds()[0], creds()[1], email).getFavourites();
    }
}
