/*
 * Shows a date picker, writes the chosen day into a Calendar the caller supplies, then passes the
 * resulting Date to a SlideDateTimeListener. The caller must call setmCalendar and
 * setmAppointmentSlidelistener before the user confirms, because onDateSet uses both directly.
 */
package com.tallevel.vehiclo.fragments.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import com.tallevel.vehiclo.util.SlideDateTimeListener;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Calendar mCalendar = null;

    private SlideDateTimeListener mAppointmentSlidelistener = null;

    public DatePickerFragment(){
        super();
    }

    public Calendar getmCalendar() {
        return mCalendar;
    }

    public void setmCalendar(Calendar mCalendar) {
        this.mCalendar = mCalendar;
    }

    public void setmAppointmentSlidelistener(SlideDateTimeListener mAppointmentSlidelistener) {
        this.mAppointmentSlidelistener = mAppointmentSlidelistener;
    }

    /**
     * The picker opens on today's date, not on the date held in mCalendar.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Log.d("TimePicker", "year:"+year+" month:"+month+" day:"+day);
        // Only the year, month and day change, so the time of day already in mCalendar is kept.
        // Month is zero-based on both sides, so 5 March arrives here as month 2.
        mCalendar.set(year, month, day);
        mAppointmentSlidelistener.onDateTimeSet(mCalendar.getTime());
    }
}
