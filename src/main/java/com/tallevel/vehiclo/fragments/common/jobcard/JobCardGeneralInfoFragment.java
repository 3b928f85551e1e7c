/*
 * Shows and edits the general details of one job card: owner, contact, vehicle, registration,
 * kilometres, fuel, service type, advisor, appointment and status. onViewCreated reads the card
 * and options from the fragment arguments and binds the views. It then attaches listeners in
 * setSpinnerListeners and only after that fills the fields in setOtherFields, so the loaded text
 * passes through the watchers into the card. Every edit changes the shared mJobCard and calls
 * checkIfFormComplete, which reports to the parent fragment. Choosing a vehicle type starts a
 * FindMakes task, whose result fills the make spinner through setVehicleMakes.
 */
package com.tallevel.vehiclo.fragments.common.jobcard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivofen.vehiclo.client.AdminMgmt;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.JobCard;
import com.brivofen.vehiclo.db.model.VehicleMake;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.fragments.common.DatePickerFragment;
import com.tallevel.vehiclo.fragments.common.TimePickerFragment;
import com.tallevel.vehiclo.util.ProgressSpinner;
import com.tallevel.vehiclo.util.SlideDateTimeListener;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Tab fragment for a job card's general information; the parent fragment must implement
 * GeneralInfoCompleteListener to receive completeness and status changes.
 */
public class JobCardGeneralInfoFragment extends Fragment {

	/**
	 * Bundle keys read in onViewCreated; callers must store the card, the user flag, the feature
	 * name and the optional business under these exact keys.
	 */
	private static final String ARGUMENT_VEHICLO_JOB_CARD = "jobCard";
	private static final String ARGUMENT_VEHICLO_JOB_IS_USER = "isUser";
	private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";
	private static final String ARGUMENT_VEHICLO_BUSINESS="business_object";
	/**
	 * Card taken from the arguments and changed in place by every watcher and spinner listener;
	 * checkIfFormComplete reads its values back.
	 */
	private JobCard mJobCard;
	private Spinner mFuelTank;
	private EditText mOwnerName;
	private EditText mOwnerContact;
	private EditText mVehRegistration;
	private EditText mVehDamages;
	private EditText mVehAccessories;
	private EditText mVehName;
	private EditText mKmStand;
	private Spinner mServiceType;
	private Button mAppointmentDate;
	private Spinner mJobStatus;
	/**
	 * True, which is the default when the argument is absent, shows the user status spinner and
	 * locks the advisor spinner; false shows the garage status spinner.
	 */
	private Boolean mIsUser;
	private RelativeLayout mGeneralInfoLayout;
	/**
	 * Parent fragment captured in onViewCreated; the status listener checks it before reporting a
	 * change.
	 */
	private Fragment mTargetFragment;
	/**
	 * When it equals "Vehicle History", setOtherFields locks the whole layout for viewing only.
	 */
	private String mFeatureName;
	/**
	 * Stays true until the status spinner's first selection has been consumed, so that selection
	 * is not sent to the parent as a change.
	 */
	private boolean isViewLoading = true;
	private Spinner mVehType;
	private Spinner mVehMake;
	private Spinner mSrvAdvName;
	/**
	 * Optional; when present it supplies the advisor names and vehicle types, otherwise the card's
	 * advisor and VehicloUtils defaults are used.
	 */
	private Business mBusiness;
	/**
	 * Wrappers that show the mandatory-field errors set by checkIfFormComplete.
	 */
	private TextInputLayout mVehNameTIL;
	private TextInputLayout mOwnerNameTIL;
	private TextInputLayout mOwnerContactTIL;
	private TextInputLayout mVehRegistrationTIL;
	/**
	 * The date listener opens the time picker, and the time listener stores the combined date and
	 * time, so an appointment is saved only after both steps.
	 */
	private SlideDateTimeListener mAppointmentDateSlidelistener;
	private SlideDateTimeListener mAppointmentTimeSlidelistener;

