/*
 * Tests the disclosure screen end to end against the test server. It covers the history with its
 * hint row and paged older replies, text posts, photo and video uploads with a resend after
 * failure, a location post, and deleting one or all posts. setUp opens a session, logs in a fresh
 * account and turns Wi-Fi on. After every action that talks to the server the tests call settle,
 * which first runs any started UploadAndroidService intents and then lets TestSupport drain the
 * worker tasks. Screen state is read from the adapter's rows, with row 0 the hint, and server
 * state from the revelations kept for the account.
 */
package com.jh.news.disclose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.location.LocationService;
import com.jh.common.upload.UploadAndroidService;
import com.jh.news.R;
import com.jh.news.disclose.adapter.DisclosedNewsAdapter;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.stubs.server.NewsEndpoints;
import com.jh.stubs.server.RevelationEndpoints;
import com.jh.stubs.server.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The disclosure screen (issue 15). */
@RunWith(RobolectricTestRunner.class)
public class NewsDisclosedActivityTest {

	/**
	 * The logged-in account; its id is the key onServer looks the posts up by.
	 */
	private Store.Account me;
	/**
	 * Kept so a test can take the screen through pause, stop and destroy before opening a new one.
	 */
	private ActivityController<NewsDisclosedActivity> controller;
	private NewsDisclosedActivity activity;

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.session();
		// nanoTime % 900000 + 100000 makes a six-digit suffix, e.g. a remainder of 42 gives
		// 13800100042. Each test therefore gets its own account and sees no posts from another.
		me = TestSupport.appLogin("13800" + (System.nanoTime() % 900000 + 100000));
		wifi(true);
	}

	/** The host's part: the device's network. */
	private static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// on installs a connected Wi-Fi NetworkInfo; off clears the active network so the screen
		// sees no connection.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Lets the worker tasks finish and their results reach the main looper; the host runs the started services. */
	private static void settle() throws Exception {
		Intent service;
		// Every started service intent is taken off the queue, but only UploadAndroidService ones
		// are run. Starting them before TestSupport.settle lets their upload work finish in the
		// same round.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service.getComponent().getClassName().equals(UploadAndroidService.class.getName())) {
				Robolectric.buildService(UploadAndroidService.class, service).create().startCommand(0, 1);
			}
		}
		TestSupport.settle();
	}

	private NewsDisclosedActivity open() throws Exception {
		// setup takes the activity through create, start and resume; settle then lets its first
		// load of the history arrive.
		controller = Robolectric.buildActivity(NewsDisclosedActivity.class).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.disclosed_listview);
	}

	private List<DisclosedInfoDTO> rows() {
		// The adapter's own list, so it reflects every row the screen has added or updated.
		return ((DisclosedNewsAdapter) list().getAdapter()).getInfos();
	}

	private List<JsonObject> onServer() throws Exception {
		synchronized (TestSupport.store()) {
			// Read under the store's lock so the list is not caught mid-change; the posts are kept
			// per account id.
			return NewsEndpoints.state().revelations.get(me.id);
		}
	}

	private void send(String text) {
		((EditText) activity.findViewById(R.id.activity_news_disclose_edittext)).setText(text);
		// Clicking the send area posts whatever the edit text holds.
		activity.findViewById(R.id.include_nav_comment_send_rl).performClick();
	}

	private DisclosedInfoDTO last() {
		return rows().get(rows().size() - 1);
	}

	@Test
	public void theHintAndTheHistoryShowNewestLastAndPullingDownLoadsOlderOnes() throws Exception {
		// Twenty-five replies, from 回复1 (oldest) to 回复25 (newest).
		for (int i = 1; i <= 25; i++) {
			RevelationEndpoints.newsroomReply(me, "回复" + i);
		}
		open();
		// Row 0 is the hint: it has no date and its text is the seed's RevelationHint.
		assertNull(rows().get(0).getCreateDate());
		assertEquals(TestSupport.store().seed().getAsJsonObject("News").get("RevelationHint").getAsString(),
				rows().get(0).getContent());
		// 21 rows are the hint plus the newest twenty, 回复6 to 回复25.
		assertEquals(21, rows().size());
		assertEquals("回复6", rows().get(1).getContent());
		assertEquals("回复25", last().getContent());
		((PullToRefreshView) activity.findViewById(R.id.main_pull_refresh_view)).headerRefreshing();
		settle();
		// Pulling down brings in the other five: 26 rows, with 回复1 right after the hint and 回复6
		// now at row 6.
		assertEquals(26, rows().size());
		assertEquals("回复1", rows().get(1).getContent());
		assertEquals("回复6", rows().get(6).getContent());
	}

	@Test
	public void aTextShowsAsSendingThenSentWithTheServersTimeAndAnEmptyOneIsNotSent() throws Exception {
		open();
		send("   ");
		// Whitespace alone counts as empty: a toast appears and the hint stays the only row.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows().size());

		synchronized (TestSupport.store()) {
			send("桥上有积水");
			// The check runs inside the store's lock and before settle, so the new row is seen at
			// the end, still UPLOADING with its text.
			assertEquals(DisclosedInfoDTO.UPLOADING, last().getSendSuccessful());
			assertEquals("桥上有积水", last().getContent());
		}
		settle();
		JsonObject stored = onServer().get(0);
		assertEquals("桥上有积水", stored.get("Content").getAsString());
		assertEquals(DisclosedInfoDTO.SUCCESSFUL, rows().get(1).getSendSuccessful());
		assertEquals(stored.get("Id").getAsString(), rows().get(1).getDisclosedId());
		// The row takes the server's Id and creation time in place of what it held while sending.
		assertEquals(RevelationEndpoints.time(stored), rows().get(1).getCreateDate().getTime());
	}

	/** Opens the "more" popup, which drops down once the keyboard is away. */
	private void more() {
		// Idling 200 ms of main-looper time lets the delayed drop of the popup run.
		activity.findViewById(R.id.more_content_type).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
	}

	/** Taps a choice of the "more" popup, then a button of the dialog it opens; returns the screen's request. */
	private Intent choose(int popupItem, int dialogButton) {
		more();
		// The popup item opens a dialog whose button starts the picker or camera for a result; the
		// caller answers that request with receiveResult.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(popupItem)
				.performClick();
		ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private static File file(String name, int size) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		// A positive size writes that many bytes of 7, e.g. 250 * 1024 gives 256,000. Zero writes
		// a 4000 by 3000 JPEG at quality 90, large enough that a shrunk upload must be smaller.
		if (size > 0) {
			byte[] data = new byte[size];
			Arrays.fill(data, (byte) 7);
			out.write(data);
		} else {
			Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		out.close();
		return f;
	}

	/** The server's copy of an uploaded file, by the URL the post carries. */
	private static byte[] uploaded(String url) throws Exception {
		return TestSupport.get(url);
	}

	@Test
	public void photosAndVideosAreUploadedInPiecesThenPostedWithTheirUrlAndAFailedOneIsResent() throws Exception {
		open();
		int pieces = TestSupport.store().calls("FileSV.svc/UploadFile");
		// a photo from the gallery: a shrunk copy is uploaded
		File photo = file("beach.jpg", 0);
		Intent pick = choose(R.id.popup_pic, R.id.choose_head_file);
		// Answers the gallery request with the file's URI, as a picker would.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		settle();
		JsonObject post = onServer().get(0);
		// A photo post carries PICTURE as Status and, as Content, the URL of the upload on the
		// test server.
		assertEquals(DisclosedInfoDTO.PICTURE, post.get("Status").getAsInt());
		assertTrue(post.get("Content").getAsString().startsWith(TestSupport.SERVER));
		// The stored copy is smaller than the picked file, showing that a shrunk version was sent.
		assertTrue(uploaded(post.get("Content").getAsString()).length < photo.length());
		assertEquals(DisclosedInfoDTO.SUCCESSFUL, rows().get(1).getSendSuccessful());

		// a photo from the camera
		Intent camera = choose(R.id.popup_pic, R.id.choose_head_camera);
		Intent shot = new Intent();
		// The camera's result carries a small Bitmap under "data".
		shot.putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, shot);
		settle();
		assertEquals(DisclosedInfoDTO.PICTURE, onServer().get(onServer().size() - 1).get("Status").getAsInt());

		// a video of three pieces, without a network first: it fails, and is resent from its mark
		File video = file("clip.mp4", 250 * 1024);
		// The count is taken just before the video so its piece calls can be counted exactly.
		pieces = TestSupport.store().calls("FileSV.svc/UploadFile");
		// With no network, the first send fails and the row is marked FAILED.
		wifi(false);
		Intent pickVideo = choose(R.id.popup_video, R.id.choose_head_file);
		shadowOf(activity).receiveResult(pickVideo, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		settle();
		assertEquals(DisclosedInfoDTO.FAILED, last().getSendSuccessful());
		wifi(true);
		// The view is built straight from the adapter for the last row, to reach its failed
		// marker.
		View row = list().getAdapter().getView(rows().size() - 1, null, list());
		assertEquals(View.VISIBLE, row.findViewById(R.id.disclose_item_failed).getVisibility());
		row.findViewById(R.id.disclose_item_failed).performClick();
		settle();
		// Three piece calls since the count for a three-piece file: the offline try added none,
		// and the resend sent each piece once.
		assertEquals(pieces + 3, TestSupport.store().calls("FileSV.svc/UploadFile"));
		post = onServer().get(onServer().size() - 1);
		assertEquals(DisclosedInfoDTO.VEDIO, post.get("Status").getAsInt());
		// The stored video has the same byte length as the file.
		assertEquals(video.length(), uploaded(post.get("Content").getAsString()).length);
		assertEquals(DisclosedInfoDTO.SUCCESSFUL, last().getSendSuccessful());
	}

	@Test
	public void theLocationPostsTheFirstAddressOfThePosition() throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "湖北省武汉市江汉区解放大道1号");
		address.setAddressLine(1, "江汉区");
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.58);
		here.setLongitude(114.27);
		open();
		// the host's part: the device's geocoder knows the place
		Geocoder geocoder = ReflectionHelpers.getField(LocationService.getInstance(), "geocoder");
		((ShadowGeocoder) Shadow.extract(geocoder)).setFromLocation(Arrays.asList(address));
		// The geocoder is reached by reflection in LocationService, and its shadow returns this
		// address; simulateLocation then hands the position to the location manager's listeners.
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(here);
		settle();
		more();
		// Tapping the position item posts the located address.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_position).performClick();
		settle();
		JsonObject post = onServer().get(0);
		assertEquals(DisclosedInfoDTO.LOCATION, post.get("Status").getAsInt());
		assertEquals("湖北省武汉市江汉区解放大道1号", post.get("Content").getAsString());
	}

	@Test
	public void oneIsDeletedByALongPressAndAllByClearingAndStayGoneAfterReopening() throws Exception {
		open();
		send("第一条");
		settle();
		send("第二条");
		settle();
		// the first sends the newsroom's acknowledgement: 3 on the server
		assertEquals(3, onServer().size());
		int position = rows().size() - 1;
		// The long-press listener is called directly with a null view; it leaves a shown dialog id
		// behind for the next step.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, position, position);
		// Robolectric's showDialog leaves out the Bundle callbacks the screen overrides: show it as Android does
		Bundle args = new Bundle();
		// The POSITION key is read from the screen by reflection and put in the Bundle. The real
		// Activity.showDialog(int, Bundle) is then called with the last dialog id, so the screen's
		// Bundle callbacks receive the position.
		args.putInt(ReflectionHelpers.<String>getStaticField(NewsDisclosedActivity.class, "POSITION"), position);
		Shadow.directlyOn(activity, Activity.class, "showDialog",
				ClassParameter.from(int.class, shadowOf(activity).getLastShownDialogId()), ClassParameter.from(Bundle.class, args));
		// The left button confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_left).performClick();
		settle();
		// Two posts remain: the acknowledgement and 第一条.
		assertEquals(2, onServer().size());
		assertFalse(onServer().toString().contains("第二条"));
		// Destroying the screen before reopening makes the next check read the history afresh from
		// the server.
		controller.pause().stop().destroy();

		open();
		// Three rows: the hint and the two posts that are left.
		assertEquals(3, rows().size());
		activity.findViewById(R.id.clear_all).performClick();
		// Clearing all also goes through the confirm dialog's left button.
		ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_left).performClick();
		settle();
		assertEquals(0, onServer().size());
		controller.pause().stop().destroy();
		open();
		// After the clear, only the hint row comes back.
		assertEquals(1, rows().size());
	}
}
