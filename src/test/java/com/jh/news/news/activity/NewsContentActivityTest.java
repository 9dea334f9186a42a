/*
 * Robolectric tests of the article screen NewsContentActivity. They cover paging through a list of
 * articles, opening one article by id or from default lists, handling an article deleted on the
 * server, font size and reading aloud, the page script's image and author callbacks, praise and
 * favourites with login, comments and replies, row recycling in the comment list, sharing,
 * reporting, ads, and the voice-pack download. setUp builds a three-item list from the stub
 * server's articles. open(index) builds the screen from that list and completes text-to-speech
 * initialisation while holding the store lock. page, web and html reach into the pager's pages,
 * and script finishes a page load to obtain the bridge object the page calls.
 */
package com.jh.news.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.LoginActivity;
import com.jh.common.share.ShareTestSupport;
import com.jh.common.share.ShareView;
import com.jh.news.R;
import com.jh.news.news.model.DefaultNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.view.ChildViewPager;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.stubs.server.AdEndpoints;
import com.jh.stubs.server.NewsEndpoints;
import com.jh.stubs.server.Store;
import com.tencent.tauth.Tencent;

import org.jsoup.Jsoup;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The article screen (issue 14). */
@RunWith(RobolectricTestRunner.class)
public class NewsContentActivityTest {

