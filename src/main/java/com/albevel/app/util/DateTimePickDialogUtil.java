/*
 * Shows a date picker seeded from the text already in a TextView, and writes the picked date back
 * into it in the same year-month-day pattern.
 */
package com.albevel.app.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框，选中的日期以“yyyy年M月d日”写入传入的控件
 */
public class DateTimePickDialogUtil {

	private static final String FORMAT = "yyyy年M月d日";

	private Activity activity;
	private String title;
	private TextView inputView;

	public DateTimePickDialogUtil(Activity activity, String title, TextView inputView) {
		this.activity = activity;
		this.title = title;
		this.inputView = inputView;
	}

	/**
	 * 弹出日期选择框
	 * @param initDateTime 初始日期，无法解析时使用今天
	 */
	public void dateTimePicKDialog(String initDateTime) {
		// One formatter both parses the initial text and formats the result, so the round trip
		// uses the same pattern.
		final SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
		Calendar calendar = Calendar.getInstance();
		// On a parse failure the calendar keeps today's date.
		try {
			calendar.setTime(sdf.parse(initDateTime));
		} catch (ParseException e) {
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				// Calendar and the listener both count months from 0, so the month passes through
				// unchanged.
				c.set(year, month, dayOfMonth);
				inputView.setText(sdf.format(c.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		dialog.show();
	}
}
