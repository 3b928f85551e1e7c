/*
 * Callback for a picked date and time; cancelling does nothing unless overridden.
 */
package com.tallevel.vehiclo.util;

import java.util.Date;

public abstract class SlideDateTimeListener {

	public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel(){
    }
}
