/*
 * Shows a TimePickerDialog preset to the current time, in 24-hour mode when the device setting
 * asks for it. On set, it passes the chosen hour and minute to its target fragment along with the
 * fragment's own tag. The caller must set a target and show the dialog with a tag.
 */
package com.tallevel.vehiclo.fragments.business;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private String tag;
    int hour,minute;

    public interface ShareTimeListener {
        void onFinishEditDialog(String tag, int hour, int minute);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        tag = getTag();
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }


    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // The cast fails if the target does not implement ShareTimeListener, and with no target
        // the listener is null.
        ShareTimeListener listener = (ShareTimeListener)getTargetFragment();
       listener.onFinishEditDialog(getTag(),hour,minute);
    }
}
