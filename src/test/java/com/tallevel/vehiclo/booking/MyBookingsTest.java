/*
 * Tests the customer's My Bookings screen, reached from the drawer after signing in as a fresh
 * customer. saveCard stores the cards straight on the server, for this customer or another new
 * one, so each test sets up its own data. The screen is then driven through the search panel, row
 * clicks and contextAction, which long-presses a row and hands the fragment a menu item carrying
 * that row's position. Checks read the list, toasts, the signed-in user held by the mobile client,
 * the server's cards and the S3 bucket.
 */
package com.tallevel.vehiclo.booking;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.brivofen.vehiclo.client.JobCardMgmt;
import com.brivofen.vehiclo.db.model.JobCard;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.fragments.client.ServiceBookingListFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.JobCardFragment;
import com.tallevel.vehiclo.fragments.common.jobcard.SignatureFragment;
import com.tallevel.vehiclo.util.VehicloUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 16, 18, 19 and 20: My Bookings lists and searches the customer's cards, and its context
 * menu rebooks, follows and shows the delivery signature.
 */
public class MyBookingsTest extends BookingAppTest {

    @Test
    public void myBookingsListsOwnCardsAndSearchFindsOthersByRegistrationAndContact() throws Exception {
        String email = newCustomer();
        MainActivity main = signIn(email, false);
        // Both registrations take a 0 to 9999 suffix from nanoTime, so runs do not share vehicles.
        String mine = "MH12MB" + (System.nanoTime() % 10000);
        String other = "MH14OT" + (System.nanoTime() % 10000);
        saveCard(GARAGE, email, mine, "Requested", "+919811100001");
        // The other customer's contact is stored with spaces; the second search below gives it
        // without them.
        saveCard(GARAGE, newCustomer(), other, "Scheduled", "+91 98111 00002");

        ServiceBookingListFragment bookings = (ServiceBookingListFragment) openDrawer(main, "My Bookings");
        List<String> shown = texts(cardRow(bookings, R.id.service_booking_list, mine));
        assertTrue(shown.toString(), shown.contains("Requested"));
        // Before any search only this customer's card is listed, so the other customer's card is
        // absent.
        assertEquals(1, listCount(bookings));

        // A registration with an empty contact must put an error on the contact field.
        search(bookings, other.toLowerCase(), "");
        assertNotNull(((TextInputLayout) bookings.getView().findViewById(R.id.contactTIL)).getError());
        // For MH14OT1234 this searches MH14 OT1234 with contact 9811100002, and the card stored
        // with +91 98111 00002 must still be found, alone in the list.
        search(bookings, other.substring(0, 4) + " " + other.substring(4), "9811100002");
        cardRow(bookings, R.id.service_booking_list, other);
        assertEquals(1, listCount(bookings));
    }

    @Test
    public void followingAFoundBookingAddsItToMyBookingsAndMyCachedUser() throws Exception {
        String email = newCustomer();
        MainActivity main = signIn(email, false);
        String other = "MH14FO" + (System.nanoTime() % 10000);
        saveCard(GARAGE, newCustomer(), other, "Delivered", "+919811100003");
        ServiceBookingListFragment bookings = (ServiceBookingListFragment) openDrawer(main, "My Bookings");
        // The other customer's card is found by its exact registration and contact.
        search(bookings, other, "+919811100003");

        contextAction(bookings, cardRow(bookings, R.id.service_booking_list, other), R.id.followBooking);
        waitUntil(() -> main.getString(R.string.following_jobcard).equals(ShadowToast.getTextOfLatestToast()));
        // Following adds the registration to the vehicle profile list of the user that the
        // identity manager holds.
        assertTrue(AWSMobileClient.defaultMobileClient().getIdentityManager().getmLoggedInUser()
                .getVehicleProfileList().contains(other));
        // cardOf reads cards by the follower's email, so a non-null result means the server now
        // lists the card for this customer.
        assertNotNull(cardOf(email, other));
    }

