/*
 * Shows TimePickerDialog on a bare activity and checks that it reports the default start and end
 * times it was given. The test then sets its four NumberPickers and reads the chosen times back
 * through an OK listener it installs itself. Finally it checks that Cancel closes the dialog.
 */
package com.jh.common.wheel.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.jh.common.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimePickerDialogTest {

	private static Calendar time(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Year, month and day are set to 0 because only hour and minute are compared.
		c.set(0, 0, 0, hour, minute);
		return c;
	}

	private static String hhmm(Calendar c) {
		// 24-hour clock, zero-padded: 7 h 5 min gives "07:05".
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	@Test
	public void returnsTheChosenStartAndEnd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final TimePickerDialog dialog = new TimePickerDialog(activity, R.style.timepicker_dialog);
		dialog.setDefaultStartTime(time(9, 0));
		dialog.setDefaultEndTime(time(22, 0));
		dialog.show();
		assertEquals("09:00", hhmm(dialog.getStartTime()));
		assertEquals("22:00", hhmm(dialog.getEndTime()));

		((NumberPicker) dialog.findViewById(R.id.timepicker_start_hour)).setValue(7);
		((NumberPicker) dialog.findViewById(R.id.timepicker_start_minute)).setValue(5);
		((NumberPicker) dialog.findViewById(R.id.timepicker_end_hour)).setValue(23);
		((NumberPicker) dialog.findViewById(R.id.timepicker_end_minute)).setValue(30);
		final String[] chosen = new String[1];
		// The replacement listener reads the times before dismissing, so the values asserted are
		// those the dialog returns while still open.
		dialog.getOKButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chosen[0] = hhmm(dialog.getStartTime()) + "-" + hhmm(dialog.getEndTime());
				dialog.dismiss();
			}
		});
		dialog.getOKButton().performClick();
		assertEquals("07:05-23:30", chosen[0]);
		// OK closes the dialog only through the listener's own dismiss call.
		assertFalse(dialog.isShowing());

		// Cancel closes without a listener of its own.
		dialog.show();
		assertTrue(dialog.isShowing());
		dialog.getCancelButton().performClick();
		assertFalse(dialog.isShowing());
	}
}
