package com.miratra.custom;

import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;

public class NewTimePickerDialog extends TimePickerDialog {
	/**
	 * @param context
	 *            The context the dialog is to run in.
	 * @param callBack
	 *            How the parent is notified that the time is set.
	 * @param hourOfDay
	 *            The initial hour.
	 * @param minute
	 *            The initial minute.
	 * @param is24HourView
	 *            Whether this is a 24 hour view, or AM/PM.
	 */
	public NewTimePickerDialog(Context context,
			TimePickerDialog.OnTimeSetListener callBack, int hourOfDay,
			int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}

	/**
	 * @param context
	 *            The context the dialog is to run in.
	 * @param callBack
	 *            How the parent is notified that the time is set.
	 * @param c
	 *            defaultvalue
	 */
	public NewTimePickerDialog(Context context,
			TimePickerDialog.OnTimeSetListener callBack, Calendar c) {
		// This overload always opens the 24-hour view, seeded from HOUR_OF_DAY and MINUTE. For
		// example, a Calendar at 14:05 opens at 14:05.
		super(context, callBack, c.get(Calendar.HOUR_OF_DAY), c
				.get(Calendar.MINUTE), true);
	}

	/**
	 * super.onStop is not called, so the base dialog's stop handling is skipped.
	 */
	@Override
	protected void onStop() {
		// 暂时不使用 如果要使用 super.onStop(); 即可
	}

	@Override
	public void show() {
		super.show();
	}

}
