/*
 * Builds NewsDialog inside a bare Robolectric activity with a message and custom button labels,
 * shows it, and reads the message and both labels back by view id. It then clicks each button to
 * see how having a listener changes whether the dialog closes. A second dialog, never shown,
 * checks the labels used when none are set.
 */
package com.jh.news.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsDialogTest {

	@Test
	public void showsMessageAndRunsItsButtons() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NewsDialog dialog = new NewsDialog(activity, "确定删除本条?", true);
		// A one-slot array lets the anonymous listener record its click, since it can only capture
		// final locals.
		final String[] clicked = new String[1];
		dialog.setLeftMsg("上传");
		dialog.setRightMsg("停止");
		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked[0] = "left";
			}
		});
		dialog.show();
		Button left = (Button) dialog.findViewById(R.id.news_dialog_left);
		Button right = (Button) dialog.findViewById(R.id.news_dialog_right);
		assertEquals("确定删除本条?", ((TextView) dialog.findViewById(R.id.news_dialog_message)).getText().toString());
		assertEquals("上传", left.getText().toString());
		assertEquals("停止", right.getText().toString());

		// A button with a listener runs it (the caller dismisses); one without only closes.
		left.performClick();
		assertEquals("left", clicked[0]);
		assertTrue(dialog.isShowing());
		right.performClick();
		assertFalse(dialog.isShowing());

		NewsDialog plain = new NewsDialog(activity, "提示", true);
		// The dialog named plain is never shown, so these lookups rely on the constructor having
		// already set its layout.
		assertEquals("确定", ((Button) plain.findViewById(R.id.news_dialog_left)).getText().toString());
		assertEquals("取消", ((Button) plain.findViewById(R.id.news_dialog_right)).getText().toString());
	}
}