	/**
	 * Only inflates the layout; binding waits for onViewCreated, where the view tree exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_jobcard_general_info_tab, container, false);
	}
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		// Arguments must carry a job card, since several later steps use mJobCard without a null
		// check.
		Bundle aBundle = getArguments();
		mJobCard = (JobCard) aBundle.getSerializable(ARGUMENT_VEHICLO_JOB_CARD);
		mIsUser = aBundle.getBoolean(ARGUMENT_VEHICLO_JOB_IS_USER, true);
		mFeatureName = aBundle.getString(ARGUMENT_VEHICLO_FEATURE_NAME);
		if(aBundle.getSerializable(ARGUMENT_VEHICLO_BUSINESS) != null)
		{
			mBusiness = (Business) aBundle.getSerializable(ARGUMENT_VEHICLO_BUSINESS);
		}
		
		mOwnerName = (EditText) v.findViewById(R.id.vehOwnerName);
		mOwnerContact = (EditText) v.findViewById(R.id.vehOwnerContact);
		mVehRegistration = (EditText) v.findViewById(R.id.vehRegNumber);
		mVehDamages = (EditText) v.findViewById(R.id.vehDamages);
		mVehAccessories = (EditText) v.findViewById(R.id.vehAccessories);
		mVehName=(EditText) v.findViewById(R.id.vehName);
		mSrvAdvName=(Spinner)v.findViewById(R.id.srvAdvName);
		mKmStand = (EditText) v.findViewById(R.id.vehKilometerStand);
		mAppointmentDate = (Button) v.findViewById(R.id.appointmentDate);
		mGeneralInfoLayout = 
				(RelativeLayout) v.findViewById(R.id.generalInfoLayout);
		mVehNameTIL=(TextInputLayout) v.findViewById(R.id.vehicleNameTIL);
		mOwnerNameTIL =(TextInputLayout) v.findViewById(R.id.ownerTIL);
		mOwnerContactTIL =(TextInputLayout) v.findViewById(R.id.contactTIL);
		mVehRegistrationTIL =(TextInputLayout) v.findViewById(R.id.vehRegTIL);
		mTargetFragment = getParentFragment();
		// With a non-empty business advisor list, "Not Available" is appended to that same list,
		// and the contains check stops a second view creation from adding it again.
		if(mBusiness!=null&&mBusiness.getServiceAdvNames()!=null&&mBusiness.getServiceAdvNames().size()>0)
		{
			if(!mBusiness.getServiceAdvNames().contains("Not Available"))
			mBusiness.getServiceAdvNames().add("Not Available");
			ArrayAdapter<String> serviceAdv=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,mBusiness.getServiceAdvNames());
			serviceAdv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSrvAdvName.setAdapter(serviceAdv);
		}
		else
		{
			// Without a business advisor list the spinner holds only the card's current advisor
			// name, or "Not Available" when the card has none.
			List<String> srvCommonList=new ArrayList<String>();
			srvCommonList.add(mJobCard.getServiceAdvisorName() != null ? mJobCard.getServiceAdvisorName() : "Not Available");
			ArrayAdapter<String> serviceAdv=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,srvCommonList);
			serviceAdv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSrvAdvName.setAdapter(serviceAdv);
		}
		// Only one of the two status spinners stays visible, and mJobStatus points at it so later
		// code and the status listener work on the visible one.
		if(mIsUser) {
			mJobStatus = (Spinner) v.findViewById(R.id.spinnerUserStatus);
			mJobStatus.setVisibility(View.VISIBLE);
			mSrvAdvName.setEnabled(false);
			((Spinner) v.findViewById(R.id.spinnerGarageStatus)).setVisibility(
					View.GONE);
		} else {
			mJobStatus = (Spinner) v.findViewById(R.id.spinnerGarageStatus);
			mJobStatus.setVisibility(View.VISIBLE);
			((Spinner) v.findViewById(R.id.spinnerUserStatus)).setVisibility(
					View.GONE);
			mSrvAdvName.setEnabled(true);
		}
		mVehType=(Spinner) v.findViewById(R.id.spinnerVehicleType);
		ArrayAdapter<String> spinnerAdapter;
		// Vehicle type options come from the business when one was passed; setOtherFields looks up
		// the card's type in the same list, so both must use the same source.
		if(mBusiness!=null)
			 spinnerAdapter= new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_item,
				mBusiness.getVehicleTypeList());
		else
			 spinnerAdapter= new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_item,
					VehicloUtils.getVehicleTypes());
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mVehType.setAdapter(spinnerAdapter);
		mServiceType = (Spinner) v.findViewById(R.id.spinnerService);
		mVehMake = (Spinner) v.findViewById(R.id.spinnerVehicleMake);
		mFuelTank = (Spinner) v.findViewById(R.id.spinnerFuel);
		// These two fields are filled before the watchers exist, so they do not fire
		// onTextChanged; the card already holds these values.
		if(mJobCard.getCustomerName() != null) {
			mOwnerName.setText(mJobCard.getCustomerName());
		}
		if(mJobCard.getCustomerContact() != null) {
			mOwnerContact.setText(mJobCard.getCustomerContact());
		}
		// Order matters: listeners are attached first so the setText calls in setOtherFields run
		// the watchers, then one completeness check reports the loaded state.
		setSpinnerListeners();
		setOtherFields();		
		checkIfFormComplete();
	}
	
	/**
	 * Wires every input to mJobCard; text fields write on each change, spinners write on
	 * selection, and most handlers then rerun checkIfFormComplete.
	 */
	private void setSpinnerListeners() {
		mOwnerName.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Copies the whole current text into the card on every keystroke, so the card
				// always matches the field.
				if(mJobCard != null && s != null) {
					mJobCard.setCustomerName(s.toString());
				} else if(mJobCard != null && s == null) {
					mJobCard.setCustomerName("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Flags the field as mandatory when VehicloUtils.checkIfValidValue rejects the
				// text, then recomputes completeness.
				VehicloUtils aUtils = new VehicloUtils();
				if (!aUtils.checkIfValidValue(
						s.toString(), "Select")) {
					mOwnerName.setError(
							getString(
									R.string.field_mandatory));
				}
				checkIfFormComplete();
			}
			
		});
		
