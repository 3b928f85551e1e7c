/*
 * Keeps a single spinner dialog in static state, together with the task and activity it belongs
 * to. showProgressDialog first dismisses any dialog already up, which also cancels that earlier
 * task, then builds and shows a new one. dismissProgressDialog hides the dialog, clears the
 * reference and cancels the stored task.
 */
package com.tallevel.vehiclo.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.tallevel.vehiclo.R;

public class ProgressSpinner {

    private static ProgressDialog mProgressDialog = null;

    private static Activity mActivity;
    private static AsyncTask mAsyncTask;

    private ProgressSpinner(){
        //Disable default constructor to prevent instantiating the class.
    }


   private static void setProgressDialog(final AsyncTask asyncTask, final Activity activity, final boolean canBeCancelled){
       if (mProgressDialog == null) {
           mAsyncTask = asyncTask;
           mActivity = activity;
           mProgressDialog = new ProgressDialog(mActivity, R.style.MyTheme);
           mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(mActivity, R.drawable.progress_spinner));

           mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
           // The dialog can always be closed by the back button or an outside touch. Only with
           // canBeCancelled does closing it also cancel the task and show a toast; without it the
           // task keeps running after the dialog closes.
           mProgressDialog.setCancelable(true);
           mProgressDialog.setCanceledOnTouchOutside(true);
           if (canBeCancelled) {
               mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                   @Override
                   public void onCancel(DialogInterface dialog) {
                       mAsyncTask.cancel(true);
                       Toast.makeText(mActivity, R.string.cancelled_process, Toast.LENGTH_LONG).show();
                   }
               });
           }
       }
   }
    public static void showProgressDialog(AsyncTask asyncTask, Activity activity, boolean canBeCancelled){
        if(mProgressDialog != null){
            //Dismissing any existing progress dialog
            dismissProgressDialog();
        }
        // Null arguments leave no dialog at all, because the old one has already been dismissed.
        if(asyncTask == null || activity == null){
            return;
        }
        //Set new progress dialog with fresh params
        setProgressDialog(asyncTask, activity, canBeCancelled);

        // For a finishing activity the dialog is built and kept but not shown.
        if (!activity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    public static void dismissProgressDialog(){
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            // When called from a task's own onPostExecute, the task has already finished, so this
            // cancel has no effect there.
            mAsyncTask.cancel(true);
        }
    }
}
