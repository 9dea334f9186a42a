/*
 * Checks SmileyParser: known bracketed codes get an ImageSpan laid over them while the text itself
 * stays unchanged. Unknown codes are left plain, and null gives empty text.
 */
package com.jh.news.com.model;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jh.common.app.application.AppSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmileyParserTest {

	@Test
	public void codesBecomeImagesAndOtherTextStays() {
		// The parser needs the application context set on AppSystem before its first use.
		AppSystem.getInstance().setContext(RuntimeEnvironment.getApplication());
		Spanned text = (Spanned) SmileyParser.getInstance().replace("好[微笑]新闻[赞][未知]");
		assertEquals("好[微笑]新闻[赞][未知]", text.toString());
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		// Offsets count chars with the end exclusive: "[微笑]" runs 1 to 5 and "[赞]" 7 to 10, while
		// "[未知]" gets no span.
		assertEquals(1, text.getSpanStart(spans[0]));
		assertEquals(5, text.getSpanEnd(spans[0]));
		assertEquals(7, text.getSpanStart(spans[1]));
		assertEquals(10, text.getSpanEnd(spans[1]));
		assertEquals("", SmileyParser.getInstance().replace(null).toString());
	}
}