	/**
	 * Each entry carries only an id and a title. The screen fills in the rest, such as the status,
	 * as it loads each article.
	 */
	private ArrayList<ReturnNewsDTO> news;
	private NewsContentActivity activity;
	/**
	 * Kept so that tests can run the lifecycle through pause, stop and destroy and check that
	 * reading aloud stops.
	 */
	private ActivityController<NewsContentActivity> controller;

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.session();
		news = new ArrayList<ReturnNewsDTO>();
		synchronized (TestSupport.store()) {
			// Takes the first three articles in the server map's iteration order.
			for (NewsEndpoints.Article a : NewsEndpoints.state().articles.values()) {
				if (news.size() == 3) {
					break;
				}
				ReturnNewsDTO d = new ReturnNewsDTO();
				d.setNewsId(a.id);
				d.setTitle(a.title);
				news.add(d);
			}
		}
	}

	/** Opens the list's article at index as the home list does; the device's speech engine is ready. */
	private NewsContentActivity open(int index) throws Exception {
		controller = Robolectric.buildActivity(NewsContentActivity.class,
				NewsContentActivity.getIntent(RuntimeEnvironment.getApplication(), news.get(index), "要闻", news, index));
		// Registering Chinese as available lets the speech engine accept it. The voice-pack test
		// leaves this out.
		ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
		// the engine is ready before the article arrives: the server waits for it
		synchronized (TestSupport.store()) {
			activity = controller.setup().get();
			TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
			// The success callback is delivered by hand to the listener the activity registered
			// with the engine.
			shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
		return activity;
	}

	private View page(int index) {
		ChildViewPager pager = (ChildViewPager) activity.findViewById(R.id.newsContentViewPager);
		// Gets the page view for the index from the pager's adapter. Casting to View assumes the
		// adapter returns views.
		return (View) pager.getAdapter().instantiateItem(pager, index);
	}

	private WebView web(int index) {
		return (WebView) page(index).findViewById(R.id.activity_news_content_webview);
	}

	private String html(int index) {
		// The HTML the screen last rendered into that page's web view.
		return shadowOf(web(index)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void theArticleIsShownSwipingShowsTheNextAndADeletedOneLeavesTheList() throws Exception {
		open(1);
		TestSupport.settle();
		assertTrue(html(1).contains(news.get(1).getTitle()));
		// The base URL is the server address with one trailing slash removed by the regex.
		assertEquals(TestSupport.SERVER.replaceAll("/$", ""), shadowOf(web(1)).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(4, news.get(1).getStatus());
		((ChildViewPager) activity.findViewById(R.id.newsContentViewPager)).setCurrentItem(2);
		TestSupport.settle();
		assertTrue(html(2).contains(news.get(2).getTitle()));
		assertEquals(4, news.get(2).getStatus());

		// by news id: that one article
		String title = news.get(0).getTitle();
		activity = Robolectric.buildActivity(NewsContentActivity.class,
				NewsContentActivity.getIntent(RuntimeEnvironment.getApplication(), news.get(0).getNewsId())).setup().get();
		TestSupport.settle();
		assertEquals(1, ((ChildViewPager) activity.findViewById(R.id.newsContentViewPager)).getAdapter().getCount());
		assertTrue(html(0).contains(title));

		// deleted on the server
		JsonObject n = new JsonObject();
		n.addProperty("Title", "将被删除的新闻");
		// The article is saved, then saved again under its returned id with Deleted set, so it
		// exists on the server but reads as deleted.
		final String id = NewsEndpoints.saveNews(n);
		ReturnNewsDTO d = new ReturnNewsDTO();
		d.setNewsId(id);
		// It is inserted at index 0 so that open(0) shows it.
		news.add(0, d);
		n.addProperty("NewsId", id);
		n.addProperty("Deleted", true);
		NewsEndpoints.saveNews(n);
		open(0);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_dialog_message);
		assertEquals(activity.getString(R.string.news_has_deleted), message.getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The screen finishes with RESULT_OK and deletedState 1, and the deleted item is no longer
		// in the list.
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("deletedState", 0));
		assertFalse(news.contains(d));
	}

	@Test
	public void openedWithOneArticleOrWithAListOfDefaultArticlesItShowsThose() throws Exception {
		open(0);
		TestSupport.settle();
		NewsContentActivity.startActivityWithName(activity, news.get(2), "要闻");
		activity = Robolectric.buildActivity(NewsContentActivity.class, TestSupport.startedBy(activity)).setup().get();
		TestSupport.settle();
		assertEquals(1, ((ChildViewPager) activity.findViewById(R.id.newsContentViewPager)).getAdapter().getCount());
		assertTrue(html(0).contains(news.get(2).getTitle()));

		ArrayList<DefaultNewsDTO> defaults = new ArrayList<DefaultNewsDTO>();
		// The loop counts down, so defaults[0] is news 1 and defaults[1] is news 0. Page 0 must
		// therefore show news 1's title.
		for (int i = 1; i >= 0; i--) {
			DefaultNewsDTO d = new DefaultNewsDTO();
			d.setNewsId(news.get(i).getNewsId());
			d.setTitle(news.get(i).getTitle());
			defaults.add(d);
		}
		NewsContentActivity.startActivityWithNames(activity, defaults.get(0), "要闻", defaults, 0);
		activity = Robolectric.buildActivity(NewsContentActivity.class, TestSupport.startedBy(activity)).setup().get();
		TestSupport.settle();
		assertEquals(2, ((ChildViewPager) activity.findViewById(R.id.newsContentViewPager)).getAdapter().getCount());
		assertTrue(html(0).contains(news.get(1).getTitle()));
	}

	@Test
	public void theFontSizeIsRememberedAndAutoSpeechReadsTheArticleUntilLeaving() throws Exception {
		// The auto-speech setting must be on before opening, since reading starts once the article
		// loads.
		UserSettingHelper.setAutoSpeech(RuntimeEnvironment.getApplication(), true);
		open(0);
		TestSupport.settle();
		TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Reading begins with the first line of the article's text.
		String text = NewsEndpoints.state().articles.get(news.get(0).getNewsId()).text.split("\n")[0];
		assertTrue(shadowOf(speech).getLastSpokenText().startsWith(text));
		activity.findViewById(R.id.activity_news_content_menu_setting).performClick();
		// The settings menu opens a popup window, and its content holds the size buttons.
		View sizes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		sizes.findViewById(R.id.activity_news_content_menu_setting_size_small).performClick();
		assertEquals(WebSettings.TextSize.SMALLER, web(0).getSettings().getTextSize());
		sizes.findViewById(R.id.activity_news_content_menu_setting_size_big).performClick();
		assertEquals(WebSettings.TextSize.LARGER, web(0).getSettings().getTextSize());
		// swiping stops the reading
		((ChildViewPager) activity.findViewById(R.id.newsContentViewPager)).setCurrentItem(1);
		assertTrue(shadowOf(speech).isStopped());
		TestSupport.settle();
		controller.pause().stop().destroy();

		open(1);
		TestSupport.settle();
		// The larger size chosen earlier survives destroying the screen and applies on the next
		// open.
		assertEquals(WebSettings.TextSize.LARGER, web(1).getSettings().getTextSize());
		speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertNotNull(shadowOf(speech).getLastSpokenText());
		// back leaves the page, and the reading stops
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(speech).isStopped());
	}

	/** The page's script, run by the browser once the page has loaded: it hands over the images and the author. */
	private NewsContentActivity.JavascriptInterface script(int index) {
		WebView web = web(index);
		// No real browser runs, so onPageFinished is called by hand. The bridge object is then
		// taken under the name the page script uses.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		return (NewsContentActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistener");
	}

	@Test
	public void tappingAnImageOpensTheViewerOnItWithAllTheArticlesImages() throws Exception {
		open(0);
		TestSupport.settle();
		NewsContentActivity.JavascriptInterface script = script(0);
		// The first img src in the rendered HTML is the article's own image.
		String image = Jsoup.parse(html(0)).select("img").attr("src");
		script.collImageSrc(image, "");
		// The source tagged Video is collected but left out of the viewer's paths. The expected
		// list holds only the two plain images, in collection order.
		script.collImageSrc(TestSupport.SERVER + "files/clip.png", "Video");
		script.collImageSrc(TestSupport.SERVER + "files/blue.png", "");
		script.openImage(TestSupport.SERVER + "files/blue.png", "");
		Intent viewer = TestSupport.startedBy(activity);
		assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("[" + image + ", " + TestSupport.SERVER + "files/blue.png]", viewer.getStringArrayListExtra("paths").toString());
		Activity shown = Robolectric.buildActivity(ImageShowActivity.class, viewer).setup().get();
		// The tapped image is the second of two, so both title labels read 2.
		assertEquals("2", ((TextView) shown.findViewById(R.id.iv_news_showphoto_title_tv1)).getText().toString());
		assertEquals("2", ((TextView) shown.findViewById(R.id.iv_news_showphoto_title_tv3)).getText().toString());
	}

	@Test
	public void praiseAndFavouriteAreKeptOnTheServerAndAFavouriteNeedsALoginFirst() throws Exception {
		final String id = news.get(0).getNewsId();
		open(0);
		TestSupport.settle();
		activity.findViewById(R.id.activity_news_content_save).performClick();
		// Saving while logged out starts the login screen for a result instead of saving.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		final Store.Account me = TestSupport.appLogin("13800000141");
		// The login result is delivered with code 2000 after the account is logged in, which lets
		// the next save go through.
		shadowOf(activity).receiveResult(login.intent, 2000, new Intent());
		TestSupport.settle();
		activity.findViewById(R.id.activity_news_content_save).performClick();
		activity.findViewById(R.id.activity_news_content_good).performClick();
		TestSupport.settle();
		synchronized (TestSupport.store()) {
			assertTrue(NewsEndpoints.state().favourites.get(me.id).containsKey(id));
			assertTrue(NewsEndpoints.state().praises.get(id).contains(me.id));
		}
		// Finishing and reopening checks that both states come back from the server rather than
		// from the old screen.
		activity.finish();

		open(0);
		TestSupport.settle();
		assertTrue(activity.findViewById(R.id.activity_news_content_save).isSelected());
		assertTrue(activity.findViewById(R.id.activity_news_content_good).isSelected());
		activity.findViewById(R.id.activity_news_content_save).performClick();
		activity.findViewById(R.id.activity_news_content_good).performClick();
		TestSupport.settle();
		assertFalse(activity.findViewById(R.id.activity_news_content_save).isSelected());
		assertFalse(activity.findViewById(R.id.activity_news_content_good).isSelected());
		synchronized (TestSupport.store()) {
			assertFalse(NewsEndpoints.state().favourites.get(me.id).containsKey(id));
			assertFalse(NewsEndpoints.state().praises.get(id).contains(me.id));
		}
	}

	/** Writes text in the comment screen it starts, sends it and hands its result back. */
	private static NewsCommentActivity write(Activity from, String text) throws Exception {
		// Takes the next activity that from started for a result, which must be the comment
		// editor.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		final NewsCommentActivity editor = Robolectric.buildActivity(NewsCommentActivity.class, started.intent).setup().get();
		((EditText) editor.findViewById(R.id.news_comment_content)).setText(text);
		editor.findViewById(R.id.news_comment_send).performClick();
		// Blank text skips the wait because the editor rejects it and stays open, as the caller
		// asserts. Otherwise the editor's result is relayed back to from.
		if (!text.trim().isEmpty()) {
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return editor.isFinishing();
				}
			});
			shadowOf(from).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
			TestSupport.settle();
		}
		return editor;
	}

	@Test
	public void aCommentIsStoredAndShownFirstAndAReplyFromTheListIsStoredAsItsReply() throws Exception {
		TestSupport.appLogin("13800000142");
		String id = news.get(0).getNewsId();
		open(0);
		TestSupport.settle();
		activity.findViewById(R.id.activity_news_content_menu_comment).performClick();
		NewsCommentActivity empty = write(activity, " ");
		assertEquals(empty.getString(R.string.article_comment_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());

		activity.findViewById(R.id.activity_news_content_menu_comment).performClick();
		write(activity, "说得好");
		int count;
		NewsEndpoints.Comment mine;
		// The newest stored comment must be the one just sent. The count covers every server
		// comment on this article and feeds the expected count label.
		synchronized (TestSupport.store()) {
			List<NewsEndpoints.Comment> all = NewsEndpoints.state().comments;
			mine = all.get(all.size() - 1);
			count = 0;
			for (NewsEndpoints.Comment c : all) {
				count += c.newsId.equals(id) ? 1 : 0;
			}
		}
		assertEquals("说得好", mine.content);
		assertEquals(id, mine.newsId);
		assertEquals("说得好", ((TextView) page(0).findViewById(R.id.activity_news_content_comment_content)).getText().toString());
		assertEquals("共" + count + "条评论", ((TextView) page(0).findViewById(R.id.activity_news_content_item_number)).getText().toString());

		page(0).findViewById(R.id.lookallcomment).performClick();
		NewsCommentListActivity list = Robolectric.buildActivity(NewsCommentListActivity.class, TestSupport.startedBy(activity))
				.setup().get();
		TestSupport.settle();
		ListView rows = (ListView) list.findViewById(R.id.news_comment_list_listview);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("说得好", ((TextView) first.findViewById(R.id.news_comment_list_content)).getText().toString());
		// The reply button on the first row starts the editor for a reply to that comment.
		first.findViewById(R.id.news_comment_bt_toother).performClick();
		write(list, "同意");
		synchronized (TestSupport.store()) {
			List<NewsEndpoints.Comment> all = NewsEndpoints.state().comments;
			assertEquals("同意", all.get(all.size() - 1).content);
			// The reply is stored with the replied-to comment's id as its rootId.
			assertEquals(mine.id, all.get(all.size() - 1).rootId);
		}
		// The reply shows in row 1, straight under its root.
		assertEquals("同意", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.news_comment_list_content))
				.getText().toString());
	}

	@Test
	public void theCommentListIndentsOnlyRepliesAndKeepsOnlyTheVoiceButtonsOfItsRows() throws Exception {
		synchronized (TestSupport.store()) {
			// 14 comments a second apart, the newest with a reply
			for (int i = 0; i < 15; i++) {
				NewsEndpoints.Comment cm = new NewsEndpoints.Comment();
				cm.id = "listed-comment-" + i;
				cm.newsId = news.get(2).getNewsId();
				// Comment 14 replies to comment 13. Times run from 20 down to 6 seconds ago.
				cm.rootId = i == 14 ? "listed-comment-13" : null;
				cm.userId = "";
				cm.content = "评论" + i;
				cm.location = "";
				cm.time = System.currentTimeMillis() - (20 - i) * 1000;
				NewsEndpoints.state().comments.add(cm);
			}
		}
		NewsCommentListActivity list = Robolectric.buildActivity(NewsCommentListActivity.class,
				new Intent().putExtra(NewsCommentListActivity.NEWS, news.get(2))).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.news_comment_list_listview);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All 15 rows arrive because replies are flattened into the list rather than
				// grouped.
				return rows.getAdapter().getCount() == 15;
			}
		});
		// Comment 13 is the newest root and comes first, followed by its reply 14 (indented) and
		// then 12. Indentation is detected as a left padding above zero.
		String[] contents = { "评论13", "评论14", "评论12" };
		int[] indents = { 0, 1, 0 };
		for (int i = 0; i < 3; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(contents[i], ((TextView) row.findViewById(R.id.news_comment_list_content)).getText().toString());
			assertEquals(indents[i] == 1, row.findViewById(R.id.news_comment_ll_or_toother).getPaddingLeft() > 0);
		}

		// scrolling down and up again and again
		for (int i = 0; i < 5; i++) {
			rows.setSelection(14);
			TestSupport.settle();
			rows.setSelection(0);
			TestSupport.settle();
		}
		// The adapter's private buttonList is read by reflection, so renaming that field breaks
		// this test. At most three buttons per visible child may be held.
		java.lang.reflect.Field buttons = rows.getAdapter().getClass().getDeclaredField("buttonList");
		buttons.setAccessible(true);
		int held = ((List<?>) buttons.get(rows.getAdapter())).size();
		assertTrue(held + " voice buttons held for " + rows.getChildCount() + " rows", held <= 3 * rows.getChildCount());
	}

	@Test
	public void shareReportTheAuthorsPageAndTheArticleAds() throws Exception {
		// Installs a target whose package and activity the share view recognises, so its label can
		// be tapped.
		ShareTestSupport.install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		TestSupport.appLogin("13800000143");
		// The ad reports already recorded are noted first, because the server state is shared by
		// the whole class.
		int reports = AdEndpoints.REPORTS.size();
		open(0);
		TestSupport.settle();
		activity.findViewById(R.id.activity_news_content_menu_publish).performClick();
		TestSupport.settle();
		ShareView share = (ShareView) activity.findViewById(R.id.news_content_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		ShareTestSupport.tap(share, "腾讯QQ");
		Bundle qq = Tencent.SHARED.get(Tencent.SHARED.size() - 1);
		assertEquals(news.get(0).getTitle(), qq.getString("title"));
		// The shared link is the server's view page for this article's id.
		assertEquals(TestSupport.SERVER + "view/Index?id=" + news.get(0).getNewsId(), qq.getString("targetUrl"));

		page(0).findViewById(R.id.report).performClick();
		Intent report = TestSupport.startedBy(activity);
		assertEquals(NewsReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(news.get(0).getNewsId(), report.getStringExtra("NewsID"));

		JsonObject author;
		synchronized (TestSupport.store()) {
			author = NewsEndpoints.state().articles.get(news.get(0).getNewsId()).author;
		}
		// The author's UserId and OrgId come from the server's article data and are passed to the
		// bridge as the page script would. This starts the author screen.
		script(0).getWriterInfo(author.get("UserId").getAsString(), author.get("OrgId").getAsString());
		Activity writer = Robolectric.buildActivity(NewsWriterActivity.class, TestSupport.startedBy(activity)).setup().get();
		String url = shadowOf((WebView) writer.findViewById(R.id.news_writer_webview)).getLastLoadedUrl();
		// The URL the author screen loaded is fetched from the stub server, and its page must
		// contain the author name and the article title.
		String page = new String(TestSupport.get(url), "UTF-8");
		assertTrue(page.contains(author.get("UserName").getAsString()));
		assertTrue(page.contains(news.get(0).getTitle()));

		// the reader scrolls down to the ads under the article: they show, and their browse is reported with the author
		TestSupport.settle();
		// Dispatching a pre-draw on the ads view stands in for the reader scrolling it into view.
		page(0).findViewById(R.id.adsview).getViewTreeObserver().dispatchOnPreDraw();
		TestSupport.settle();
		assertEquals(View.VISIBLE, page(0).findViewById(R.id.adsview).getVisibility());
		// The browse adds two reports, and the first carries the author's id.
		assertEquals(reports + 2, AdEndpoints.REPORTS.size());
		assertEquals(author.get("UserId").getAsString(), AdEndpoints.REPORTS.get(reports).get("AuthorId").getAsString());
	}

	@Test
	public void readingAloudWithoutAChineseVoiceDownloadsTheVoicePackAndHandsItToTheInstaller() throws Exception {
		UserSettingHelper.setAutoSpeech(RuntimeEnvironment.getApplication(), true);
		// Chinese is not registered as available here, so the screen downloads the voice packs
		// instead of reading.
		controller = Robolectric.buildActivity(NewsContentActivity.class,
				NewsContentActivity.getIntent(RuntimeEnvironment.getApplication(), news.get(0), "要闻", news, 0));
		synchronized (TestSupport.store()) {
			activity = controller.setup().get();
			shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
		List<String> packs = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			// Each of the two installer intents is an ACTION_VIEW of an Android package, and its
			// file's content names its pack.
			Intent install = TestSupport.startedBy(activity);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			packs.add(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
		}
		assertTrue(packs.toString(), packs.contains("voice pack 1\n") && packs.contains("voice pack 2\n"));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download dialog ends at 100 and is dismissed.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}
}