		mSrvAdvName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Reads the label of the selected row view rather than the adapter item; a blank
				// label stores "Not Available" as the advisor.
				if(view instanceof TextView) {
					TextView aTextView = (TextView) view;
					CharSequence aCharSequence = aTextView.getText();
					if(aCharSequence != null) {
						String aString = aCharSequence.toString();
						if(aString != null && aString.trim().length() > 0) {
							if(mJobCard != null) {
									mJobCard.setServiceAdvisorName(aString);
							}
						}
						else
						{
							mJobCard.setServiceAdvisorName("Not Available");	
						}
					}
					
				}
				
			}


			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		mOwnerContact.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(mJobCard != null && s != null) {
					mJobCard.setCustomerContact(s.toString());
				} else if(mJobCard != null && s == null) {
					mJobCard.setCustomerContact("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {	
				VehicloUtils aUtils = new VehicloUtils();
				if (!aUtils.checkIfValidValue(
						s.toString(), "Select")) {
					mOwnerContact.setError(
							getString(
									R.string.field_mandatory));
				}
				checkIfFormComplete();
			}
			
		});
		
		mVehRegistration.addTextChangedListener(new TextWatcher(){

		
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(mJobCard != null && s != null) {
					// Registration is stored without spaces and in upper case, for example "ka 01
					// ab 1234" becomes "KA01AB1234", while the field itself keeps what was typed.
					mJobCard.setVehicleRegistration(s.toString().replace(" ","").trim().toUpperCase());
				} else if(mJobCard != null && s == null) {
					mJobCard.setVehicleRegistration("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				VehicloUtils aUtils = new VehicloUtils();
				if (!aUtils.checkIfValidValue(
						s.toString(), "Select")) {
					mVehRegistration.setError(
							getString(
									R.string.field_mandatory));
				}
				checkIfFormComplete();
			}
			
		});
		
		mVehDamages.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(mJobCard != null && s != null) {
					mJobCard.setDamages(s.toString());
				} else if(mJobCard != null && s == null) {
					mJobCard.setDamages("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		mVehAccessories.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(mJobCard != null && s != null) {
					mJobCard.setVehAccessories(s.toString());
				} else if(mJobCard != null && s == null) {
					mJobCard.setVehAccessories("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		mVehName.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(mJobCard != null && s != null) {
					mJobCard.setVehicleName(s.toString());
				} else if(mJobCard != null && s == null) {
					mJobCard.setVehicleName("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkIfFormComplete();
			}
			
		});
		
		mKmStand.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(mJobCard != null && s != null) {
					try {
						// Non-numeric text stores 0; for example an empty field makes parseLong
						// throw, so the card gets 0 kilometres, and "12500" stores 12500.
						mJobCard.setKilometers(Long.parseLong(s.toString()));
					} catch (Exception e) {
						mJobCard.setKilometers(Long.valueOf(0));
					}
				} else if(mJobCard != null && s == null) {
					mJobCard.setKilometers(Long.valueOf(0));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		mVehType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Each vehicle type selection stores the type and starts a new FindMakes task;
				// that task reads only the second parameter, the type.
				if(view instanceof TextView) {
					TextView aTextView = (TextView) view;
					CharSequence aCharSequence = aTextView.getText();
					if(aCharSequence != null) {
						String aString = aCharSequence.toString();
						if(aString != null && aString.trim().length() > 0) {
							if(mJobCard != null) {
								mJobCard.setVehicleType(aString);
							}
							new FindMakes().execute("MakeType", aString);
						} else {
							//Let the user know to not leave the Vehicle Type field blank.
							aTextView.setError(
									getString(
											R.string.field_mandatory));
						}
					}
				}				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		
		});
		
		mVehMake.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(view instanceof TextView) {
					TextView aTextView = (TextView) view;
					CharSequence charSequence = aTextView.getText();

					// Any label containing "Select" counts as no choice: the row is flagged and
					// the card keeps its previous make.
					if(charSequence != null 
							&& mJobCard != null 
							&& !charSequence.toString().contains("Select")) {
						
						mJobCard.setVehicleMake(charSequence.toString());
			
					} else {
						aTextView.setError(
								getString(
										R.string.field_mandatory));
					}	
					checkIfFormComplete();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		
		});
		
		mServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(view instanceof TextView) {
					TextView aTextView = (TextView) view;
					CharSequence charSequence = aTextView.getText();
					// Same rule as the make spinner: labels containing "Select" are rejected,
					// others become the card's service type.
					if(charSequence != null 
							&& mJobCard != null
							&& !charSequence.toString().contains("Select")) {

						mJobCard.setServiceType(charSequence.toString());

					} else {
						aTextView.setError(
								getString(
										R.string.field_mandatory));
					}
					checkIfFormComplete();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		mFuelTank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(view instanceof TextView) {
					TextView aTextView = (TextView) view;
					CharSequence charSequence = aTextView.getText();
					// Same rule again for the fuel level; a rejected label leaves the card's fuel
					// unchanged.
					if(charSequence != null 
							&& mJobCard != null
							&& !charSequence.toString().contains("Select")) {
						
						mJobCard.setFuel(charSequence.toString());

					} else {
						aTextView.setError(
								getString(
										R.string.field_mandatory));
					}
					checkIfFormComplete();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		mJobStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(view instanceof TextView) {
					TextView aTextView = (TextView) view;
					CharSequence charSequence = aTextView.getText();
					if(charSequence != null && mJobCard != null) {
						// The first selection fires while the view loads; skip it.
						if(!isViewLoading) {
							// Reports the shown status text only when the parent implements the
							// listener; what a status change means is left to the parent.
							if(mTargetFragment != null 
									&& mTargetFragment instanceof GeneralInfoCompleteListener) {
								((GeneralInfoCompleteListener) getParentFragment()).
									setStatusChangeListener(charSequence.toString());
							}
						} else {
							isViewLoading = false;
						}
					} 
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		
		});
		// Second step of the appointment picker: stores the chosen instant in epoch milliseconds
		// and shows it on the button.
		mAppointmentTimeSlidelistener=new SlideDateTimeListener() {

			@Override
			public void onDateTimeSet(Date date) {
				if(mJobCard!=null)
			 {
					
					mJobCard.setAppointmentDate(date.getTime());
					VehicloUtils aUtils = new VehicloUtils();
					mAppointmentDate.setText(
							getString(R.string.select_appointment_date_time) 
							+ ": " + aUtils.getDateInString(
									date.getTime(), true));
					checkIfFormComplete();
			 }
			}

			@Override
			public void onDateTimeCancel() {
				// Cancelling keeps any earlier appointment; the error is set only when none was
				// ever chosen (null or 0).
				if(mJobCard != null 
						&& (mJobCard.getAppointmentDate() == null 
						|| mJobCard.getAppointmentDate() == 0)) {
					mAppointmentDate.setError(getString(R.string.field_mandatory));
				}
				checkIfFormComplete();
			}
		};
		// First step: passes the chosen day to a time picker seeded with that date, whose result
		// goes to mAppointmentTimeSlidelistener; the card is unchanged until a time is picked.
		mAppointmentDateSlidelistener=new SlideDateTimeListener() {

			@Override
			public void onDateTimeSet(Date date) {
				if(mJobCard!=null)
			 {
					 // Initialize a new instance of TimePickerDialog fragment
					  TimePickerFragment timeDialog = new TimePickerFragment();
			            Calendar calendar = Calendar.getInstance();
			            calendar.setTimeInMillis(date.getTime());
			            timeDialog.setmCalendar(calendar);
			            timeDialog.setmAppointmentSlidelistener(mAppointmentTimeSlidelistener);
			            timeDialog.show(getFragmentManager(), "timePicker");
			            
			}
			}

			@Override
			public void onDateTimeCancel() {
				if(mJobCard != null 
						&& (mJobCard.getAppointmentDate() == null 
						|| mJobCard.getAppointmentDate() == 0)) {
					mAppointmentDate.setError(getString(R.string.field_mandatory));
				}
				checkIfFormComplete();		
				}
	
		};
		// Opens the date picker seeded with the saved appointment, or with the current time when
		// the card has none.
		mAppointmentDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				if(mJobCard != null && mJobCard.getAppointmentDate() != null 
						&& mJobCard.getAppointmentDate() != 0 ) {
					calendar.setTimeInMillis(mJobCard.getAppointmentDate());
				}
				calendar.compareTo(Calendar.getInstance());
				 // Initialize a new instance of DatePickerDialog fragment
	            DatePickerFragment dateDialog = new DatePickerFragment();
	            dateDialog.setmCalendar(calendar);
	            dateDialog.setmAppointmentSlidelistener(mAppointmentDateSlidelistener);
	            dateDialog.show(getFragmentManager(),"DatePicker");	
			}
		});
	}
	
	/**
	 * Copies the card into the views and sets which fields may be edited, based on the user flag,
	 * the card's status and the feature name.
	 */
	private void setOtherFields() {
		VehicloUtils aUtils = new VehicloUtils();
		if(mJobCard != null) {
			
			if(mJobCard.getVehicleRegistration() != null) {
				mVehRegistration.setText(mJobCard.getVehicleRegistration());
				
			}
			if(mJobCard.getServiceAdvisorName()!=null&&mBusiness!=null&&mBusiness.getServiceAdvNames()!=null&&mBusiness.getServiceAdvNames().size()>0)
			{
				// Selects the card's advisor by its position in the business list, which now also
				// holds "Not Available".
				int index=mBusiness.getServiceAdvNames().indexOf(mJobCard.getServiceAdvisorName());
				mSrvAdvName.setSelection(index);
			}
			else
				mSrvAdvName.setSelection(0);
			if(mJobCard.getVehicleName() != null) {
				mVehName.setText(mJobCard.getVehicleName());		
			}
			if(mJobCard.getDamages() != null) {
				mVehDamages.setText(mJobCard.getDamages());
			}
			if(mJobCard.getVehAccessories() != null) {
				mVehAccessories.setText(mJobCard.getVehAccessories());
			}
			if(mJobCard.getKilometers() != null) {
				// Setting this text runs the kilometre watcher, which parses it back into the same
				// value.
				mKmStand.setText(mJobCard.getKilometers()+"");
			}
			if(mJobCard.getAppointmentDate() != null && mJobCard.getAppointmentDate() != 0) {
				mAppointmentDate.setText(getString(R.string.select_appointment_date_time) 
						+ ": " + aUtils.getDateInString(
								mJobCard.getAppointmentDate(), true));
			}
			// Selecting the type here later fires the type listener, which starts FindMakes and so
			// fills the make spinner.
			if(mJobCard.getVehicleType()!=null && !mJobCard.getVehicleType().equals("")) {
				int index;
				if(mBusiness !=null)
					index= mBusiness.getVehicleTypeList().indexOf(mJobCard.getVehicleType());
				else		
					index=VehicloUtils.getVehicleTypes().indexOf(mJobCard.getVehicleType());
				mVehType.setSelection(index);
			}
			// Positions match the spinner's fixed entries: "Paid" is 1, "Free" is 2, "Monsoon
			// Checkup" is 3; any other value leaves the spinner on its first row.
			if(mJobCard.getServiceType()!=null) {
				if(mJobCard.getServiceType().equals("Paid")){
					mServiceType.setSelection(1);
				} else if(mJobCard.getServiceType().equals("Free")){
					mServiceType.setSelection(2);
				} else if(mJobCard.getServiceType().equals("Monsoon Checkup")){
					mServiceType.setSelection(3);
				}
				
			}
			if(mJobCard.getFuel()!=null) {
				// Fuel levels map to positions 1 to 5 from "Almost Empty" to "Full tank"; unknown
				// values keep the first row.
				if(mJobCard.getFuel().equals("Almost Empty")){
					mFuelTank.setSelection(1);
				} else if(mJobCard.getFuel().equals("Quarter tank")){
					mFuelTank.setSelection(2);
				} else if(mJobCard.getFuel().equals("Half tank")){
					mFuelTank.setSelection(3);
				} else if(mJobCard.getFuel().equals("3 Quarter tank")){
					mFuelTank.setSelection(4);
				} else if(mJobCard.getFuel().equals("Full tank")){
					mFuelTank.setSelection(5);
				}
			}
			
			// User side: "Open" hides the status and allows editing, "Requested" and "Scheduled"
			// lock the form, "Propose Change" shows the status and allows editing, and any other
			// status hides the status and locks the form.
			if(mJobCard.getStatus() != null && mIsUser) {
				if(mJobCard.getStatus().equals("Open")) {
					mJobStatus.setVisibility(View.GONE);
					VehicloUtils.toggleEdit(mGeneralInfoLayout, true);
				} else if(mJobCard.getStatus().equals("Requested") 
						|| mJobCard.getStatus().equals("Scheduled")) {
					VehicloUtils.toggleEdit(mGeneralInfoLayout, false);
				} else if(mJobCard.getStatus().equals("Propose Change")){
					mJobStatus.setVisibility(View.VISIBLE);
					VehicloUtils.toggleEdit(mGeneralInfoLayout, true);
				} else {
					mJobStatus.setVisibility(View.GONE);
					VehicloUtils.toggleEdit(mGeneralInfoLayout, false);
				}
			} else if(mJobCard.getStatus() != null && !mIsUser) {
				if(mJobCard.getStatus().equals("In Progress") 
						|| mJobCard.getStatus().equals("On Hold") 
						|| mJobCard.getStatus().equals("Propose Change")
						|| mJobCard.getStatus().equals("Open") 
						|| mJobCard.getStatus().equals("Scheduled")
						|| mJobCard.getStatus().equals("Requested")
						|| mJobCard.getStatus().equals("Ready")) {
					VehicloUtils.toggleEdit(mGeneralInfoLayout, true);
					// The appointment stays changeable only for "Requested" and "Propose Change".
					if(!mJobCard.getStatus().equals("Requested")
							&& !mJobCard.getStatus().equals("Propose Change"))
					mAppointmentDate.setEnabled(false);
					// The final term excludes "Scheduled", so this branch runs only for "In
					// Progress", "On Hold" and "Ready", where every input field is disabled one by
					// one.
					if ((mJobCard.getStatus().equals("Scheduled") 
							|| mJobCard.getStatus().equals("In Progress")
							|| mJobCard.getStatus().equals("On Hold")
							||mJobCard.getStatus().equals("Ready"))
							&&!mJobCard.getStatus().equals("Scheduled")) {
						mVehType.setEnabled(false);
						mVehMake.setEnabled(false);
						mVehName.setEnabled(false);
						mServiceType.setEnabled(false);
						mFuelTank.setEnabled(false);
						mVehRegistration.setEnabled(false);
						mOwnerName.setEnabled(false);
						mOwnerContact.setEnabled(false);
						mKmStand.setEnabled(false);
						mVehDamages.setEnabled(false);
						mVehAccessories.setEnabled(false);
					}
				} else {
					VehicloUtils.toggleEdit(mGeneralInfoLayout, false);
				}
				// Before acceptance ("Scheduled" or "Requested") the garage gets the
				// pre-acceptance status choices; every other status gets the post-acceptance list.
				if(mJobCard.getStatus().equals("Scheduled")
						|| mJobCard.getStatus().equals("Requested")) {
					String[] statusOptions = getResources().getStringArray(R.array.preAcceptanceSpinner);
					ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(
							getActivity(), 
							android.R.layout.simple_spinner_item, statusOptions);
					statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mJobStatus.setAdapter(statusAdapter);
				} else {
					String[] statusOptions = getResources().getStringArray(R.array.postAcceptanceSpinner);
					ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(
							getActivity(), 
							android.R.layout.simple_spinner_item, statusOptions);
					statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mJobStatus.setAdapter(statusAdapter);
				}
			}
			// Vehicle history view locks the layout after all status rules, so it overrides them.
			if(mFeatureName.equals("Vehicle History")) {
				VehicloUtils.toggleEdit(mGeneralInfoLayout, false);
			}
			// Rechecks after all fields are filled so the parent sees the loaded card's state.
			checkIfFormComplete();
		}
	}

