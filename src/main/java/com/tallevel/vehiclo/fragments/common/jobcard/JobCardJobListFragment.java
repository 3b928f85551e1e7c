/*
 * Shows the jobs of one job card in a list tab and lets the user add, view, edit or remove them.
 * The list is rebuilt from the shared job list in VehicloUtils, and the card's estimated and final
 * totals are recalculated from that list. Adding or tapping a job opens a FragmentJobCreator
 * dialog with this fragment as its target, and the dialog reports back through updateJobCard.
 * Removing a job through the context menu drops it from both lists and deletes it on the server in
 * a RemoveJob task. onViewCreated must run before setJobList, because it reads the arguments and
 * finds the views that later calls use.
 */
package com.tallevel.vehiclo.fragments.common.jobcard;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.client.JobMgmt;
import com.brivofen.vehiclo.db.model.Job;
import com.brivofen.vehiclo.db.model.JobCard;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.adapters.common.jobcard.JobProblemListAdapter;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class JobCardJobListFragment extends Fragment implements FragmentJobCreator.ShareJobListener{

    /**
     * Argument keys read in onViewCreated. The arguments bundle must contain the job card and the
     * feature name.
     */
    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";
    private static final String ARGUMENT_VEHICLO_JOB_CARD = "jobCard";
    private static final String ARGUMENT_VEHICLO_JOB_IS_USER = "isUser";
    private ListView mListView;
    private Button mAddJobs;
    /**
     * Job most recently handed to the creator dialog; updateJobCard adds this object, not the
     * callback's argument.
     */
    private Job mJobProblem;
    private JobCard mJobCard;
    private ArrayList<Job> mListItems = new ArrayList<>();
    /**
     * Reference to this fragment, so that the anonymous listeners can pass it to
     * setTargetFragment.
     */
    private JobCardJobListFragment jobCardJobListFragment;
    /**
     * Whether jobs may be added, edited or removed; setOtherItems sets it from the card status and
     * the feature name.
     */
    private boolean mEnableEdit = true;
    /**
     * Business of the signed-in identity, or null when none; compared with the card's business id
     * when the adapter is built.
     */
    private String mBusinessId;
    private boolean mIsUser = false;
    private String mFeatureName;
    /**
     * Row index of the tapped job, or -1 when a new job is being added.
     */
    private int listPosition = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jobcard_job_list_tab, container, false);
        // Looked up on each view creation, so the business id follows the current identity.
        IdentityManager identityManager = AWSMobileClient.defaultMobileClient()
                .getIdentityManager();

        if (identityManager.getmBusiness() != null) {
            this.mBusinessId = identityManager.getmBusiness().getObjectID();
        } else {
            this.mBusinessId = null;
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The isResumed check keeps setJobList from running before onViewCreated has found the
        // list view and read the card.
        if (isVisibleToUser && isResumed()) {
            setJobList();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Assumes the arguments bundle was set; a null bundle or a missing card makes the later
        // calls fail.
        mJobCard = (JobCard)args.getSerializable(ARGUMENT_VEHICLO_JOB_CARD);

        // Defaults to the user view when the flag is absent.
        mIsUser = args.getBoolean(ARGUMENT_VEHICLO_JOB_IS_USER, true);
        mFeatureName = args.getString(ARGUMENT_VEHICLO_FEATURE_NAME);

        mListView = (ListView)view.findViewById(R.id.jobList);
        mAddJobs = (Button) view.findViewById(R.id.addJobs);

        jobCardJobListFragment = this;

        // setOtherItems runs first, so that mEnableEdit is final before any listener can open a
        // dialog.
        setOtherItems();

        setJobList();

        setListeners();
    }

    /**
     * Clears the visible list and refills it from the shared list with edit false, so card costs
     * are recomputed but never incremented. Each shared job is already in the shared list, so
     * iterating it adds nothing to it.
     */
    public void setJobList() {
        mListItems.clear();

        if(mJobCard != null) {
            if (VehicloUtils.getJOBS().size() > 0) {
                for (Job problem : VehicloUtils.getJOBS()) {
                    addUserProblemCards(problem, false);
                }
            }
        }
    }

    /**
     * Users may edit only Open or Propose Change cards, while other roles may also edit In
     * Progress, On Hold, Scheduled, Requested and Ready cards. Vehicle History always locks
     * editing. A null status leaves mEnableEdit and the button unchanged.
     */
    private void setOtherItems() {
        if(mJobCard.getStatus() != null && mIsUser) {
            if(mJobCard.getStatus().equals("Open") || mJobCard.getStatus().equals("Propose Change")) {
                mAddJobs.setEnabled(true);
                mEnableEdit = true;
            } else {
                mAddJobs.setEnabled(false);
                mEnableEdit = false;
            }
        } else if(mJobCard.getStatus() != null && !mIsUser) {
            if(mJobCard.getStatus().equals("In Progress") || mJobCard.getStatus().equals("On Hold") ||
                    mJobCard.getStatus().equals("Propose Change") || mJobCard.getStatus().equals("Open") ||
                    mJobCard.getStatus().equals("Scheduled") || mJobCard.getStatus().equals("Requested") ||
                    mJobCard.getStatus().equals("Ready")) {
                mAddJobs.setEnabled(true);
                mEnableEdit = true;
            } else {
                mAddJobs.setEnabled(false);
                mEnableEdit = false;
            }
        }

        if(mFeatureName.equals("Vehicle History")) {
            mAddJobs.setEnabled(false);
            mEnableEdit = false;
        }
    }

    private void addUserProblemCards(Job problem, boolean edit) {
        // The visible list and the shared list each get the job only if contains() (equals) finds
        // no match, so an edited job is not added twice.
        if(!mListItems.contains(problem)) {
            mListItems.add(problem);
        }

        if(!VehicloUtils.getJOBS().contains(problem)) {
            VehicloUtils.getJOBS().add(problem);
        }

        // With edit true, the job's costs are first added onto the card, but the loop below then
        // sets the card totals to the sums over the shared list.
        if(mJobCard != null && edit) {
            mJobCard.setFinalCost(mJobCard.getFinalCost() + problem.getFinalCost());
            mJobCard.setEstimatedCost(mJobCard.getEstimatedCost() + problem.getEstimatedCost());
        }

        // Example: shared jobs with final costs 100 and 50 and estimated costs 120 and 60 give the
        // card a final cost of 150 and an estimated cost of 180.
        if (VehicloUtils.getJOBS().size() > 0) {
            ArrayList<Job> vehicloProblems = VehicloUtils.getJOBS();
            Double finalTotal = 0.0;
            Double estimatedTotal = 0.0;

            for (int i = 0; i < vehicloProblems.size(); i++) {
                Job vehicloProblem = vehicloProblems.get(i);
                finalTotal = finalTotal + vehicloProblem.getFinalCost();
                estimatedTotal = estimatedTotal + vehicloProblem.getEstimatedCost();
            }

            mJobCard.setEstimatedCost(estimatedTotal);
            mJobCard.setFinalCost(finalTotal);
        }

        // Views are touched only on the UI thread. getActivity() must be non-null here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isSameBusinessId = true;

                // isSameBusinessId becomes false only when both ids are known and differ.
                if(mBusinessId != null && mJobCard != null &&
                        !(mBusinessId.equals(mJobCard.getBusinessId()))) {
                    isSameBusinessId = false;
                }

                // The adapter is created once over mListItems; later calls only notify it of
                // changes.
                if (mListView.getAdapter() == null) {
                    JobProblemListAdapter problemListAdapter = new JobProblemListAdapter(getContext(), mListItems,
                            isSameBusinessId);
                    mListView.setAdapter(problemListAdapter);

                    problemListAdapter.notifyDataSetChanged();
                } else {
                    ((JobProblemListAdapter) mListView.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The card's appointment year is passed to the dialog. The third argument is false for an
     * existing job and true for a new one.
     */
    private void addOrViewUserProblems(Job vehicloProblemObj) {
        FragmentJobCreator dialog;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mJobCard.getAppointmentDate());
        int year = cal.get(Calendar.YEAR);

        if (vehicloProblemObj != null) {
            mJobProblem = vehicloProblemObj;
            dialog = FragmentJobCreator.newInstance(mJobProblem, year, false, mEnableEdit);

            // The target lets the dialog call back into updateJobCard through ShareJobListener.
            dialog.setTargetFragment(jobCardJobListFragment, 0);
            dialog.show(getFragmentManager(), "Job Creator");
        } else {
            // A new job takes the user flag and uses the card's booking id as its job card id.
            mJobProblem = new Job();
            mJobProblem.setIsUserCreated(mIsUser);
            mJobProblem.setJobcardId(mJobCard.getBookingId());

            dialog = FragmentJobCreator.newInstance(mJobProblem, year, true, mEnableEdit);

            dialog.setTargetFragment(jobCardJobListFragment, 0);
            dialog.show(getFragmentManager(), "Job Creator");
        }
    }

    private void setListeners() {
        mAddJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listPosition = -1;
                addOrViewUserProblems(null);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mJobProblem = (Job) mListView.getItemAtPosition(position);
                listPosition = position;
                addOrViewUserProblems(mJobProblem);
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from intercepting the list's scroll gestures. Returning false
                // lets the list still handle the touch.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        mListView.setBackgroundColor(Color.WHITE);
        // Long-pressing a row then opens job_list_context_menu.
        registerForContextMenu(mListView);
    }

    @Override
    public void updateJobCard(Job vehicloProblem) {
        if(vehicloProblem != null) {
            Toast.makeText(getActivity(),getString(R.string.job_saved_success),Toast.LENGTH_LONG).show();

            if(mJobProblem.getJobDesc() != null && !mJobProblem.getJobDesc().isEmpty() &&
                    mJobProblem.getStatus() != null && !mJobProblem.getStatus().isEmpty()) {
                addUserProblemCards(mJobProblem, true);
            }
        } else {
            Toast.makeText(getActivity(),getString(R.string.job_save_failed),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.job_list_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // info.position indexes mListItems directly, the same list the adapter was built over.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemId = item.getItemId();
        if(menuItemId == R.id.removeJob) {
            if(mEnableEdit) {
                // The job leaves the visible and shared lists before the server delete runs.
                Job problemCard = mListItems.remove(info.position);
                VehicloUtils.getJOBS().remove(problemCard);

                new RemoveJob().execute(problemCard);

                JobProblemListAdapter problemListAdapter = (JobProblemListAdapter) mListView.getAdapter();
                mListView.setAdapter(problemListAdapter);
                problemListAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), getString(R.string.cannot_modify_locked_job), Toast
                        .LENGTH_LONG).show();
            }
        }

        // Returns true for every item, so the selection is treated as handled.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        setTargetFragment(null, -1);
    }

    /**
     * Deletes one job on the server in the background while a progress spinner is shown. A
     * non-null result counts as success in the toast.
     */
    private class RemoveJob extends AsyncTask<Job, Void, Job> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show the progress dialog
            ProgressSpinner.showProgressDialog(this, getActivity(), false);
        }

        @Override
        protected void onPostExecute(Job job) {
            // Stop the progress dialog
            ProgressSpinner.dismissProgressDialog();

            if(job != null) {
                Toast.makeText(getActivity(), R.string.job_deleted_msg_success, Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(getActivity(), R.string.job_deleted_msg_failed, Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        protected Job doInBackground(Job... problemCard) {
            // With no user values, no server call is made and the result is null, which shows the
            // failure toast.
            String[] values = VehicloUtils.getUserValues();

            if (values != null) {
                JobMgmt jobMgmt = new JobMgmt();

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mJobCard.getAppointmentDate());
                int year = cal.get(Calendar.YEAR);

                // Runs on the background thread. Example: a card estimate of 180 minus a job
                // estimate of 60 leaves 120.
                mJobCard.setEstimatedCost(mJobCard.getEstimatedCost() - problemCard[0]
                        .getEstimatedCost());
                mJobCard.setFinalCost(mJobCard.getFinalCost() - problemCard[0].getFinalCost());

                try {
                    return jobMgmt.deleteJob(values[0], values[1], values[2], problemCard[0], year);
                } catch (Exception e) {
                    // Any failure is logged and falls through to return null.
                    Log.e("JobCardListFragment", e.getLocalizedMessage(), e);
                }
            }

            return null;
        }
    }
}
