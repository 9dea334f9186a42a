/*
 * Checks that voice search started through SearchEditText puts the recognised text into the field
 * registered with the activity. The test gives the activity a plain EditText through setEditText
 * and starts the speech recognition intent. It then feeds replies back through the activity's
 * shadow as if the recogniser had answered.
 */
package com.jh.common.search.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import com.jh.common.search.view.SearchEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchEditTextActivityTest {

	/**
	 * Builds a recogniser reply with two results, so the check below also shows that only the
	 * first one is used.
	 */
	private static Intent spoken(String text) {
		ArrayList<String> results = new ArrayList<String>();
		results.add(text);
		results.add("备选");
		return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results);
	}

	@Test
	public void voiceResultGoesIntoTheRegisteredField() {
		SearchEditTextActivity activity = Robolectric.buildActivity(SearchEditTextActivity.class).setup().get();
		EditText edit = new EditText(activity);
		activity.setContentView(edit);
		activity.setEditText(edit);
		edit.setText("新闻");
		// The cursor sits at 2, the end of the two-character text, so the result is appended and
		// the cursor ends at 2 + 2 = 4.
		edit.setSelection(2);

		SearchEditText.getInstance(activity).startSoundSearch();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
		assertTrue("0-3 belong to the disclosure screen's camera and gallery", started.requestCode > 3);

		// The first (best) result is inserted at the cursor.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, spoken("天气"));
		assertEquals("新闻天气", edit.getText().toString());
		assertEquals(4, edit.getSelectionStart());

		// A cancelled recognition or another request code leaves the field alone.
		SearchEditText.getInstance(activity).startSoundSearch();
		started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("新闻天气", edit.getText().toString());
	}
}
