/*
 * Shows and edits the delivery details of a job card: next-service comments, estimated and final
 * cost, delivery date and time, and next service date. onCreateView records the logged-in business
 * id. onViewCreated then reads the card and flags from the fragment arguments and binds the views.
 * setOtherFields fills the views and decides whether the layout is editable, and only after that
 * does setListeners wire the inputs. Every edit is written into mJobCard in memory, and nothing
 * here persists it. The delivery date is picked with a date picker and then a time picker, chained
 * through listeners, while the next service date uses the date picker alone.
 */
package com.tallevel.vehiclo.fragments.common.jobcard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.brivofen.vehiclo.db.model.JobCard;
import com.tallevel.vehiclo.R;
import com.tallevel.vehiclo.fragments.common.DatePickerFragment;
import com.tallevel.vehiclo.fragments.common.TimePickerFragment;
import com.tallevel.vehiclo.util.SlideDateTimeListener;
import com.tallevel.vehiclo.util.VehicloUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * This fragment is used to edit/display delivery info of Job Card
 */
public class JobCardDeliveryInfoFragment extends Fragment {

    /**
     * Argument keys the creator of this fragment must fill. A missing isNew or isUser flag
     * defaults to true. The feature name must be present when isUser is false, because
     * setOtherFields then calls equals on it.
     */
    private static final String ARGUMENT_VEHICLO_JOB_IS_NEW = "isNew";
    private static final String ARGUMENT_VEHICLO_JOB_IS_USER = "isUser";
    private static final String ARGUMENT_VEHICLO_JOB_CARD = "jobCard";
    private static final String ARGUMENT_VEHICLO_FEATURE_NAME = "vehiclo_feature_name";

    /**
     * The card being shown and edited. The listeners null-check it, but setOtherFields
     * dereferences it directly, so the arguments must carry a card.
     */
    private JobCard mJobCard;
    private boolean mIsNew = false;
    private boolean mIsUser = false;
    private EditText mNextServiceComments;
    private TextView mEstimatedCost;
    private TextView mFinalCost;
    /**
     * The delivery time listener is reached only through the delivery date listener, which opens
     * the time picker after a date is chosen.
     */
    private SlideDateTimeListener mDeliveryTimeSlidelistener;
    private SlideDateTimeListener mDeliveryDateSlidelistener;
    private SlideDateTimeListener mNextServiceDateSlidelistener;
    private Button mDeliveryDate;
    private Button mNextServiceDate;
    private boolean mIsDeliveryDate = true;
    /**
     * Object id of the business tied to the logged-in identity, or null when the login is not a
     * business. It decides whether costs are revealed in setOtherFields.
     */
    private String mBusinessId;
    private RelativeLayout mDeliveryInfoLayout;
    private String mFeatureName;


    public JobCardDeliveryInfoFragment() {
        //Required no-arg constructor
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_jobcard_delivery_info_tab, container, false);
        //Remember the business id if the logged in user is also a business
        IdentityManager identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
        // Leaving mBusinessId null for non-business logins makes the business branch in
        // setOtherFields fail its null check.
        if(identityManager.getmBusiness() != null) {
            mBusinessId = identityManager.getmBusiness().getObjectID();

        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Get the values passed as params on creation of this fragment
        final Bundle arguments = getArguments();
        // getArguments() must be non-null here, and the stored value must be a JobCard or the cast
        // throws.
        mJobCard = (JobCard) arguments.getSerializable(ARGUMENT_VEHICLO_JOB_CARD);
        mIsNew = arguments.getBoolean(ARGUMENT_VEHICLO_JOB_IS_NEW, true);
        mIsUser = arguments.getBoolean(ARGUMENT_VEHICLO_JOB_IS_USER, true);
        mFeatureName = arguments.getString(ARGUMENT_VEHICLO_FEATURE_NAME);
        //Assign all fields
        mNextServiceComments = (EditText) view.findViewById(R.id.nextServiceComments);
        mEstimatedCost = (TextView) view.findViewById(R.id.estimatedCost);
        mFinalCost = (TextView) view.findViewById(R.id.finalCost);
        mDeliveryDate = (Button) view.findViewById(R.id.deliveryDate);
        mNextServiceDate = (Button) view.findViewById(R.id.nextServiceDate);
        mDeliveryInfoLayout = (RelativeLayout) view.findViewById(R.id.deliveryInfoLayout);
        //Set other fields and listeners
        setOtherFields();
        setListeners();
    }

