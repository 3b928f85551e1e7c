/*
 * Follows a job card for the signed-in user off the main thread, with a non-cancellable spinner
 * shown while the server call runs. doInBackground stamps the card with the user's email, calls
 * followJobCard and stores any returned User as the logged-in user. It reports success only when a
 * job card comes back, and onPostExecute shows a matching toast.
 */
package com.tallevel.vehiclo.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.client.JobCardMgmt;
import com.brivofen.vehiclo.db.model.JobCard;
import com.brivofen.vehiclo.db.model.User;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.Map;

public class FollowBookingTask extends AsyncTask<String,Void,Boolean> {

    private JobCard mThisJobCard;
    private Activity mThisActivity = null;
    public FollowBookingTask(Activity activity, JobCard jobCard){
        this.mThisActivity = activity;
        this.mThisJobCard = jobCard;
    }

    @Override
    protected void onPreExecute() {

        ProgressSpinner.showProgressDialog(this,mThisActivity,false);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {

            JobCardMgmt jbCardMgmt = new JobCardMgmt();
            String[] userVals = VehicloUtils.getUserValues();
            if(userVals!= null){
                final IdentityManager identityManager = AWSMobileClient.defaultMobileClient()
                        .getIdentityManager();
                // This changes the JobCard passed to the constructor before it is sent.
                mThisJobCard.setUserId(identityManager.getmLoggedInUser().getEmailId());
                Map<String,Object> map = jbCardMgmt.followJobCard(userVals[0],userVals[1],userVals[2], mThisJobCard);
                if(map != null && map.size() > 0){
                    User modifiedUser = (User)map.get("User");
                    JobCard returnedJbCard = (JobCard)map.get("Job-Card");
                    if(modifiedUser != null)  {
                        // The user from the reply replaces the cached user even when no job card
                        // comes back.
                        identityManager.setmLoggedInUser(modifiedUser);
                    }
                    if(returnedJbCard != null){
                        return true;
                    }

                    return false;
                }
            }
        }catch(Exception e){
            Log.e(FollowBookingTask.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        ProgressSpinner.dismissProgressDialog();
        // Null and false both fall through to the try-again message.
        if(Boolean.TRUE.equals(aBoolean)){
            Toast.makeText(mThisActivity,R.string.following_jobcard,Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(mThisActivity,R.string.try_again_later,Toast.LENGTH_LONG).show();
        }

    }
}