/**
 * Loads the makes for one vehicle type off the main thread; the result map holds a "makeList"
 * entry only when the user values were available.
 */
private class FindMakes extends AsyncTask<String, Void, HashMap>
    {
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shows a progress dialog for the length of the task; onPostExecute dismisses it in
            // every case.
            ProgressSpinner.showProgressDialog(this, getActivity(), false);
        }

        protected HashMap doInBackground(String... params)
        {
        	try {
        		HashMap aReturnMap = new HashMap();
                
                // Only params[1], the vehicle type, is used; params[0] is passed but never read.
                if(params[1] != null){
                	String[] aValues = VehicloUtils.getUserValues();
                	if(aValues != null) {
                		HashMap<String, List<VehicleMake>> aHashMap = 
                				new HashMap<String, List<VehicleMake>>();
                		
                		String aMakeType = params[1];
                		List<VehicleMake> aVehicleMakes = 
                				VehicloUtils.getMakeList(aMakeType);
                		// Makes are cached per type in VehicloUtils, so the server is called only
                		// the first time a type is seen; later selections read the cache.
                		if(aVehicleMakes == null) {
                			AdminMgmt aClient = new AdminMgmt();
                			aVehicleMakes  = aClient.fetchVehicleMakeObjects(
                					aValues[0], aValues[1], aValues[2], aMakeType);
                			VehicloUtils.addMakeList(aMakeType, aVehicleMakes);
                		}
                		aHashMap.put(aMakeType, VehicloUtils.getMakeList(aMakeType));
                		aReturnMap.put("makeList", aHashMap);
                	}                   		
                	
                }
                
                return aReturnMap;
           
        	} catch (Exception e) {
                return null;
            }
        }

        /**
         * Merges the make lists of every type in the map, sorts them and hands them to
         * setVehicleMakes on the main thread.
         */
        protected void onPostExecute(HashMap result)
        {
        	if (result!=null&&result.containsKey("makeList")){
        		HashMap<String, List<VehicleMake>> aVehicleMakesHashMap = 
        				(HashMap<String, List<VehicleMake>>) 
        				result.get("makeList");
        		ArrayList<VehicleMake> vehicleMakes = new ArrayList<VehicleMake>();
        		Set<String> aSetOfMakeTypes = aVehicleMakesHashMap.keySet();
        		for(String type : aSetOfMakeTypes) {
        			vehicleMakes.addAll(aVehicleMakesHashMap.get(type));
        		}
        		// Sorts by make name using String order, so uppercase letters sort before
        		// lowercase; for example "BMW" comes before "audi".
        		Collections.sort(vehicleMakes, 
        				new Comparator<VehicleMake>() {
							@Override
							public int compare(VehicleMake lhs, VehicleMake rhs) {
								return (lhs.getVehicleMake().compareTo(rhs.getVehicleMake()));
							}
						});
        		
        		setVehicleMakes(vehicleMakes);
        		
    		}
            ProgressSpinner.dismissProgressDialog();
        }

    }

    /**
     * Rebuilds the make spinner from the make names and reselects the card's make when it is among
     * them.
     */
    private void setVehicleMakes(ArrayList<VehicleMake> aVehicleMakes) {
    	ArrayList<String> vehicleMakes = new ArrayList<String>();

    	for(int i= 0; i< aVehicleMakes.size(); i++) {
    		// Names containing "All" are left out of the spinner.
    		if(!aVehicleMakes.get(i).getVehicleMake().contains("All")){
    			vehicleMakes.add(aVehicleMakes.get(i).getVehicleMake());
    		}
    	}
		ArrayAdapter<String> spinnerAdapter;
        spinnerAdapter = new ArrayAdapter<String>(
        		getActivity(),
        		android.R.layout.simple_spinner_item,
        		vehicleMakes);
        spinnerAdapter
        	.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mVehMake.setAdapter(spinnerAdapter);

    	if(mJobCard != null && mJobCard.getVehicleMake() != null
    			&& !mJobCard.getVehicleMake().isEmpty()) {
            // Counts rows until the card's make is found; with makes ["Audi", "BMW"] and a card
            // make "BMW", i ends at 1, and with no match i equals the size, so no selection is
            // made.
            int i = 0;
            if(vehicleMakes.size() > 0) {
                for(Iterator iterator = vehicleMakes.iterator(); iterator.hasNext();) {
                	String aMake = (String)iterator.next();
                    if(aMake.equals(mJobCard.getVehicleMake()))
                        break;
                    i++;
                }

            }
        if(i < vehicleMakes.size())
        	mVehMake.setSelection(i, true);
    	}
	}

	/**
	 * Checks run in a fixed order (appointment, owner name, contact, make, vehicle name,
	 * registration) and stop at the first gap. Only that field gets a fresh error, and later
	 * fields keep whatever error they had before. Only a full pass reports true. Without a parent
	 * listener nothing is reported.
	 */
	private void checkIfFormComplete() {
		if(getParentFragment() != null 
				&& getParentFragment() instanceof GeneralInfoCompleteListener) {
			GeneralInfoCompleteListener callBackListener = 
					(GeneralInfoCompleteListener) getParentFragment();
			if(callBackListener != null) {
				if(mJobCard != null) {
					VehicloUtils aUtils = new VehicloUtils();
					Long appointmentDate = mJobCard.getAppointmentDate();
					String customerName = mJobCard.getCustomerName();
					String customerContact = mJobCard.getCustomerContact();
					String vehicleMake = mJobCard.getVehicleMake();
					String vehicleName = mJobCard.getVehicleName();
					String vehicleRegistration = mJobCard.getVehicleRegistration();
					
					// Each branch sets its own field error and reports false; clearing an error
					// happens only once that field passes.
					if(appointmentDate == null || appointmentDate == 0) {
						callBackListener.setGeneralInfoCompleted(false);
						mAppointmentDate.setError(getString(R.string.field_mandatory));
					} else {
						mAppointmentDate.setError(null);
						if(!aUtils.checkIfValidValue(customerName, "Select")) {
							callBackListener.setGeneralInfoCompleted(false);
							mOwnerNameTIL.setErrorEnabled(true);
							mOwnerNameTIL.setError(getString(R.string.field_mandatory));
						} else{
							mOwnerNameTIL.setError(null);
						if(!aUtils.checkIfValidValue(customerContact, "Select")) {
							callBackListener.setGeneralInfoCompleted(false);
							
							mOwnerContactTIL.setErrorEnabled(true);
							mOwnerContactTIL.setError(getString(R.string.field_mandatory));
						} else {
							mOwnerContactTIL.setError(null);
							// A missing make reports false but sets no field error here; the make
							// spinner's own listener flags its row.
							if(!aUtils.checkIfValidValue(vehicleMake, "Select")) {
								callBackListener.setGeneralInfoCompleted(false);
							}		
							else
								{
								if(!aUtils.checkIfValidValue(vehicleName, "Select")) {
									callBackListener.setGeneralInfoCompleted(false);								
									mVehNameTIL.setErrorEnabled(true);
									mVehNameTIL.setError(getString(R.string.field_mandatory));
								}
								else
								{
									mVehNameTIL.setError(null);
									if (!aUtils.checkIfValidValue(vehicleRegistration, "Select")) {
										callBackListener.setGeneralInfoCompleted(false);
										
										mVehRegistrationTIL.setErrorEnabled(true);
										mVehRegistrationTIL.setError(getString(R.string.field_mandatory));
									}
									 else {
										 mVehRegistrationTIL.setError(null);
										callBackListener.setGeneralInfoCompleted(true);	
								}
							
						}

						}

					}
				}
					}

				} else {
					// Without a card the form can never be complete.
					callBackListener.setGeneralInfoCompleted(false);
				}
				
			}
		}

	}
	
	/**
	 * Implemented by the parent fragment. It gets the completeness result after each check and the
	 * chosen status text when a user changes the status spinner.
	 */
	public interface GeneralInfoCompleteListener {
		/**
		 * Called once per completeness check: false at the first failing field, true only after
		 * every field passes.
		 */
		public void setGeneralInfoCompleted(boolean isCompleted);
		/**
		 * Receives the visible status text for each user selection after the first, which is
		 * consumed during loading.
		 */
		public void setStatusChangeListener(String action);
	}

	/**
	 * Clears the target fragment; checkIfFormComplete and the status spinner report to the parent
	 * fragment, which holds the pager.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Remove the target fragment.
    	setTargetFragment(null, -1);
	}
}
