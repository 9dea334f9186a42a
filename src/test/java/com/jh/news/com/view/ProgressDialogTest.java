/*
 * Shows ProgressDialog on a bare activity: the default loading message, setMessage changing the
 * shown text while open, and dismiss closing it. It then builds a notice with its own text, hides
 * the spinner with setProgressBarVisible, and checks that back pressing leaves it open.
 */
package com.jh.news.com.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jh.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProgressDialogTest {

	@Test
	public void showsItsMessageUntilDismissed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog loading = new ProgressDialog(activity, true);
		loading.show();
		assertTrue(loading.isShowing());
		// The same TextView is read again after setMessage, so the update is made in place.
		TextView message = (TextView) loading.findViewById(R.id.progress_dialog_message);
		assertEquals("正在加载...", message.getText().toString());
		loading.setMessage("正在删除");
		assertEquals("正在删除", message.getText().toString());
		loading.dismiss();
		assertFalse(loading.isShowing());

		// A text-only notice: no spinner, and back does not close it.
		ProgressDialog notice = new ProgressDialog(activity, "新闻已删除", false);
		notice.setProgressBarVisible(View.GONE);
		notice.show();
		assertEquals("新闻已删除", ((TextView) notice.findViewById(R.id.progress_dialog_message)).getText().toString());
		// GONE passed to setProgressBarVisible reaches the bar view as its visibility.
		assertEquals(View.GONE, notice.findViewById(R.id.progress_dialog_bar).getVisibility());
		notice.onBackPressed();
		assertTrue(notice.isShowing());
	}
}
