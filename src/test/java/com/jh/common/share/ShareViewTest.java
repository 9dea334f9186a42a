/*
 * Exercises ShareView against registered apps and the SDK classes whose static SENT and SHARED
 * lists are read to see what was passed to them. Each test registers targets with
 * ShareTestSupport.install and builds a share view. It then reads the grid's adapter, or taps
 * cells and inspects the SDK records or the intent that was started. Two tests first write a small
 * PNG at the FileCache image path for the article's image address. setUp points AppSystem at the
 * test application before building the activity.
 */
package com.jh.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.common.app.activity.R;
import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.FileCache;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareViewTest {

	private Activity activity;

	@Before
	public void setUp() {
		AppSystem.getInstance().setContext(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void theGridListsOnlyTheInstalledTargets() {
		ShareTestSupport.install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		// A second activity under the same package gives a second grid entry, 微信朋友圈 next to 微信好友.
		ShareTestSupport.install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		ShareTestSupport.install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		// Neither of these packages appears in the expected list, so apps without a known target
		// add no cell.
		ShareTestSupport.install("com.android.bluetooth", "com.android.bluetooth.opp.LauncherActivity");
		ShareTestSupport.install("org.example.notes", "org.example.notes.Share");
		ShareView view = ShareTestSupport.shareView(activity);
		assertTrue(view.checkSupportShare());
		ListAdapter adapter = ((GridView) view.findViewById(R.id.shareview_grade)).getAdapter();
		List<String> names = new ArrayList<String>();
		// The adapter items are ShareInfo objects; their names are collected in grid order, which
		// the expected string fixes as well.
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((ShareInfo) adapter.getItem(i)).getAppName());
		}
		// Yixin, Laiwang and Weibo are not installed; RenRen is listed by its keys in shareAppId.xml
		assertEquals("[微信好友, 微信朋友圈, 腾讯QQ, 人人网]", names.toString());
	}

	@Test
	public void weChatQqAndYixinSharesReachTheirSdksWithTheInput() throws Exception {
		ShareTestSupport.install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		ShareTestSupport.install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		ShareTestSupport.install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		ShareTestSupport.install("im.yixin", "im.yixin.activity.share.ShareToSnsActivity");
		// the article's image is in the image cache
		String image = new FileCache().getLocalFileAbsoluteName("http://127.0.0.1:8093/files/red.png",
				FileCache.FileEnum.IMAGE);
		new File(image).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(image);
		// A 4 by 4 ARGB_8888 bitmap compressed to PNG at quality 100 is enough for the thumbnail
		// bytes checked below to decode.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShareView view = ShareTestSupport.shareView(activity);

		ShareTestSupport.tap(view, "微信好友");
		ShareTestSupport.tap(view, "微信朋友圈");
		// Each tap sends one request, so two are recorded, in tap order.
		assertEquals(2, WXAPIFactory.SENT.size());
		for (int scene = 0; scene < 2; scene++) {
			SendMessageToWX.Req req = WXAPIFactory.SENT.get(scene);
			// The loop index doubles as the expected scene: the friends target sends scene 0 and
			// the timeline target scene 1.
			assertEquals(scene, req.scene);
			assertEquals("标题", req.message.title);
			assertEquals("正文", req.message.description);
			assertEquals("http://127.0.0.1:8093/news/1", req.message.mediaObject.webpageUrl);
			// thumbData must decode as an image, not merely be present.
			assertNotNull(BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length));
		}

		ShareTestSupport.tap(view, "腾讯QQ");
		Bundle qq = Tencent.SHARED.get(0);
		assertEquals("标题", qq.getString("title"));
		assertEquals("正文", qq.getString("summary"));
		assertEquals("http://127.0.0.1:8093/news/1", qq.getString("targetUrl"));
		// The QQ share passes the remote image address, not the cached file.
		assertEquals("http://127.0.0.1:8093/files/red.png", qq.getString("imageUrl"));

		ShareTestSupport.tap(view, "易信好友");
		SendMessageToYX.Req yx = YXAPIFactory.SENT.get(0);
		// The 易信好友 target uses scene 0.
		assertEquals(0, yx.scene);
		assertEquals("标题", yx.message.title);
		assertEquals("正文", yx.message.description);
		assertEquals("http://127.0.0.1:8093/news/1", yx.message.messageData.webPageUrl);
		assertNotNull(yx.message.thumbData);
	}

	@Test
	public void renRenOpensTheEditorWhichKeeps100CharactersAndSendsTheEditedShare() throws Exception {
		ShareTestSupport.install("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
		String image = new FileCache().getLocalFileAbsoluteName("http://127.0.0.1:8093/files/red.png",
				FileCache.FileEnum.IMAGE);
		new File(image).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		StringBuilder longText = new StringBuilder();
		// 130 characters, 30 more than the editor keeps.
		for (int i = 0; i < 130; i++) {
			longText.append('字');
		}
		ShareView view = new ShareView(activity);
		view.setShareContent("http://127.0.0.1:8093/news/1", "标题", longText.toString(),
				"http://127.0.0.1:8093/files/red.png", null, "新闻");
		ShareTestSupport.tap(view, "人人网");
		// The 人人网 tap starts an editor; its intent is read back and used to build
		// ShareEditActivity.
		Intent edit = TestSupport.startedBy(activity);
		ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, edit).setup().get();
		EditText text = (EditText) editor.findViewById(R.id.share_content_et);
		// The body is cut to 100 characters, and the counter shows 100 used of a 100 limit.
		assertEquals(100, text.length());
		assertEquals("100/100", ((TextView) editor.findViewById(R.id.share_content_limit)).getText().toString());
		assertEquals(editor.getString(R.string.share_getoldpic),
				((TextView) editor.findViewById(R.id.share_get_oldpic)).getText().toString());
		editor.findViewById(R.id.share_img_add).performClick();
		// Adding the picture makes its delete control visible.
		assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.share_image_delete).getVisibility());
		text.setText("改过的分享");
		editor.findViewById(R.id.share_send_btn).performClick();
		Intent sent = TestSupport.startedBy(editor);
		assertEquals("com.renren.mobile.android", sent.getPackage());
		// The edited text replaces the body; the link and " (来自@新闻)" are appended as in the
		// fallback share.
		assertEquals("改过的分享http://127.0.0.1:8093/news/1 (来自@新闻)", sent.getStringExtra(Intent.EXTRA_TEXT));
		// The attached stream is the cached image file as a file URI.
		assertEquals("file://" + image, String.valueOf(sent.getParcelableExtra(Intent.EXTRA_STREAM)));
		assertTrue(editor.isFinishing());
		// a file picker that answers OK without a file leaves the image
		editor.findViewById(R.id.share_img_add_file).performClick();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, null);
		assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.share_image_delete).getVisibility());
	}

	@Test
	public void aWeiboShareWhoseTitleAloneIsPast140CharactersGoesOutWithoutTheMessage() throws Exception {
		ShareTestSupport.install("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
		StringBuilder title = new StringBuilder();
		// 150 characters, past 140 on its own.
		for (int i = 0; i < 150; i++) {
			title.append('题');
		}
		ShareView view = new ShareView(activity);
		view.setShareContent("http://127.0.0.1:8593/news/1", title.toString(), "正文", null, "说两句", "新闻");
		ShareTestSupport.tap(view, "新浪微博");
		Intent sent = TestSupport.startedBy(activity);
		assertEquals("com.sina.weibo", sent.getPackage());
		// The message 说两句 is left out, so the text is tag, bracketed title and link only.
		assertEquals("#新闻#【" + title + "】http://127.0.0.1:8593/news/1", sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
