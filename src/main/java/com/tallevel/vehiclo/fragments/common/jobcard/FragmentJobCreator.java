/*
 * Shows one job in a dialog so it can be viewed, edited or created, and saves the edits through a
 * background task. newInstance packs the job, the year and two flags into arguments.
 * onCreateDialog reads them and fills the form. It builds the tax options from the business's tax
 * maps, the default tax types or the job's own tax list, and enables fields according to whether
 * the job is user created and whether a business is present. Choosing taxes rewrites the job's tax
 * list and sums their rates into totalTax. The save button runs saveJob, which copies the form
 * into the job, works out the final cost and starts SaveJobData; that task calls the job
 * management client off the UI thread and hands the result to the target fragment's
 * ShareJobListener.
 */
package com.tallevel.vehiclo.fragments.common.jobcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.brivofen.vehiclo.client.JobMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.Job;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 *
 * Fragment class for handling the addition of new jobs
 */

public class FragmentJobCreator extends DialogFragment {

    /**
     * Argument keys written by newInstance and read back in onCreateDialog, so both sides must use
     * the same strings.
     */
    private static final String ARGUMENT_JOB_OBJ = "argsJobObj";
    private static final String ARGUMENT_IS_NEW = "isNewJob";
    private static final String ARGUMENT_ENABLE_EDIT = "enableEdit";
    private static final String ARGUMENT_YEAR = "year";

    private Spinner jobTypeSpinner;
    private EditText problemNameET, estCostET, actCostET, finalCostET, totalTaxET, problemCommentET;
    private Spinner problemStatusSpinner;
    private MultiSpinnerSearch taxListSpinner;
    /**
     * The job from the arguments. The tax listener, the job type listener and saveJob all change
     * this one object in place, and SaveJobData sends it to the server.
     */
    private Job mCurrJob;
    /**
     * Read from the arguments and passed unchanged to createOrupdateJob when saving.
     */
    private int mYear = 0;
    /**
     * Comma-joined names of the selected taxes. It is built first from the job's stored tax list
     * and rebuilt from scratch on every new selection.
     */
    private String selectedTaxText;

    /**
     * Every tax option offered in the multi-select spinner, filled in onCreateDialog before the
     * spinner items are built.
     */
    private List<String> completeTaxList = new ArrayList<>();

    /**
     * Tax rate total, used as a percentage in saveJob. For an existing job it starts as the stored
     * total, and each new tax selection resets it to the sum of the chosen rates.
     */
    private double totalTax = 0.0;

    /**
     * Factory method to create the Job Creator Fragment
     */
    public static  FragmentJobCreator newInstance(Job job, int year, boolean isNew, boolean enableEdit) {
        FragmentJobCreator dialog = new FragmentJobCreator();
        Bundle args = new Bundle();
        // The job must not be null, because onCreateDialog reads its fields and tax list without
        // checking whenever arguments are present.
        args.putSerializable(ARGUMENT_JOB_OBJ, job);
        args.putBoolean(ARGUMENT_IS_NEW, isNew);
        args.putBoolean(ARGUMENT_ENABLE_EDIT, enableEdit);
        args.putInt(ARGUMENT_YEAR, year);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Builds the dialog for showing, adding or editing a job
     */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View jobCardView = inflater.inflate(R.layout.fragment_jobcard_add_jobs, null);

        ((TextView)getActivity().findViewById(R.id.fragment_highlight)).setText(getString(R.string.job_information));
        problemNameET = (EditText) jobCardView.findViewById(R.id.problemNameET);
        problemStatusSpinner = (Spinner) jobCardView.findViewById(R.id.problemStatusSpinner);
        estCostET = (EditText) jobCardView.findViewById(R.id.estCostET);
        actCostET = (EditText) jobCardView.findViewById(R.id.actCostET);
        finalCostET = (EditText) jobCardView.findViewById(R.id.finalCostET);
        totalTaxET = (EditText) jobCardView.findViewById(R.id.totalTaxET);
        problemCommentET = (EditText) jobCardView.findViewById(R.id.problemCommentET);
        jobTypeSpinner  = (Spinner) jobCardView.findViewById(R.id.jobTypeSpinner);
        taxListSpinner = (MultiSpinnerSearch) jobCardView.findViewById(R.id.tax_types_spinner);

        // The order matters: the status switch below maps each of these strings to its position, 0
        // to 4, so reordering this list means updating the switch too.
        List<String> categories = new ArrayList<>();
        categories.add("Open");
        categories.add("In Progress");
        categories.add("On Hold");
        categories.add("Cancel");
        categories.add("Closed");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        problemStatusSpinner.setAdapter(dataAdapter);

        ArrayAdapter<String> jobType = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, VehicloUtils.getJobTypes());
        jobType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jobTypeSpinner.setAdapter(jobType);