    private void setListeners() {
        mNextServiceComments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int i1, int i2) {
                // Each keystroke replaces the card's comments with the whole current text, so the
                // card always mirrors the field. A null sequence is stored as an empty string
                // rather than null.
                if(mJobCard != null && s != null) {
                    mJobCard.setNextServiceComments(s.toString());
                } else if(mJobCard != null && s == null) {
                    mJobCard.setNextServiceComments("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //Delivery time listener
        mDeliveryTimeSlidelistener = new SlideDateTimeListener() {

            @Override
            public void onDateTimeSet(Date date) {
                // Do something with the date. This Date object contains
                // the date and time that the user has selected.
                if (mJobCard != null) {
                    // The Date here comes from the time picker, so the stored epoch milliseconds
                    // combine the chosen day with the chosen time.
                    mJobCard.setDeliveryDate(date.getTime());

                    // The button label becomes the localized prompt, a colon, then the formatted
                    // date, matching the format setOtherFields uses at start-up.
                    VehicloUtils vehicloUtils = new VehicloUtils();
                    mDeliveryDate.setText(getString(R.string.select_delivery_date_time)
                            + ": " + vehicloUtils.getDateInString(date.getTime(), true));
                }
            }

            @Override
            public void onDateTimeCancel() {
            }
        };

        //Delivery Date Listener
        mDeliveryDateSlidelistener = new SlideDateTimeListener() {

            @Override
            public void onDateTimeSet(Date date) {
                // Do something with the date. This Date object contains
                // the date and time that the user has selected.
                if (mJobCard != null) {
                    //Now open the timepicker
                    TimePickerFragment timePicker = new TimePickerFragment();
                    // Seeding the time picker with the picked date keeps the chosen day, so the
                    // Date it hands to the time listener carries both the day and the time.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(date.getTime());
                    timePicker.setmCalendar(calendar);
                    timePicker.setmAppointmentSlidelistener(mDeliveryTimeSlidelistener);
                    timePicker.show(getFragmentManager(), "timePicker");

                }
            }

            @Override
            public void onDateTimeCancel() {
            }
        };

        //Next service date listener
        mNextServiceDateSlidelistener = new SlideDateTimeListener() {

            @Override
            public void onDateTimeSet(Date date) {
                // Do something with the date. This Date object contains
                // the date and time that the user has selected.
                if (mJobCard != null) {
                    // The next service is stored as epoch milliseconds from the chosen date, with
                    // no time picker step, and the button label is refreshed to show it.
                    mJobCard.setNextService(date.getTime());

                    VehicloUtils vehicloUtils = new VehicloUtils();
                    mNextServiceDate.setText(getString(R.string.select_next_service_date_time)
                            + ": " + vehicloUtils.getDateInString(date.getTime(), true));

                }
            }

            @Override
            public void onDateTimeCancel() {
            }
        };


        mDeliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDeliveryDate = true;
                Calendar calendar = Calendar.getInstance();
                // A null or zero delivery date counts as unset, and the picker then opens on the
                // current moment. For example, a card with delivery date 0 opens on now, while one
                // holding a past timestamp opens on that day.
                if(mJobCard != null && mJobCard.getDeliveryDate() != null
                        && mJobCard.getDeliveryDate() != 0) {
                    calendar.setTimeInMillis(mJobCard.getDeliveryDate());
                }
                Calendar.getInstance();
                //Now open the date picker (and then time picker)
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setmCalendar(calendar);
                datePickerFragment.setmAppointmentSlidelistener(mDeliveryDateSlidelistener);
                datePickerFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        mNextServiceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsDeliveryDate = false;
                Calendar calendar = Calendar.getInstance();
                // As with the delivery date, null or zero means no next service yet, so the picker
                // starts at the current date.
                if(mJobCard != null && mJobCard.getNextService() != null
                        && mJobCard.getNextService() != 0) {
                    calendar.setTimeInMillis(mJobCard.getNextService());
                }
                Calendar.getInstance();
                //Now open the date picker
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setmCalendar(calendar);
                datePickerFragment.setmAppointmentSlidelistener(mNextServiceDateSlidelistener);
                datePickerFragment.show(getFragmentManager(), "DatePicker");
            }
        });

    }

    private void setOtherFields() {
        //Helper for formatting dates
        VehicloUtils vehicloUtils = new VehicloUtils();

        //Set next service comments
        if (mJobCard.getNextServiceComments() != null) {
            mNextServiceComments.setText(mJobCard.getNextServiceComments());
        }

        //Set final cost
        if (mIsUser && mJobCard.getFinalCost() != null) {
            // The final cost is revealed to a user, or to the business that owns the card when its
            // id equals the card's business id. Everyone else, or a card with no cost, sees "0.0"
            // plus the currency. For example, business B1 viewing a card of business B2 sees 0.0
            // even when a cost is set.
            mFinalCost.setText(mJobCard.getFinalCost() + " " + getString(R.string.currency));
        } else if (mBusinessId != null && mBusinessId.equals(mJobCard.getBusinessId())
                && mJobCard.getFinalCost() != null) {
            mFinalCost.setText(mJobCard.getFinalCost() + " " + getString(R.string.currency));
        } else {
            mFinalCost.setText("0.0" + " " + getString(R.string.currency));
        }

        //Set estimated cost
        if (mIsUser && mJobCard.getEstimatedCost() != null) {
            // The estimated cost follows the same visibility rule as the final cost above.
            mEstimatedCost.setText(mJobCard.getEstimatedCost() + " " + getString(R.string.currency));
        } else if (mBusinessId != null && mBusinessId.equals(mJobCard.getBusinessId())
                && mJobCard.getEstimatedCost() != null) {
            mEstimatedCost.setText(mJobCard.getEstimatedCost() + " " + getString(R.string.currency));
        } else {
            mEstimatedCost.setText("0.0" + " " + getString(R.string.currency));
        }


        //Set delivery date
        if (mJobCard.getDeliveryDate() != null && mJobCard.getDeliveryDate() != 0) {
            mDeliveryDate.setText(getString(R.string.select_delivery_date_time)
                    + ": " + vehicloUtils.getDateInString(mJobCard.getDeliveryDate(), true));
        }

        //Set next service date
        if (mJobCard.getNextService() != null && mJobCard.getNextService() != 0) {
            mNextServiceDate.setText(getString(R.string.select_next_service_date_time)
                    + ": " + vehicloUtils.getDateInString(mJobCard.getNextService(), true));
        }

        //Users and vehicle history are read-only; for a business, editing depends on the status
        if (mIsUser || mFeatureName.equals("Vehicle History")) {
            VehicloUtils.toggleEdit(mDeliveryInfoLayout, false);
        } else if (mJobCard.getStatus() != null && !mIsUser) {
            if (mJobCard.getStatus().equals("In Progress")
                    || mJobCard.getStatus().equals("On Hold")
                    || mJobCard.getStatus().equals("Propose Change")
                    || mJobCard.getStatus().equals("Open")
                    || mJobCard.getStatus().equals("Scheduled")
                    || mJobCard.getStatus().equals("Requested")
                    || mJobCard.getStatus().equals("Ready")) {
                VehicloUtils.toggleEdit(mDeliveryInfoLayout, true);
            } else {
                VehicloUtils.toggleEdit(mDeliveryInfoLayout, false);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the target fragment is cleared here and no field state is saved, so a recreated
        // fragment rebuilds everything from its arguments in onViewCreated.
        setTargetFragment(null, -1);
    }

}
