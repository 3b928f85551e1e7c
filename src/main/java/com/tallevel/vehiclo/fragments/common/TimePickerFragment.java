/*
 * Shows a time picker, writes the chosen hour and minute into a Calendar the caller supplies, then
 * passes the resulting Date to a SlideDateTimeListener. setmCalendar and
 * setmAppointmentSlidelistener must be called before the user confirms, since onTimeSet uses both
 * directly.
 */
package com.tallevel.vehiclo.fragments.common;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import com.tallevel.vehiclo.util.SlideDateTimeListener;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
	
	public TimePickerFragment() {
		super();
	}
	
	private Calendar mCalendar = null; 
	private SlideDateTimeListener mAppointmentSlidelistener = null; 

	public Calendar getmCalendar() {
		return mCalendar;
	}

	public void setmCalendar(Calendar mCalendar) {
		this.mCalendar = mCalendar;
	}

	public void setmAppointmentSlidelistener(
			SlideDateTimeListener mAppointmentSlidelistener) {
		this.mAppointmentSlidelistener = mAppointmentSlidelistener;
	}

	/**
	 * The picker starts at the current time and follows the device's 12/24-hour setting.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
	}
	
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    	Log.d("TimePicker", "hour:"+hourOfDay+" minute:"+minute);
    	// hourOfDay is 0-23 whatever the display format, so 2:30 PM arrives as 14 and 30. The
    	// date, seconds and milliseconds in mCalendar are left as they were.
    	mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    	mCalendar.set(Calendar.MINUTE, minute);
    	mAppointmentSlidelistener.onDateTimeSet(mCalendar.getTime());
    }
}