    @Test
    public void followingABookingTheGarageHasSinceDeletedSaysItFailed() throws Exception {
        MainActivity main = signIn(newCustomer(), false);
        String other = "MH14FD" + (System.nanoTime() % 10000);
        JobCard card = saveCard(GARAGE, newCustomer(), other, "Delivered", "+919811100016");
        ServiceBookingListFragment bookings = (ServiceBookingListFragment) openDrawer(main, "My Bookings");
        search(bookings, other, "+919811100016");
        View row = cardRow(bookings, R.id.service_booking_list, other);
        // The card is deleted on the server after its row is on screen, so the row still refers to
        // it when Follow is picked.
        String[] values = VehicloUtils.getUserValues();
        assertTrue(new JobCardMgmt().deleteJob(values[0], values[1], values[2], card));

        contextAction(bookings, row, R.id.followBooking);
        waitUntil(() -> main.getString(R.string.try_again_later).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rebookOpensANewOpenCardAtTheSameGarageThatBooks() throws Exception {
        String email = newCustomer();
        MainActivity main = signIn(email, false);
        String mine = "MH12RB" + (System.nanoTime() % 10000);
        saveCard(GARAGE, email, mine, "Delivered", "+919811100004");
        ServiceBookingListFragment bookings = (ServiceBookingListFragment) openDrawer(main, "My Bookings");

        // Rebook on a Delivered card opens the card form with the same registration.
        contextAction(bookings, cardRow(bookings, R.id.service_booking_list, mine), R.id.rebookNow);
        waitUntil(() -> shown(main) instanceof JobCardFragment);
        View form = main.findViewById(R.id.generalInfoLayout);
        assertEquals(mine, ((EditText) form.findViewById(R.id.vehRegNumber)).getText().toString());
        pickAppointment(main, form);
        ((EditText) form.findViewById(R.id.vehOwnerContact)).setText("+919811100004");
        main.findViewById(R.id.submitJobCard).performClick();
        confirm();
        waitUntil(() -> shown(main) instanceof ServiceBookingListFragment);

        // Counts this vehicle's Requested cards; the Delivered original does not count, so exactly
        // one new card is expected.
        int requested = 0;
        for (JobCard card : cardsOf(email)) {
            if (mine.equals(card.getVehicleRegistration()) && card.getStatus().equals("Requested")) {
                requested++;
                assertEquals(GARAGE, card.getBusinessId());
                // The form here sets only the appointment and the contact, so the garage and the
                // vehicle name must be carried over from the Delivered card.
                assertEquals("Swift", card.getVehicleName());
            }
        }
        assertEquals(1, requested);
    }

    @Test
    public void viewSignatureShowsTheStoredImageOnlyForDeliveredCards() throws Exception {
        String email = newCustomer();
        MainActivity main = signIn(email, false);
        String delivered = "MH12SG" + (System.nanoTime() % 10000);
        String requested = "MH12SR" + (System.nanoTime() % 10000);
        JobCard card = saveCard(GARAGE, email, delivered, "Delivered", "+919811100005");
        saveCard(GARAGE, email, requested, "Requested", "+919811100005");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 20 PNG, compressed into memory, is uploaded as the signature.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, png);
        ObjectMetadata metadata = new ObjectMetadata();
        // The content length is set from the PNG's byte count before the upload.
        metadata.setContentLength(png.size());
        AWSMobileClient.defaultMobileClient().getS3Client().putObject("vehiclo", signatureKey(card),
                new ByteArrayInputStream(png.toByteArray()), metadata);
        ServiceBookingListFragment bookings = (ServiceBookingListFragment) openDrawer(main, "My Bookings");

        contextAction(bookings, cardRow(bookings, R.id.service_booking_list, requested), R.id.viewSignature);
        // A Requested card gets no SignatureFragment.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(SignatureFragment.class.getName()));
        contextAction(bookings, cardRow(bookings, R.id.service_booking_list, delivered), R.id.viewSignature);
        SignatureFragment signature = (SignatureFragment) main.getSupportFragmentManager()
                .findFragmentByTag(SignatureFragment.class.getName());
        FrameLayout canvas = signature.getView().findViewById(R.id.canvasLayout);
        // The canvas is polled until its only child is an ImageView.
        waitUntil(() -> canvas.getChildCount() == 1 && canvas.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void keyboardLongPressShowsTheSelectedCardsSignature() throws Exception {
        String email = newCustomer();
        MainActivity main = signIn(email, false);
        String delivered = "MH12KD" + (System.nanoTime() % 10000);
        String requested = "MH12KR" + (System.nanoTime() % 10000);
        saveCard(GARAGE, email, delivered, "Delivered", "+919811100006");
        saveCard(GARAGE, email, requested, "Requested", "+919811100006");
        ServiceBookingListFragment bookings = (ServiceBookingListFragment) openDrawer(main, "My Bookings");
        // A long click on the Requested row opens a dialog, which is dismissed at once so that the
        // delivered card's menu comes next.
        cardRow(bookings, R.id.service_booking_list, requested).findViewById(R.id.card_view).performLongClick();
        ShadowDialog.getLatestDialog().dismiss();

        // With a keyboard the customer selects the delivered card and holds the centre key; item 4
        // is "View signature".
        ListView list = bookings.getView().findViewById(R.id.service_booking_list);
        // The result of keyLongPress is taken as an AlertDialog menu and its item 4 is clicked.
        shadowOf((AlertDialog) keyLongPress(list, cardRow(bookings, R.id.service_booking_list, delivered))).clickOnItem(4);
        settle();
        // A SignatureFragment added here shows the keyboard path reached the same action as
        // contextAction.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(SignatureFragment.class.getName()));
    }

    private static int listCount(ServiceBookingListFragment bookings) {
        return ((android.widget.ListView) bookings.getView().findViewById(R.id.service_booking_list)).getCount();
    }

    /** Fills the search panel and applies it. */
    private static void search(ServiceBookingListFragment bookings, String registration, String contact) {
        View view = bookings.getView();
        // The panel is opened before its fields are filled; then applySearch runs the search and
        // settle lets the list update.
        view.findViewById(R.id.searchTV).performClick();
        ((EditText) view.findViewById(R.id.vehRegNumber)).setText(registration);
        ((EditText) view.findViewById(R.id.vehOwnerContact)).setText(contact);
        view.findViewById(R.id.applySearch).performClick();
        settle();
    }
}
