/*
 * Exercises the independent-app ad view against a stub server under Robolectric, with each test
 * hosting a fresh view in a new activity. setUp registers a start-page callback that records the
 * file path or error in result and passes a loaded ad back into the view. That hand-off is what
 * leads to advertiseShowing, so loadStartAd waits on the show counter rather than on the download
 * itself. The tests cover the cached start image, an empty ad list, article text ads, and browse
 * and click reports with the gold reward.
 */
package com.jh.advertisement.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.jh.TestSupport;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsContentPageCallBackManager;
import com.jh.advertisement.manager.AdsFisrtPageCallBackManager;
import com.jh.advertisement.manager.IAdsContentPageCallBack;
import com.jh.advertisement.manager.IAdsFisrtPageCallBack;
import com.jh.stubs.server.AdEndpoints;
import com.jh.stubs.server.GoldEndpoints;
import com.jh.stubs.server.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdsViewForIndieAppTest {

	private Activity activity;
	private AdsViewForIndieApp view;
	/**
	 * Kept in a one-element array so the anonymous callbacks can increment it. JUnit builds a new
	 * test instance per test, so the count starts at zero each time and adds up across the loads
	 * within one test.
	 */
	private final int[] showing = new int[1];
	/**
	 * Slot 0 holds the file path from a successful start-page load and slot 1 the message from a
	 * failed one. Each stays null until its callback runs.
	 */
	private final String[] result = new String[2];

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.session();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new AdsViewForIndieApp(activity);
		activity.setContentView(view);
		view.setAdvertiseShow(new AdvertisementView.AdvertiseShow() {

			@Override
			public void advertiseShowing() {
				showing[0]++;
			}
		});
		// as the start screen joins them
		AdsFisrtPageCallBackManager.getInstance().setCurrentActivity(new IAdsFisrtPageCallBack() {

			@Override
			public void loadAdsSuccess(AdvertiseResponseDTO advertisebean, String filepath) {
				result[0] = filepath;
				// Passing the bean back to the view fills it, and the tests expect this fill to
				// raise showing[0].
				view.FillDataByFirstPage(advertisebean, filepath);
			}

			@Override
			public void loadAdsFailed(String errMsg) {
				result[1] = errMsg;
			}
		});
	}

	/**
	 * Starts a load for slot 0 and blocks until the show count reaches the given total. The count
	 * is cumulative, so pass 1 for the first load in a test and 2 for the second.
	 */
	private void loadStartAd(final int shown) throws Exception {
		view.startLoadAdvertise(0);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return showing[0] == shown;
			}
		});
	}

	@Test
	public void theStartPageAdIsDownloadedOnceAndShownAndNothingShowsWithoutAnAd() throws Exception {
		loadStartAd(1);
		File image = new File(result[0]);
		assertTrue(image.length() > 0);
		assertTrue(view.getBackground() instanceof BitmapDrawable);
		// The cached file is backdated to a known time. If the second load rewrote the image,
		// lastModified would change, so an unchanged value shows the cached file was reused.
		image.setLastModified(1000000L);
		loadStartAd(2);
		assertEquals(1000000L, image.lastModified());

		// Removing the first seeded ad leaves the server with no start-page ad. The finally block
		// re-adds it, appended at the end of the array, so later tests still find it in the seed.
		JsonArray ads = TestSupport.store().seed().getAsJsonArray("Ads");
		JsonElement startAd = ads.remove(0);
		try {
			view.startLoadAdvertise(0);
			TestSupport.waitFor(new Callable<Boolean>() {

				@Override
				public Boolean call() {
					return result[1] != null;
				}
			});
		} finally {
			ads.add(startAd);
		}
		// The empty result arrives only through loadAdsFailed; the show count stays at 2 from the
		// two earlier loads.
		assertEquals("获取广告数据为空", result[1]);
		assertEquals(2, showing[0]);
	}

	@Test
	public void articleTextAdsOnScreenFillOneRowPerAd() throws Exception {
		final int[] position = new int[1];
		// as the article screen joins them
		AdsContentPageCallBackManager.getInstance().setCurrentActivity(new IAdsContentPageCallBack() {

			@Override
			public void loadAdsSuccess(List<AdvertiseResponseDTO> advertisementInfos, int serialNumber) {
				position[0] = serialNumber;
				view.FillDataByContentPage(advertisementInfos);
			}

			@Override
			public void loadAdsFailed(String errMsg) {
			}
		});
		// Asks for the in-screen article ads at position 3. The callback reports the same number
		// back as serialNumber.
		view.listenAdsInscreen(3);
		final LinearLayout rows = (LinearLayout) view.findViewById(R.id.adsitem_container_ll);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// The stub serves two text ads, and the view adds one row per ad.
				return rows.getChildCount() == 2;
			}
		});
		assertEquals(3, position[0]);
		assertEquals("本地家政服务，一个电话上门",
				((TextView) rows.getChildAt(0).findViewById(R.id.advertise_tv)).getText().toString());
		// The whole content-page fill counts as a single showing, even though it adds two rows.
		assertEquals(1, showing[0]);
	}

	@Test
	public void reportsReachTheServerOnceADayEarnGoldAndAClickOpensTheAd() throws Exception {
		// A logged-in account is needed so the browse report has someone to credit the gold to.
		Store.Account me = TestSupport.appLogin("13800000060");
		loadStartAd(1);
		// REPORTS holds every report the stub has received. Counting from this point keeps earlier
		// tests' reports out of the checks.
		final int before = AdEndpoints.REPORTS.size();
		view.browseAdvertise(0);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return "恭喜您获得100个金币".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(before + 1, AdEndpoints.REPORTS.size());
		assertEquals(100, GoldEndpoints.gold(me).balance);
		// the same ad, the same day: not sent again
		view.browseAdvertise(0);
		// The always-true wait serves only as a settling step before checking that the count did
		// not grow.
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return true;
			}
		});
		assertEquals(before + 1, AdEndpoints.REPORTS.size());

		// A click opens the ad's link with ACTION_VIEW and sends a second report. Its ActivateType
		// of 1 tells it apart from the browse report.
		view.clickAdvertise(0);
		Intent open = TestSupport.startedBy(activity);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(TestSupport.SERVER + "files/blue.png", open.getDataString());
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return AdEndpoints.REPORTS.size() == before + 2;
			}
		});
		assertEquals(1, AdEndpoints.REPORTS.get(before + 1).get("ActivateType").getAsInt());
	}
}
