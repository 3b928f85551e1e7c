/*
 * Checks the cold start of someone with no session: the launcher intent reaches SplashActivity,
 * which opens SignInActivity and finishes itself.
 */
package com.tallevel.vehiclo;

import android.app.Activity;
import android.content.Intent;

import com.tallevel.vehiclo.activities.SignInActivity;
import com.tallevel.vehiclo.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as a tap on its icon would and prints what the first screen shows.
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherOpensSignInForSomeoneNotSignedIn() throws Exception {
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // next fails the test unless splash last started SignInActivity, then builds that activity
        // from the same intent.
        SignInActivity signIn = next(splash, SignInActivity.class);
        List<String> shown = texts(signIn.getWindow().getDecorView());
        System.out.println("First screen (" + signIn.getClass().getSimpleName() + "): " + shown);
        assertTrue(splash.isFinishing());
        // The list of shown texts doubles as the failure message.
        assertTrue(shown.toString(), shown.size() > 2);
    }
}
