/*
 * Asks the user for a vehicle registration number, looks the vehicle up in the background and
 * hands a found Vehicle to the target fragment. onCreateDialog builds the alert dialog and picks
 * up the listener from the target fragment. The OK button normalizes the input, starts
 * FetchVehicle and closes the dialog at once, so the lookup finishes after the dialog is gone.
 * FetchVehicle shows a spinner while it runs and calls the listener only with a non-null result.
 */
package com.tallevel.vehiclo.fragments.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.brivofen.vehiclo.client.VehicleMgmt;
import com.brivofen.vehiclo.db.model.Vehicle;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.VehicloUtils;

public class VehicleSearchDialog extends DialogFragment {

	public interface VehicleSearchDialogListener{
		void onDialogPositiveClick(Vehicle vehicle);
	}
	
	/**
	 * Stays null unless the target fragment implements VehicleSearchDialogListener. Results are
	 * delivered through it, so a target that implements the interface is needed.
	 */
	VehicleSearchDialogListener mSearchDialogListener;
	
	EditText mVehInptTxt = null;
	Dialog mDialog = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.dialog_vehicle_input, null);
        mVehInptTxt = (EditText) dialogView.findViewById(R.id.vehRegTxtInpt);
        builder.setView(dialogView)
        // Add action buttons
               .setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       if(mVehInptTxt.getText() != null){
                    	   // Removes spaces and uppercases, so " ab 12 cd " becomes "AB12CD".
                    	   String regNumber = mVehInptTxt.getText().toString().trim().replaceAll(" ", "").toUpperCase();
                    	   new FetchVehicle().execute(regNumber);
                    	   // mDialog is assigned by builder.create() below, before the button can
                    	   // be clicked.
                    	   mDialog.dismiss();
                       }
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       VehicleSearchDialog.this.getDialog().cancel();
                   }
               });
        mDialog = builder.create();
        // check if this fragment has some target fragment
        if(getTargetFragment() != null){
        	if(getTargetFragment()!= null && getTargetFragment() instanceof VehicleSearchDialogListener)
        		mSearchDialogListener = (VehicleSearchDialogListener) getTargetFragment();
        }
		return mDialog;
	}
	
	
	private class FetchVehicle extends AsyncTask<String, Void, Vehicle>{

		@Override
		protected Vehicle doInBackground(String... params) {
			String[] credentials = VehicloUtils.getUserValues();
			Vehicle vehicle = null;
			// An empty registration skips the lookup, leaving vehicle null, and the listener is not called.
			if((credentials != null) && (params[0] != null && !params[0].equals(""))){
				VehicleMgmt vMgmt = new VehicleMgmt();
				vehicle = new Vehicle();
				vehicle.setVehicleRegNumber(params[0]);
				// If findVehicle throws, the error is logged and vehicle still holds the probe
				// object carrying only the registration number, so that object is what gets
				// returned.
				try{
					vehicle = vMgmt.findVehicle(credentials[0], credentials[1], credentials[2], vehicle);
				}catch (Exception e){
					Log.e("VehiclSearchDialog", e.getLocalizedMessage(), e);
				}
			}
			return vehicle;
		}
		
		@Override
		protected void onPreExecute() {
			ProgressSpinner.showProgressDialog(this, getActivity(), false);
		}
		
		@Override
		protected void onPostExecute(final Vehicle vehicle) {
			ProgressSpinner.dismissProgressDialog();
			// onPostExecute runs on the main thread, so this Handler posts to the main looper. The
			// listener therefore runs on a later pass, after this method has returned.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					if (vehicle != null)
						mSearchDialogListener.onDialogPositiveClick(vehicle);
				}
			});
		}
	}
}
