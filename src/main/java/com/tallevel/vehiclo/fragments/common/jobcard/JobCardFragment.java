/*
 * Shows a job card across three tabs and drives its status forward with one submit button whose
 * label, visibility and resulting status all come from the card's current status and the user
 * flag. The general info tab reports completion through setGeneralInfoCompleted, which gates
 * submission; tapping submit confirms with the user, then either opens a signature dialog for the
 * two delivery statuses or saves straight away. The signature dialog reports back through
 * saveJobCard, which runs the save on a background task. That task optionally uploads the
 * signature to S3, sends the card with its next status, and requests a generated document; on
 * failure it restores the earlier status and keeps the card in a local Realm store. The argument
 * bundle is written by newInstance and onSaveInstanceState with the same keys and read back in
 * onViewCreated.
 */
package com.tallevel.vehiclo.fragments.common.jobcard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.brivofen.vehiclo.client.JobCardMgmt;
import com.brivofen.vehiclo.client.JobMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.Job;
import com.brivofen.vehiclo.db.model.JobCard;
import com.brivofen.vehiclo.db.model.User;
import com.brivofen.vehiclo.db.model.Vehicle;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.VehicloApplication;
import com.tallevel.vehiclo.VehicloConfiguration;
import com.tallevel.vehiclo.adapters.common.jobcard.JobCardPagerAdapter;
import com.tallevel.vehiclo.fragments.VehicloFragmentBase;
import com.tallevel.vehiclo.fragments.business.BusinessJobListFragment;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.RealmConnector;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Acts as the listener for both the general info tab and the signature dialog; the overridden
 * callbacks below are how those children reach this fragment.
 */
