/*
 * Shows a spinner-style date picker inside an AlertDialog, preset to the date given through
 * setStartDate, and reports the picked date to the listener from setOnDateSetListener when the
 * select button is pressed; cancel only closes the dialog. Both setters must be called before the
 * dialog is created, because the start date and the listener are used without null checks.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.utils.ValnotraUtils;

import java.util.Calendar;

public class SpinnerDatePickerDialog extends DialogFragment{

	Calendar startDate;
	
	DatePickerDialog.OnDateSetListener onDateSetListener;
	
	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener){
		onDateSetListener = listener;
	}
	public void setStartDate(Calendar date){
		startDate = date;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
		Activity mActivity = ValnotraUtils.getActivity(getContext());
		LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.spinner_date_picker_dialog, null);

        DatePicker datePicker = (DatePicker)view.findViewById(R.id.spinnerDatePicker);

        // Calendar.MONTH is zero-based, as DatePicker expects, so a month value of 2 shows the
        // third month and needs no adjustment.
        datePicker.updateDate(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(R.string.select_text, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Reads the picker back from the shown dialog, then passes the year, the
				// zero-based month and the day of month to the listener.
				DatePicker pickerLayout = (DatePicker) getDialog().findViewById(R.id.spinnerDatePicker);
				onDateSetListener.onDateSet(pickerLayout, pickerLayout.getYear(), pickerLayout.getMonth(), pickerLayout.getDayOfMonth());
			}
		});
        builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
			
			// Empty handler: cancelling only dismisses the dialog, and the listener is not called.
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