        // newInstance always sets arguments. Without them, no view or buttons are attached and the
        // dialog is created empty.
        if(args != null) {

            boolean isEditEnabled = args.getBoolean(ARGUMENT_ENABLE_EDIT);
            mCurrJob = (Job) args.getSerializable(ARGUMENT_JOB_OBJ);
            boolean isNewJob = args.getBoolean(ARGUMENT_IS_NEW);
            mYear = args.getInt(ARGUMENT_YEAR);
            boolean isUserCreated = mCurrJob.getIsUserCreated();
            // True when the identity manager holds no business. This flag picks both the tax
            // source and the field-enabling rules below.
            boolean isBusinessEmpty =
                    (AWSMobileClient.defaultMobileClient().getIdentityManager().getmBusiness() != null) ? false : true;

            // Update with the default Tax types
            completeTaxList.addAll(VehicloUtils.getTaxTypes());

            // add all the tax lists returned from the business
            if (!isBusinessEmpty) {
                Business business = AWSMobileClient.defaultMobileClient().getIdentityManager().getmBusiness();
                // Business tax maps replace the default types only when there is at least one; an
                // empty map list keeps the defaults.
                if (business.getTaxMaps().size() > 0) {
                    completeTaxList.clear();
                    completeTaxList.addAll(business.getTaxMaps());
                }
            } else { // if not, at least show whatever was selected earlier
                // With no business, the job's own selected taxes replace the defaults, so the
                // spinner shows only what was chosen before; an empty job list keeps the defaults.
                if (mCurrJob.getTaxList().size() > 0) {
                    completeTaxList.clear();
                    completeTaxList.addAll(mCurrJob.getTaxList());
                }
            }

            // A new job keeps the layout's blank fields, and totalTax stays 0.0 until taxes are
            // picked.
            if (!isNewJob) {
                problemNameET.setText(mCurrJob.getJobDesc());
                // Concatenating with an empty string turns the number into text, so a cost of 150
                // shows as "150.0".
                estCostET.setText("" + mCurrJob.getEstimatedCost());
                actCostET.setText("" + mCurrJob.getActCost());
                finalCostET.setText("" + mCurrJob.getFinalCost());

                totalTax = mCurrJob.getTotalTax();

                totalTaxET.setText("" + mCurrJob.getTotalTax());

                problemCommentET.setText("" + mCurrJob.getComments());

                String currentJobStatus = mCurrJob.getStatus();

                String currJobType = mCurrJob.getJobType();

                if (currJobType != null && currJobType.trim().length() > 0) {
                    // Selects the position of the stored type within the same job types list that
                    // feeds the spinner adapter.
                    jobTypeSpinner.setSelection(VehicloUtils.getJobTypes().indexOf(currJobType));
                }

                if(currentJobStatus != null) {

                    // A null status skips selection, so the spinner stays on its first entry. Any
                    // status not in the list also selects index 0, "Open".
                    switch (currentJobStatus) {
                        case "Open":
                            problemStatusSpinner.setSelection(0);
                            break;

                        case "In Progress":
                            problemStatusSpinner.setSelection(1);
                            break;

                        case "On Hold":
                            problemStatusSpinner.setSelection(2);
                            break;

                        case "Cancel":
                            problemStatusSpinner.setSelection(3);
                            break;

                        case "Closed":
                            problemStatusSpinner.setSelection(4);
                            break;

                        default:
                            problemStatusSpinner.setSelection(0);
                    }
                }
            }

            List<KeyPairBoolData> taxItems = new ArrayList<>();

            // Option ids start at 1. An option is marked selected only when the job's tax list
            // holds that exact string, and those names are joined in list order. For example, a
            // job list of A and B gives "A,B".
            for (int i = 0; i < completeTaxList.size(); i++) {
                KeyPairBoolData taxItem = new KeyPairBoolData();
                taxItem.setId(i+1);
                taxItem.setName(completeTaxList.get(i));
                taxItem.setSelected(false);

                // mark the selected items
                if (mCurrJob.getTaxList().contains(completeTaxList.get(i))) {
                    taxItem.setSelected(true);
                    if (selectedTaxText != null && selectedTaxText.length() > 0) {
                        selectedTaxText = selectedTaxText.concat(",").concat(completeTaxList.get(i));
                    } else {
                        selectedTaxText = completeTaxList.get(i);
                    }
                }

                taxItems.add(taxItem);
            }

            // Text shown on the spinner when the job has no matching selected tax.
            String spinnerText = (selectedTaxText != null) ? selectedTaxText : "Multi Selection With Filter";

            taxListSpinner.setItems(taxItems, spinnerText, -1, new MultiSpinnerSearch.MultiSpinnerSearchListener() {
                @Override
                public void onItemsSelected(List<KeyPairBoolData> items) {
                    // Rebuilds everything from the full item list on each change: the text, the
                    // total and the job's tax list are cleared, then each selected item is
                    // re-added in order. For names such as "GST:5" and "PST:7", the second
                    // colon-separated token is the rate, so totalTax becomes 12.0 and the text
                    // "GST,PST". A name without a colon goes into the tax list but adds no rate.
                    selectedTaxText = null;
                    totalTax = 0.0;
                    mCurrJob.getTaxList().clear();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).isSelected()) {
                            String currentSelection = items.get(i).getName();
                            mCurrJob.getTaxList().add(currentSelection);
                            // The two branches differ only in whether the selected text is started
                            // or appended to; the rate parsing is the same in both.
                            if (selectedTaxText == null) {
                                selectedTaxText = currentSelection;
                                if (currentSelection.contains(":")) {
                                    StringTokenizer tokenizer =  new StringTokenizer(currentSelection, ":");
                                    // skip the tax name, the second token is the rate
                                    tokenizer.nextToken();
                                    totalTax += Double.parseDouble(tokenizer.nextToken());
                                    // Posts the field update to the UI thread. Each posted update
                                    // shows the running total at the time it runs.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            totalTaxET.setText(""+totalTax);
                                        }
                                    });
                                }
                            } else {
                                selectedTaxText = selectedTaxText.concat(",").concat(currentSelection);
                                if (currentSelection.contains(":")) {
                                    StringTokenizer tokenizer =  new StringTokenizer(currentSelection, ":");
                                    // skip the tax name, the second token is the rate
                                    tokenizer.nextToken();
                                    totalTax += Double.parseDouble(tokenizer.nextToken());
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            totalTaxET.setText(""+totalTax);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });

            jobTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                    // The selected row's view is a TextView. An entry containing "Select" counts
                    // as no choice: it is flagged as a mandatory field and the job type is left as
                    // it was. Any other entry's text becomes the job type.
                    if (view instanceof TextView) {
                        TextView textView =  (TextView) view;
                        CharSequence seq = textView.getText();
                        if (seq == null || mCurrJob == null || seq.toString().contains("Select")) {
                            textView.setError(getString(R.string.field_mandatory));
                        }
                        else
                            mCurrJob.setJobType(seq.toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // If activity is created by self
            if (isUserCreated && isBusinessEmpty) {
                jobTypeSpinner.setEnabled(true);
                problemNameET.setEnabled(true);
                problemStatusSpinner.setEnabled(false);
                estCostET.setEnabled(false);
                actCostET.setEnabled(false);
                taxListSpinner.setEnabled(false);
                problemCommentET.setEnabled(false);
            }

            if (isUserCreated && !isBusinessEmpty) {
                jobTypeSpinner.setEnabled(false);
                problemNameET.setEnabled(false);
                problemStatusSpinner.setEnabled(true);
                estCostET.setEnabled(true);
                actCostET.setEnabled(true);
                taxListSpinner.setEnabled(true);
                problemCommentET.setEnabled(true);
            }

            if (!isUserCreated && isBusinessEmpty) {
                jobTypeSpinner.setEnabled(false);
                problemNameET.setEnabled(false);
                problemStatusSpinner.setEnabled(false);
                estCostET.setEnabled(false);
                actCostET.setEnabled(false);
                taxListSpinner.setEnabled(false);
                problemCommentET.setEnabled(false);
            }

            if (!isUserCreated && !isBusinessEmpty) {
                jobTypeSpinner.setEnabled(true);
                problemNameET.setEnabled(true);
                problemStatusSpinner.setEnabled(true);
                estCostET.setEnabled(true);
                actCostET.setEnabled(true);
                taxListSpinner.setEnabled(true);
                problemCommentET.setEnabled(true);
            }

            // Only an editable dialog gets the save button, which runs saveJob and then dismisses.
            // The read-only branch disables every field, whatever the blocks above set, and offers
            // only cancel.
            if (isEditEnabled) {
                builder.setView(jobCardView).setPositiveButton(R.string.save_problem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveJob();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
            } else {
                taxListSpinner.setEnabled(false);
                jobTypeSpinner.setEnabled(false);
                problemNameET.setEnabled(false);
                problemStatusSpinner.setEnabled(false);
                estCostET.setEnabled(false);
                actCostET.setEnabled(false);
                problemCommentET.setEnabled(false);
                builder.setView(jobCardView)
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
            }
        }

        return builder.create();
    }

    /**
     * Copy the entered values into the current job and save it
     */
    private void saveJob() {

        // Each field is read as text here and only turned into a number below, so blank input can
        // be told apart from a value.
        String problemDesc = (problemNameET.getText() != null) ? problemNameET.getText().toString() : null;

        String status = ( problemStatusSpinner.getSelectedItem() != null) ?
               problemStatusSpinner.getSelectedItem().toString() : null;

        String estimatedCost = (estCostET.getText() != null) ? estCostET.getText().toString() : null;

        String actualCost = (actCostET.getText() != null) ? actCostET.getText().toString() : null;

        String comments = (problemCommentET.getText() != null &&
                problemCommentET.getText().toString() != null) ? problemCommentET.getText().toString() : "";

        // The listener is taken from the target fragment at save time. With no target it is null
        // and the result callback is skipped; a target that does not implement the interface makes
        // this cast throw.
        mShareJobListener = (ShareJobListener) getTargetFragment();

        mCurrJob.setComments(comments);
        mCurrJob.setJobDesc(problemDesc);
        mCurrJob.setStatus(status);
        // Either the sum from the latest tax selection or, if taxes were not touched, the stored
        // total from the job.
        mCurrJob.setTotalTax(totalTax);

        // A blank estimate leaves the job's estimate unchanged, and text that does not parse sets
        // it to 0.0.
        if (estimatedCost.trim().length() > 0) {
            try {
                mCurrJob.setEstimatedCost(Double.parseDouble(estimatedCost));
            } catch (NumberFormatException exNfE) {
                mCurrJob.setEstimatedCost(0.0);
            }
        }

        // Final cost is the actual cost plus actual cost times totalTax divided by 100. For
        // example, a cost of 200 with totalTax 12 gives netTax 24 and a final cost of 224.0. A
        // zero cost sets the final cost to 0.0, a blank cost leaves both values unchanged, and
        // text that does not parse sets both to 0.0.
        if (actualCost.trim().length() > 0) {
            try {
                final Double actCost = Double.parseDouble(actualCost);

                mCurrJob.setActCost(actCost);

                Double netTax = (actCost*totalTax)/100;

                // Arriving at the final cost
                if (actCost != 0.0) {
                    final Double finalCost = actCost + netTax;
                    mCurrJob.setFinalCost(finalCost);
                    // Shows the computed final cost on the form through the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finalCostET.setText(""+String.valueOf(finalCost));
                        }
                    });
                } else {
                    mCurrJob.setFinalCost(0.0);
                }

            } catch (NumberFormatException exNfE) {
                mCurrJob.setActCost(0.0);
                mCurrJob.setFinalCost(0.0);
            }
        }

        // Calling AsyTask to save the job
        new SaveJobData().execute(mCurrJob);

    }

    /**
     * Implemented by the target fragment. It receives the saved job, or null when saving failed.
     */
    public interface ShareJobListener{
        void updateJobCard(Job jobObj);
    }

    /**
     * Assigned in saveJob before the task starts and read in onPostExecute once the task finishes.
     */
    private ShareJobListener mShareJobListener;


    /**
     * Inner class to save the data to server. Once done, callback to the target fragment
     */

    private class SaveJobData extends AsyncTask<Job, Void, Job> {

        @Override
        protected void onPreExecute() {
            // The progress dialog appears before the background work starts and is dismissed in
            // onPostExecute whatever the outcome.
            ProgressSpinner.showProgressDialog(this, getActivity(), false);
        }

        @Override
        protected Job doInBackground(Job... param) {
            try {
                // The first three user values go to the client together with the job and year.
                // When there are no user values, nothing is sent and the task returns null.
                String[] userValues = VehicloUtils.getUserValues();
                if(userValues != null) {

                    JobMgmt jobInfoProvider = new JobMgmt();
                    param[0].getObjectID();

                    return jobInfoProvider.createOrupdateJob(userValues[0], userValues[1], userValues[2],
                            param[0], mYear);
                }
            } catch (Exception exGE) {
                // Any failure during the save is logged and turned into a null result, which the
                // listener receives as a failed save.
                Log.e("AddVehicle", exGE.getLocalizedMessage(), exGE);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Job jobObj) {
            // Runs on the UI thread. It dismisses the progress dialog first, then passes the saved
            // job, or null on failure, to the listener when one was found.
            ProgressSpinner.dismissProgressDialog();

            if (jobObj != null) {
                if(mShareJobListener != null) {
                    mShareJobListener.updateJobCard(jobObj);
                }
            } else {
                if(mShareJobListener != null) {
                    mShareJobListener.updateJobCard(null);
                }
            }
        }

    }

}
