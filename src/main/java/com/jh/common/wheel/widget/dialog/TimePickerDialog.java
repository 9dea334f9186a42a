/*
 * Lets the user pick a start and an end time on four wrapping wheels, hours 0 to 23 and minutes 0
 * to 59, shown with two digits. Both defaults begin as the dialog's creation time and can be
 * replaced with setDefaultStartTime and setDefaultEndTime; getStartTime and getEndTime then keep
 * the default's date and take hour and minute from the wheels. The end is never checked against
 * the start.
 */
package com.jh.common.wheel.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.jh.common.test.R;

import java.util.Calendar;

/**
 * 时间段选择框：用滚轮选开始和结束的时、分。
 * 确定和取消按钮由调用者通过getOKButton()/getCancelButton()设置监听。
 */
public class TimePickerDialog extends Dialog {

	private NumberPicker startHour;
	private NumberPicker startMinute;
	private NumberPicker endHour;
	private NumberPicker endMinute;
	private View okButton;
	private View cancelButton;
	private Calendar startTime = Calendar.getInstance();
	private Calendar endTime = Calendar.getInstance();

	public TimePickerDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.timepicker_dialog);
		startHour = initPicker(R.id.timepicker_start_hour, 23);
		startMinute = initPicker(R.id.timepicker_start_minute, 59);
		endHour = initPicker(R.id.timepicker_end_hour, 23);
		endMinute = initPicker(R.id.timepicker_end_minute, 59);
		okButton = findViewById(R.id.timepicker_ok);
		cancelButton = findViewById(R.id.timepicker_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Must come after the pickers exist, since it sets their values; the fields already hold
		// the creation time.
		setDefaultStartTime(startTime);
		setDefaultEndTime(endTime);
	}

	private NumberPicker initPicker(int id, int max) {
		NumberPicker picker = (NumberPicker) findViewById(id);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setWrapSelectorWheel(true);
		// Stops the wheel's text field from taking focus, so no keyboard opens and values change
		// only by scrolling.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Pads to two digits: 5 shows as 05.
				return String.format("%02d", value);
			}
		});
		return picker;
	}

	/**
	 * 滚轮停在给定的开始时间（只用时、分）
	 */
	public void setDefaultStartTime(Calendar calendar) {
		// Clones the argument so later changes to the caller's calendar don't move the stored
		// date.
		startTime = (Calendar) calendar.clone();
		startHour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		startMinute.setValue(calendar.get(Calendar.MINUTE));
	}

	public void setDefaultEndTime(Calendar calendar) {
		endTime = (Calendar) calendar.clone();
		endHour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		endMinute.setValue(calendar.get(Calendar.MINUTE));
	}

	/**
	 * 选中的开始时间：默认时间的日期，时、分取自滚轮，秒为0
	 */
	public Calendar getStartTime() {
		return chosen(startTime, startHour, startMinute);
	}

	public Calendar getEndTime() {
		return chosen(endTime, endHour, endMinute);
	}

	/**
	 * With wheels at 7 and 5 the result is 07:05:00.000 on the base calendar's day; the base
	 * itself is left unchanged.
	 */
	private static Calendar chosen(Calendar base, NumberPicker hour, NumberPicker minute) {
		Calendar calendar = (Calendar) base.clone();
		calendar.set(Calendar.HOUR_OF_DAY, hour.getValue());
		calendar.set(Calendar.MINUTE, minute.getValue());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public View getOKButton() {
		return okButton;
	}

	public View getCancelButton() {
		return cancelButton;
	}
}
