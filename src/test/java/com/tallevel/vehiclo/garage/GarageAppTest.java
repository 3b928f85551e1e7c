package com.tallevel.vehiclo.garage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amazonaws.mobile.AWSMobileClient;
import com.tallevel.vehiclo.AppTest;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.activities.MainActivity;
import com.tallevel.vehiclo.activities.SignInActivity;
import com.tallevel.vehiclo.activities.userpools.SignUpActivity;
import com.tallevel.vehiclo.activities.userpools.SignUpConfirmActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signs a customer or a garage up and in through the app's own screens, and opens features the
 * way a user does: a Home tile or a drawer entry.
 */
abstract class GarageAppTest extends AppTest {

    /**
     * Signs the user id up (email field) and in, as a garage when asked, and returns the
     * MainActivity sign-in opens. Whoever an earlier test left signed in is signed out first, as
     * the app's sign-out does.
     */
    static MainActivity signIn(String userId, boolean garage) throws Exception {
        AWSMobileClient.initializeMobileClientIfNecessary(RuntimeEnvironment.application);
        if (identityManager().isUserSignedIn()) {
            signOutUser();
        }

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.signin_sign_up_button).performClick();
        SignUpActivity signUp = next(signIn, SignUpActivity.class);
        fillSignUp(signUp, "Tester", userId, "+91" + (9000000000L + System.nanoTime() % 999999999L), PASSWORD,
                PASSWORD);
        Intent request = startedForResult(signUp, SignUpConfirmActivity.class);
        String code = lastCode(userId, "EMAIL");
        assertNotNull(code);
        returnResult(signUp, request, confirmSignUp(request, userId, code));
        waitUntil(() -> shownTexts(ShadowDialog.getLatestDialog().getWindow())
                .contains(signUp.getString(R.string.sign_up_confirm_success)));

        submitSignIn(signIn, userId, PASSWORD, garage);
        return completeSignIn(signIn, userId);
    }

    /** Leaves nobody signed in for the next test, as the app's sign-out does. */
    @After
    public void signOut() {
        signOutUser();
    }

    /** The fragment shown in MainActivity's container once it is of the type. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) throws Exception {
        AtomicReference<Fragment> fragment = new AtomicReference<>();
        waitUntil(() -> {
            fragment.set(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
            return type.isInstance(fragment.get()) && fragment.get().getView() != null;
        });
        return type.cast(fragment.get());
    }

    /** The texts shown in the window, snackbars included. */
    static List<String> shownTexts(Window window) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return texts(window.getDecorView());
    }

    /** Long-presses the list row whose texts contain the text; returns the context menu dialog shown. */
    static Dialog longPress(ListView list, String text) throws Exception {
        waitUntil(() -> row(list, text) != null);
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, text).performLongClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the context menu item with the title. */
    static void choose(Dialog menu, String title) {
        ListView items = ((android.app.AlertDialog) menu).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The shown row whose texts contain the text; scrolls to it and gives null while it is not shown. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).toString().contains(text))
                return list.getChildAt(i);
        }
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, list)).toString().contains(text))
                list.setSelection(i);
        }
        return null;
    }

    /** Taps the button that opens the vehicle search dialog, types the registration and confirms; returns the dialog. */
    static AlertDialog searchVehicle(MainActivity main, int button, String registration) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(button).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog search = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) search.findViewById(R.id.vehRegTxtInpt)).setText(registration);
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return search;
    }
}
