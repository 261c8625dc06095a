/*
 * Shows a dialog with a date picker and a 24-hour time picker and writes the picked moment into an
 * EditText. The pickers start from the EditText's text read as TimeUtils.DEFAULT_DATE_MIN_FORMAT,
 * or else from the stored initial text in the long Chinese format, or else from the current time.
 * Confirming formats the picked values back through TimeUtils.getTime, and cancelling leaves the
 * field unchanged.
 */
package com.prinenor.trafficlaw.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.prinenor.trafficlaw.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框: the picked time is written into the EditText as
 * TimeUtils.DEFAULT_DATE_MIN_FORMAT.
 */
public class DateTimePickDialogUtil {
	private Activity mActivity;
	private String mInitDateTime;

	/**
	 * @param initDateTime 初始时间, "yyyy年MM月dd日    HH:mm"
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		mActivity = activity;
		mInitDateTime = initDateTime;
	}

	/**
	 * The pickers start at the EditText's time, or else at the initial time.
	 */
	public void dateTimePicKDialog(final EditText inputDate) {
		View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_datetime_pick, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);

		// Starts at the current time, so if both parses fail the pickers show now.
		final Calendar calendar = Calendar.getInstance();
		if (!parseInto(calendar, inputDate.getText().toString(), TimeUtils.DEFAULT_DATE_MIN_FORMAT)) {
			parseInto(calendar, mInitDateTime, "yyyy年MM月dd日    HH:mm");
		}
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		new AlertDialog.Builder(mActivity)
				.setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sets year through minute from the pickers. The picker month is
						// zero-based like Calendar's, so it passes through unchanged, and any
						// leftover seconds are dropped by the output format.
						calendar.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						inputDate.setText(TimeUtils.getTime(calendar.getTimeInMillis(),
								TimeUtils.DEFAULT_DATE_MIN_FORMAT));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * Sets the calendar only when the parse succeeds and reports whether it did, so a failed parse
	 * leaves the calendar untouched for the next fallback.
	 */
	private static boolean parseInto(Calendar calendar, String text, String format) {
		try {
			calendar.setTime(new SimpleDateFormat(format, Locale.CHINA).parse(text));
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
