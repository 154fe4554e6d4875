/*
 * Wraps a DatePickerDialog in a DialogFragment, filling any missing part of the start date from
 * the current date. The chosen date is copied back into the fields before it is passed on to the
 * listener, if one was given.
 */
package com.garbetix.app.frag;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class DatePickDialog extends DialogFragment 
{
	DatePickerDialog.OnDateSetListener listener = null;
	int year = 0; 
	int month = 0;
	int day = 0;

	public DatePickDialog() {
		this(null);
	}

	public DatePickDialog(DatePickerDialog.OnDateSetListener listener) {
		this(listener, 0, 0, 0);
	}

	/**
	 * A zero year or day is replaced by today's value. The month is zero-based, as
	 * Calendar.MONTH and DatePickerDialog use it, so 0 is January; it is replaced by this month
	 * only when the year is missing too.
	 */
	public DatePickDialog(DatePickerDialog.OnDateSetListener listener, int year, int month, int day) {
		this.listener = listener;
		this.year = year;
		this.month = month;
		this.day  = day;
		
		Calendar calendar = Calendar.getInstance(Locale.CHINESE);
		
		if (this.year == 0)
		{
			this.year = calendar.get(Calendar.YEAR);
		}
		
		// Checks the year argument, not the field, because the field was already filled in above;
		// a call with year 0 and month 0 gets this month, but a call with a real year keeps month
		// 0 as January.
		if (this.month == 0 && year == 0)
		{
			this.month = calendar.get(Calendar.MONTH);
		}
		
		if (this.day == 0)
		{
			this.day = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fields are read each time the dialog is built, so a rebuilt dialog opens at the last
		// date the user chose.
		return new FixedDatePickerDialog(DatePickDialog.this, 
				  						 getActivity(), 
				  						 new DatePickerDialog.OnDateSetListener() {

				  							@Override
				  							public void onDateSet(DatePicker view,
				  									int year, int monthOfYear,
				  									int dayOfMonth) {
				  								// Stores the pick first, so the fragment keeps the
				  								// date even when no listener was given.
				  								DatePickDialog.this.year = year;
				  								DatePickDialog.this.month = monthOfYear;
				  								DatePickDialog.this.day = dayOfMonth;
				  								
				  								if (DatePickDialog.this.listener != null)
				  								{
				  									DatePickDialog.this.listener.onDateSet(view, year, monthOfYear, dayOfMonth);
				  								}
				  							}
										 }, 
				  							
										 DatePickDialog.this.year, 
				                         DatePickDialog.this.month, 
				                         DatePickDialog.this.day);
	}
	
	/** onStop为空实现，不调用父类的onStop **/
	static class FixedDatePickerDialog extends DatePickerDialog 
	{
		
		final DatePickDialog dialog; 
		
		public FixedDatePickerDialog(DatePickDialog dialog, Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			// Passes the date straight to DatePickerDialog, whose month is zero-based like the
			// fields.
			super(context, callBack, year, monthOfYear, dayOfMonth);
			this.dialog = dialog;
		}

		@Override
		protected void onStop() {
		}
	}
}