public class JobCardFragment extends VehicloFragmentBase implements JobCardGeneralInfoFragment
        .GeneralInfoCompleteListener,SignatureFragment.CompleteListener {

    /**
     * Card being edited; after a successful save it is swapped for the copy the server returns,
     * when there is one.
     */
    private JobCard mJobCard;
    /**
     * Stays false until the general info tab reports completion, and until then submit only shows
     * a snackbar.
     */
    private boolean mGeneralInfoCompleted = false;
    private Button submitJobCard;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * These keys are shared by the argument bundle and the saved state bundle, so state saved
     * under one is read back under the other.
     */
    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";
    private static final String ARGUMENT_VEHICLO_JOB_CARD = "jobCard";
    private static final String ARGUMENT_VEHICLO_BUSINESS = "business_object";
    private static final String ARGUMENT_VEHICLO_JOB_IS_NEW = "isNew";
    private static final String ARGUMENT_VEHICLO_JOB_IS_USER = "isUser";
    private String mFeatureName;
    private TextView mHeadView;
    /**
     * String resource id of the current button label, and also the input to getNextStatus, so the
     * label on screen decides which status a submit sets; null means the button is hidden.
     */
    private Integer mButtonStringId;
    private Business mBusiness;
    private Vehicle mVehicle;
    private boolean mIsNew = false;
    private Boolean mIsUser = true;
    /**
     * Static, so it is shared by every instance; it is set in newInstance and read by the save
     * task to refresh the logged-in user.
     */
    private static IdentityManager mIdentityManager;
    /**
     * Status held when the view was created; failed saves restore it, and a value of "Scheduled"
     * chooses document generation over invoicing.
     */
    private String mOldJobStatus;

    public JobCardFragment() {
        // Required empty public constructor
    }

    /**
     * Packs every input into arguments so they survive recreation; a null business is left out, so
     * onViewCreated then reads mBusiness as null. The user flag is fixed here from the identity
     * manager, not rechecked later.
     */
    public static JobCardFragment newInstance(String featureName, JobCard jobCard,
                                              Business business, boolean isNew) {
        JobCardFragment fragment = new JobCardFragment();
        mIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_VEHICLO_FEATURE_NAME, featureName);
        args.putSerializable(ARGUMENT_VEHICLO_JOB_CARD, jobCard);
        if(business != null) {
            args.putSerializable(ARGUMENT_VEHICLO_BUSINESS, business);
        }
        args.putBoolean(ARGUMENT_VEHICLO_JOB_IS_NEW, isNew);
        args.putBoolean(ARGUMENT_VEHICLO_JOB_IS_USER, mIdentityManager.isUser());
        // Emptying the shared job list makes the size check in onViewCreated start a fresh fetch
        // for an existing card.
        VehicloUtils.getJOBS().clear();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        Bundle b = getArguments();
        // When the fragment is recreated without a job card in its arguments, the five values
        // saved by onSaveInstanceState are copied into a new argument bundle, so onViewCreated
        // reads one source either way.
        if(savedInstanceState != null && (b == null || !b.containsKey(ARGUMENT_VEHICLO_JOB_CARD))) {
            Bundle bundle = new Bundle();
            bundle.putString(ARGUMENT_VEHICLO_FEATURE_NAME, savedInstanceState.getString
                    (ARGUMENT_VEHICLO_FEATURE_NAME));
            bundle.putSerializable(ARGUMENT_VEHICLO_JOB_CARD, savedInstanceState.getSerializable
                    (ARGUMENT_VEHICLO_JOB_CARD));
            bundle.putSerializable(ARGUMENT_VEHICLO_BUSINESS, savedInstanceState.getSerializable
                    (ARGUMENT_VEHICLO_BUSINESS));
            bundle.putBoolean(ARGUMENT_VEHICLO_JOB_IS_NEW, savedInstanceState.getBoolean
                    (ARGUMENT_VEHICLO_JOB_IS_NEW));
            bundle.putBoolean(ARGUMENT_VEHICLO_JOB_IS_USER, savedInstanceState.getBoolean
                    (ARGUMENT_VEHICLO_JOB_IS_USER));
            setArguments(bundle);
        }
        return inflater.inflate(R.layout.fragment_jobcard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        mFeatureName = args.getString(ARGUMENT_VEHICLO_FEATURE_NAME);
        final VehicloConfiguration.VehicloFeature feature =
                VehicloConfiguration.getFeatureByName(mFeatureName, getContext());
        // Requires the host to be an AppCompatActivity; the title is only set when the feature
        // name resolves.
        ActionBar actionBar = (((AppCompatActivity) getActivity()).getSupportActionBar());
        if(actionBar != null) {
            if(feature != null) {
                actionBar.setTitle(feature.titleResId);
            }
        }

        // Looked up in the activity rather than this fragment's view, so the host layout must
        // contain this id.
        mHeadView = (TextView) getActivity().findViewById(R.id.fragment_highlight);
        tabLayout = (TabLayout) view.findViewById(R.id.jobCardtabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.jobCardViewPager);
        submitJobCard = (Button) view.findViewById(R.id.submitJobCard);
        mHeadView.setText(getString(R.string.job_card_info));
        mJobCard = (JobCard) args.getSerializable(ARGUMENT_VEHICLO_JOB_CARD);
        // Defaults to true only when the key is absent; newInstance and onSaveInstanceState always
        // write it.
        mIsNew = args.getBoolean(ARGUMENT_VEHICLO_JOB_IS_NEW, true);
        mIsUser = args.getBoolean(ARGUMENT_VEHICLO_JOB_IS_USER, true);
        mBusiness = (Business) args.getSerializable(ARGUMENT_VEHICLO_BUSINESS);
        // The adapter gets the same argument bundle and this fragment as its listener, so the tab
        // pages see the same card.
        JobCardPagerAdapter adapter = new JobCardPagerAdapter(getChildFragmentManager(), args, this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Needs the adapter to supply at least three pages, since each tab is fetched by index.
        tabLayout.getTabAt(0).setText("General Info");
        tabLayout.getTabAt(1).setText("Job Info");
        tabLayout.getTabAt(2).setText("Delivery Info");
        // With no card there is no status, so the button keeps its layout state and gets no click
        // handler.
        if(mJobCard != null) {
            mOldJobStatus = mJobCard.getStatus();
            // Only existing cards need their jobs, and only when the shared list is empty; after
            // newInstance clears it, the first creation fetches and a later recreation with a
            // filled list skips the call.
            if(!mIsNew && VehicloUtils.getJOBS().size() == 0) {
                new FetchJobList().execute();
            }
            // Sets the label before the click handler is attached, so mButtonStringId is already
            // known when submit is first tapped.
            setStatusChangeListener(mJobCard.getStatus());
            setListeners();
        }
    }

    private void setListeners() {
        submitJobCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGeneralInfoCompleted) {
                    if (mJobCard != null) {
                       // The next status is derived from the label currently shown, not from the
                       // card's own status.
                       final String nextStatusToSet = VehicloConfiguration.getNextStatus(mButtonStringId);
                        // Delivery needs a signature, so job lines are first checked for a zero
                        // cost before confirming.
                        if(nextStatusToSet != null && (nextStatusToSet.equals("Delivered") || nextStatusToSet.equals("Delivered-Garage"))) {
                            List<String> jobStringList = mJobCard.getJobList();
                            if (jobStringList.size() > 0) {
                                boolean hasZeroFinalCost = false;
                                for(String jobString : jobStringList) {
                                    // StringTokenizer treats each '^' as a delimiter and merges
                                    // runs of them, so "a^^b^^c^^0^^d^^e" yields six tokens: a, b,
                                    // c, 0, d, e.
                                    StringTokenizer tk= new StringTokenizer(jobString,"^^");
                                    // Lines that do not split into exactly six tokens are skipped
                                    // rather than parsed.
                                    if(tk.countTokens() != 6) {
                                        continue;
                                    }
                                    tk.nextToken();
                                    tk.nextToken();
                                    tk.nextToken();
                                    // The fourth token is the cost; in the example above it parses
                                    // to 0.0, which sets the flag and stops the loop at that line.
                                    double finalCost = Double.parseDouble(tk.nextToken());
                                    if(finalCost == 0) {
                                        hasZeroFinalCost = true;
                                        break;
                                    }
                                }

                                // A zero cost adds a warning dialog first, and only its Continue
                                // button opens the usual delivery confirmation.
                                if(hasZeroFinalCost) {
                                    new AlertDialog.Builder(getContext())
                                            .setTitle(getString(R.string.app_name))
                                            .setMessage(R.string.final_cost_zero_confiramtion)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    showAlertAndContinue(R.string.confirmation_vehicle_delivery, nextStatusToSet);
                                                }})
                                            .setNegativeButton(android.R.string.no, null).show();
                                } else {
                                    showAlertAndContinue(R.string.confirmation_vehicle_delivery, nextStatusToSet);
                                }
                            } else {
                                // An empty job list skips the cost check and goes straight to the
                                // delivery confirmation.
                                showAlertAndContinue(R.string.confirmation_vehicle_delivery, nextStatusToSet);
                            }
                        } else {
                            // Non-delivery statuses save without a signature; if nextStatusToSet
                            // is null here, the save task finds no next status and returns false.
                            showAlertAndContinue(R.string.confirmation_job_submit, nextStatusToSet);
                        }
                    }
                } else {
                    Snackbar.make(tabLayout, getString(R.string.general_form_incomplete), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Confirms with the user, then branches: delivery statuses open a signature dialog that will
     * call saveJobCard with its stream, and every other status saves at once with no signature.
     */
    private void showAlertAndContinue(int confirmationString, final String nextStatusToSet) {
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.app_name))
                .setMessage(confirmationString)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(nextStatusToSet != null && (nextStatusToSet.equals("Delivered") || nextStatusToSet.equals("Delivered-Garage"))) {
                            VehicloUtils utils = new VehicloUtils();
                            final SignatureFragment signatureFragment = new SignatureFragment();
                            signatureFragment.setStyle(SignatureFragment.STYLE_NORMAL, R.style.CustomDialog);
                            Bundle b = new Bundle();
                            b.putBoolean("enableEdit", true);
                            // Built the same way as the S3 key in the save task, for example
                            // business B7 and booking K1 give "jobcard/B7/<year>/K1", with the
                            // year taken from the appointment date.
                            b.putString("jobcardId", "jobcard/" + mJobCard.getBusinessId() + "/" + utils.getYear(mJobCard.getAppointmentDate()) + "/" + mJobCard.getBookingId());
                            signatureFragment.setArguments(b);
                            // Targeting this fragment is how the signature dialog finds its
                            // listener to hand back the signature.
                            signatureFragment.setTargetFragment(JobCardFragment.this, 0);
                            // Shown on the activity's fragment manager, not the child manager, so
                            // it displays as a dialog above the whole screen.
                            signatureFragment.show(getActivity().getSupportFragmentManager(), SignatureFragment.class.getName());
                        } else {
                            saveJobCard(null, 0);
                        }
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    public void setGeneralInfoCompleted(boolean generalInfoCompleted) {
        mGeneralInfoCompleted = generalInfoCompleted;
    }

    @Override
    public void setStatusChangeListener(String status) {
        if(status != null) {
            mButtonStringId = VehicloConfiguration.getSubmitButtonId(status,  mIsUser);
            if(mButtonStringId != null) {
                submitJobCard.setEnabled(true);
                submitJobCard.setVisibility(View.VISIBLE);
                submitJobCard.setText(getString(mButtonStringId));
            } else {
                submitJobCard.setEnabled(false);
                submitJobCard.setVisibility(View.GONE);
            }
        }
        if(mFeatureName.equals("Vehicle History")) {
            submitJobCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void saveJobCard(InputStream signatureStream, int byteLength) {
        new CreateUpdateJobCardAsyncTask(signatureStream, byteLength).execute();
    }

    /**
     * Loads the jobs for this card's booking and appointment year into the shared job list; the
     * result is not used beyond closing the spinner.
     */
    private class FetchJobList extends AsyncTask<Void, Void, List<Job>> {

        protected void onPreExecute() {
            super.onPreExecute();
            ProgressSpinner.showProgressDialog(this, getActivity(), false);
        }

        @Override
        protected List<Job> doInBackground(Void... voids) {
            // Null user values mean nothing is fetched; otherwise the first three values are
            // passed through to the job lookup.
            String[] values = VehicloUtils.getUserValues();
            if (values != null) {
                JobMgmt jobMgmt = new JobMgmt();
                Calendar c = Calendar.getInstance();
                // The appointment date is in epoch milliseconds, and the year is read in the
                // device's default time zone.
                c.setTimeInMillis(mJobCard.getAppointmentDate());
                int year = c.get(Calendar.YEAR);
                try {
                    List<Job> jobs = jobMgmt.fetchJobs(values[0], values[1], values[2], mJobCard.getBookingId(), year);
                    // Only a non-empty result replaces the shared list, so an empty or null result
                    // leaves it as it was.
                    if(jobs != null && jobs.size() > 0) {
                        VehicloUtils.getJOBS().clear();
                        VehicloUtils.getJOBS().addAll(jobs);
                    }
                    return jobs;
                } catch (Exception ex) {
                    // Errors are logged and swallowed; the task then returns null.
                    Log.e("JobCardFragment", String.valueOf(ex.getLocalizedMessage()));
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Job> jobs) {
            ProgressSpinner.dismissProgressDialog();
        }
    }

    /**
     * Async Task to Save JobCard
     */
    private class CreateUpdateJobCardAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The task owns this stream and closes it on the failure paths below.
         */
        private final InputStream mSignatureStream;
        private final int mByteLength;

        public CreateUpdateJobCardAsyncTask(InputStream signatureStream, int byteLength) {
            this.mSignatureStream = signatureStream;
            this.mByteLength = byteLength;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressSpinner.showProgressDialog(this, getActivity(), false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (mSignatureStream != null && mByteLength != 0) {
                    ObjectMetadata myObjectMetadata = new ObjectMetadata();
                    // Setting the length up front tells the S3 client how many bytes to read from
                    // the stream.
                    myObjectMetadata.setContentLength(mByteLength);
                    final VehicloUtils utils = new VehicloUtils();
                    final PutObjectResult putObjectResult =  AWSMobileClient.defaultMobileClient()
                            .getS3Client().putObject("vehiclo",
                            ("jobcard/" + mJobCard.getBusinessId() + "/" + utils.getYear(mJobCard
                                            .getAppointmentDate())
                            + "/" + mJobCard.getBookingId()), mSignatureStream, myObjectMetadata);
                    // A result without an MD5 counts as a failed upload; the stream is closed and
                    // the save stops before the card is changed.
                    if (putObjectResult == null || putObjectResult.getContentMd5() == null ||
                            putObjectResult.getContentMd5().length() <= 0) {
                        mSignatureStream.close();
                        return false;
                    }
                }
                String[] userValue = VehicloUtils.getUserValues();
                if(mJobCard != null && userValue != null) {
                    JobCardMgmt jobCardMgmt = new JobCardMgmt();
                    try {
                        // Recomputes the next status from the same button id used when submit was
                        // tapped, so both agree unless the label changed in between.
                        String nextStatusToset = VehicloConfiguration.getNextStatus(mButtonStringId);
                        if(nextStatusToset != null) {
                            // Status is set on the local card before the request, so the catch
                            // below and onPostExecute restore mOldJobStatus on failure.
                            mJobCard.setStatus(nextStatusToset);
                            Map<String, Object> objMap = jobCardMgmt.createOrUpdateJobCards(
                                    userValue[0],  userValue[1],  userValue[2], mJobCard);
                            // Only for the user role is the logged-in user refreshed from the
                            // response.
                            if(mIsUser && objMap.get("User") != null) {
                                mIdentityManager.setmLoggedInUser((User) objMap.get("User"));
                            }
                            if (objMap.get("Job-Card") != null) {
                                mJobCard = (JobCard) objMap.get("Job-Card");
                            }
                            // Document generation failures do not fail the save
                            if(mJobCard != null && mOldJobStatus.equals("Scheduled")) {
                                try {
                                    jobCardMgmt.generateJobCard(userValue[0], userValue[1],
                                            userValue[2], mJobCard);
                                } catch (Exception ex) {
                                }
                            } else if(mJobCard != null &&
                                    (nextStatusToset.equals("Delivered") || nextStatusToset.equals("Delivered-Garage"))) {
                                try{
                                    jobCardMgmt.generateInvoice(userValue[0], userValue[1],
                                            userValue[2], mJobCard);
                                } catch (Exception ex) {
                                }
                            }
                            // Returns true even when document generation threw, since those errors
                            // are swallowed above.
                            return true;
                        } else {
                            return false;
                        }
                    } catch (Exception ex) {
                        mJobCard.setStatus(mOldJobStatus);
                        return false;
                    }
                }
                // Reached when there is no card or no user values, which counts as a failed save.
                return false;
            } catch (Exception exception) {
                // An exception from the upload or the save lands here; the stream is closed
                // quietly before reporting failure.
                if(mSignatureStream != null) {
                    try {
                        mSignatureStream.close();
                    } catch (IOException ioException) {
                    }
                }
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so view changes and navigation happen here rather than in
            // doInBackground.
            ProgressSpinner.dismissProgressDialog();
            if (result) {
                Snackbar.make(tabLayout, "Job Card updated successfully", Snackbar.LENGTH_SHORT).show();
                // On success the button is refreshed for the new status, then the screen is closed
                // with back navigation.
                setStatusChangeListener(mJobCard.getStatus());
                getActivity().onBackPressed();
            } else {
                Snackbar.make(tabLayout, "Job Card updation failed, saving to local DB!", Snackbar.LENGTH_SHORT).show();
                // The activity may have gone while the task ran, so the local fallback only runs
                // when it is still present.
                if(getActivity() != null && (VehicloApplication) getActivity()
                        .getApplicationContext() != null) {
                    try {
                        // Restores the old status before storing, so the local copy keeps the
                        // status it had before the failed submit.
                        mJobCard.setStatus(mOldJobStatus);
                        setStatusChangeListener(mJobCard.getStatus());
                        RealmConnector connector = new RealmConnector((VehicloApplication) getActivity
                                ().getApplicationContext());
                        // Kept under "unSavedJobCard"; if storing throws, the status is still
                        // restored below.
                        connector.createObject("unSavedJobCard", mJobCard);
                    } catch (Exception ex) {
                        mJobCard.setStatus(mOldJobStatus);
                        setStatusChangeListener(mJobCard.getStatus());
                    }
                }
            }
            // The list fragment is sent the card in both outcomes: the server copy after success,
            // or the local card with its restored status after failure.
            if(getTargetFragment() != null &&
                    getTargetFragment() instanceof BusinessJobListFragment) {
                ((BusinessJobListFragment)getTargetFragment()).updateList(mJobCard);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_VEHICLO_FEATURE_NAME, mFeatureName);
        outState.putSerializable(ARGUMENT_VEHICLO_JOB_CARD, mJobCard);
        outState.putSerializable(ARGUMENT_VEHICLO_BUSINESS, mBusiness);
        outState.putBoolean(ARGUMENT_VEHICLO_JOB_IS_NEW, mIsNew);
        outState.putBoolean(ARGUMENT_VEHICLO_JOB_IS_USER, mIsUser);
    }
}
