/*
 * Static helpers that read text from an EditText and show simple alert dialogs; each one returns
 * quietly when the activity is null.
 */
package com.tallevel.vehiclo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public final class ViewHelper {
    /**
     * Returns "" for a null activity. resId must name an EditText in the activity's current
     * layout, because the found view is cast and read directly.
     */
    public static String getStringValue(Activity activity, int resId) {
        if (activity == null) return "";
        EditText editText = (EditText) activity.findViewById(resId);
        return editText.getText().toString();
    }

    public static void showDialog(Activity activity, String title, String message) {
        // Shows a one-button dialog whose OK button has no listener, so pressing it only dismisses
        // the dialog.
        if (activity == null) return;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setNeutralButton("OK", null);
        alertBuilder.show();
    }

    public static void showDialog(Activity activity,
                                  String title,
                                  String message,
                                  String positiveButtonLabel,
                                  DialogInterface.OnClickListener positiveButtonListener,
                                  String negativeButtonLabel,
                                  DialogInterface.OnClickListener negativeButtonListener) {
        // Either listener may be null; that button then just dismisses the dialog.
        if (activity == null) return;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(positiveButtonLabel, positiveButtonListener);
        alertBuilder.setNegativeButton(negativeButtonLabel, negativeButtonListener);
        alertBuilder.show();
    }
}
