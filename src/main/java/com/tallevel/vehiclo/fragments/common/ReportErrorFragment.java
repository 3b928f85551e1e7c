/*
 * Lets the user flag which details of a business are wrong and sends those flags off the main
 * thread. The business id comes from the fragment arguments under "businessId". The submit button
 * turns the five checkboxes into a list of 0/1 values, serializes it to JSON and hands it, with
 * the id, to an ErrorReporter task. That task sends the report using the stored user values, then
 * shows a success or retry toast on the main thread and dismisses the dialog.
 */
package com.tallevel.vehiclo.fragments.common;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivofen.vehiclo.client.ReportErrorMgmt;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;

public class ReportErrorFragment extends DialogFragment {

	private CheckBox mErrorBusinessAddress;
	private CheckBox mErrorBusinessName;
	private CheckBox mErrorBusinessContact;
	private CheckBox mErrorBusinessGPSLocation;
	private CheckBox mErrorBusinessServiceType;
	private Button mSubmitError;
	
	private String mBusinessId = null;
	
	private ArrayList<Integer> mErrorFlagList;
	
	private String mErrorReportString = null;
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.report_incorrect_data);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_report_error, container, false);
		
		// getArguments() must hold a "businessId" string before the view is created.
		mBusinessId = getArguments().getString("businessId");
		
		mErrorBusinessAddress = (CheckBox)v.findViewById(R.id.incorrectBusinessAddress);
		mErrorBusinessName = (CheckBox)v.findViewById(R.id.incorrectBusinessName);
		mErrorBusinessContact = (CheckBox)v.findViewById(R.id.incorrectBusinessContact);
		mErrorBusinessGPSLocation = (CheckBox)v.findViewById(R.id.incorrectBusinessGPSLocation);
		mErrorBusinessServiceType = (CheckBox)v.findViewById(R.id.incorrectBusinessServiceType);
		mSubmitError = (Button)v.findViewById(R.id.submitErrorReport);
		
		getDialog().setCanceledOnTouchOutside(true);
		
		mSubmitError.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh list on each click keeps repeated presses from piling up old flags. The
				// order below is name, GPS location, contact, address, service type, which differs
				// from the field order. Each position stands for one checkbox in this fixed order,
				// so moving these blocks changes the meaning of the list that is sent.
				mErrorFlagList = new ArrayList<Integer>();
				boolean isErrorReported = false;
				
				if(mErrorBusinessName.isChecked()){
					mErrorFlagList.add(1);
					isErrorReported = true;
				} else {
					mErrorFlagList.add(0);
				}

				if(mErrorBusinessGPSLocation.isChecked()){
					mErrorFlagList.add(1);
					isErrorReported = true;
				} else {
					mErrorFlagList.add(0);
				}

				if(mErrorBusinessContact.isChecked()){
					mErrorFlagList.add(1);
					isErrorReported = true;
				} else {
					mErrorFlagList.add(0);
				}

				if(mErrorBusinessAddress.isChecked()){
					mErrorFlagList.add(1);
					isErrorReported = true;
				} else {
					mErrorFlagList.add(0);
				}

				if(mErrorBusinessServiceType.isChecked()){
					mErrorFlagList.add(1);
					isErrorReported = true;
				} else {
					mErrorFlagList.add(0);
				}
				
				// With nothing ticked, no request is sent and the dialog just closes.
				if(!isErrorReported){
					Toast.makeText(getActivity(), R.string.no_incorrect_data_selected, Toast.LENGTH_SHORT).show();
					getDialog().dismiss();
				} else {
					try {
						ObjectMapper om = new ObjectMapper();

						// Jackson writes the list as a JSON array. With only the address box
						// ticked, the string is [0,0,0,1,0].
						new ErrorReporter(mBusinessId, om.writeValueAsString(mErrorFlagList)).execute();
					} catch(Exception ex){
						Toast.makeText(getActivity(), R.string.try_again_later, Toast.LENGTH_SHORT).show();
						getDialog().dismiss();					
					}
				}
			}
		}); 
		
		return v;
	}
	
	/**
	 * Runs the report off the main thread. Its constructor captures the id and the JSON, so
	 * execute() is called with no arguments and doInBackground does not read params.
	 */
	class ErrorReporter extends AsyncTask<String, Void, Void> {
		
		private String businessId = null;
		private String errorString = null;
		/**
		 * Written only by doInBackground and read in onPostExecute, which runs after it.
		 */
		private boolean isReported = false;
		
		public ErrorReporter(final String businessId, final String errorString) {
			this.businessId = businessId;
			this.errorString = errorString; 
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Toast.makeText(getActivity(), isReported ? R.string.reported_incorrect_data : R.string.try_again_later,
					Toast.LENGTH_SHORT).show();
			getDialog().dismiss();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				ReportErrorMgmt errorMgmt = new ReportErrorMgmt();
				
				// The first three user values go to markError in order. If getUserValues returns
				// null, nothing is sent and isReported stays false.
				String[] userValues = VehicloUtils.getUserValues();

				if (userValues != null) {
					Object invalidFlags = errorMgmt.markError(userValues[0], userValues[1], userValues[2], 
							businessId, errorString);
					
					// Any non-null result counts as success. An exception is caught below and
					// leaves isReported false, which brings up the retry toast.
					if(invalidFlags != null) {
						isReported = true;
						Log.d("ReportErrorFragment", "Invalid Flags Updated Successfully");
					}
				}
			} catch(Exception ex) {

			}
			return null;
		}
	}
}
