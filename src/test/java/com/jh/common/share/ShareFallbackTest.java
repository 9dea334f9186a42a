/*
 * Shows that every target in the share grid falls back to a plain ACTION_SEND intent once the app
 * ids are replaced. The intent is aimed at the target's package, with the title as subject and a
 * text built from the content. setUp points AppSystem at the test application and rewrites its
 * configuration map before the activity and share view are built. assertSent reads the intent a
 * tap started through TestSupport.startedBy.
 */
package com.jh.common.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jh.TestSupport;
import com.jh.common.app.application.AppSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareFallbackTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		AppSystem.getInstance().setContext(RuntimeEnvironment.getApplication());
		// the host's part: a build whose shareAppId.xml has no app ids
		Field values = AppSystem.class.getDeclaredField("values");
		values.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, String> read = (Map<String, String>) values.get(AppSystem.getInstance());
		for (String key : new String[] { "qqAppId", "wxAppId", "yxAppId" }) {
			read.put("shareAppId.xml/" + key, "");
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void assertSent(String packageName, String text) throws Exception {
		Intent sent = TestSupport.startedBy(activity);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(packageName, sent.getPackage());
		assertEquals("标题", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutAppIdsAndForOtherAppsTheShareGoesOutAsTheSystemSendIntent() throws Exception {
		ShareTestSupport.install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		ShareTestSupport.install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		ShareTestSupport.install("im.yixin", "im.yixin.activity.share.ShareToSnsActivity");
		ShareTestSupport.install("com.alibaba.android.babylon", "com.alibaba.android.babylon.Share");
		ShareTestSupport.install("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
		ShareView view = ShareTestSupport.shareView(activity);

		ShareTestSupport.tap(view, "微信");
		// One layout puts the tag and the bracketed title before the body and link: "#" + "新闻" +
		// "#【" + "标题" + "】" + body + link. Every other target appends the link and then " (来自@新闻)"
		// after the body.
		assertSent("com.tencent.mm", "#新闻#【标题】正文http://127.0.0.1:8093/news/1");
		ShareTestSupport.tap(view, "腾讯QQ");
		assertSent("com.tencent.mobileqq", "正文http://127.0.0.1:8093/news/1 (来自@新闻)");
		ShareTestSupport.tap(view, "易信");
		assertSent("im.yixin", "正文http://127.0.0.1:8093/news/1 (来自@新闻)");
		ShareTestSupport.tap(view, "来往");
		assertSent("com.alibaba.android.babylon", "正文http://127.0.0.1:8093/news/1 (来自@新闻)");
		ShareTestSupport.tap(view, "信息");
		assertSent("com.android.mms", "正文http://127.0.0.1:8093/news/1 (来自@新闻)");
	}
}
