/*
 * Tests ImageShowActivity, a full-screen image pager, against files served by the stub server.
 * setUp opens it on three paths with a title, starting at the second path. text reads a TextView,
 * and page reaches the PhotoView that the pager's adapter holds for a position. The tests cover
 * the position counter, swiping, saving the current image and the default picture kept after a
 * failed load. They also cover rebuilding the screen from its intent alone and one case of
 * Common's comment-time formatting.
 */
package com.jh.common.image.imageswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.common.test.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageShowActivityTest {

	private static final String RED = TestSupport.SERVER + "files/red.png";
	private static final String GREEN = TestSupport.SERVER + "files/green.png";
	/**
	 * The server has no such file, so this page fails to load.
	 */
	private static final String MISSING = TestSupport.SERVER + "files/missing.png";

	private ImageShowActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class);
		// GREEN is index 1 of paths, so the counter starts at 2 and the total reads 3.
		intent.putExtra("image", GREEN);
		intent.putStringArrayListExtra("paths", new ArrayList<String>(Arrays.asList(RED, GREEN, MISSING)));
		intent.putExtra("news_title", "标题");
		activity = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private PhotoView page(int position) {
		// Reaches the PhotoView through the pager's adapter, casting each step to the app's own
		// pager and adapter types.
		return (PhotoView) ((ViewPagerAdapter) ((HackyViewPager) activity.findViewById(R.id.vp))
				.getAdapter()).getView(position);
	}

	@Test
	public void showsCounterSwipesAndSavesTheCurrentImage() throws Exception {
		assertEquals("2", text(R.id.iv_news_showphoto_title_tv1));
		assertEquals("3", text(R.id.iv_news_showphoto_title_tv3));
		assertEquals("标题", text(R.id.tv_news_showphoto_newstitle));
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return page(1).getDrawable() instanceof BitmapDrawable;
			}
		});

		((HackyViewPager) activity.findViewById(R.id.vp)).setCurrentItem(0);
		// After swiping to position 0 the counter reads 1, and the next save writes RED, the image
		// now shown.
		assertEquals("1", text(R.id.iv_news_showphoto_title_tv1));

		activity.findViewById(R.id.include_nav_save_button_save).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast carries the saved path after a fixed prefix. Cutting off the prefix gives the
		// file, whose bytes must match what the server serves for RED.
		assertTrue(toast, toast.startsWith("文件保存到 "));
		File saved = new File(toast.substring("文件保存到 ".length()));
		assertArrayEquals(TestSupport.get(RED), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void anImageThatFailsToLoadKeepsTheDefaultPicture() throws Exception {
		((HackyViewPager) activity.findViewById(R.id.vp)).setCurrentItem(2);
		assertEquals("3", text(R.id.iv_news_showphoto_title_tv1));
		// the neighbouring page loads; the missing one has failed by then
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return page(1).getDrawable() instanceof BitmapDrawable;
			}
		});
		// Nothing signals the failed load, so the sleep and the always-true wait give it time to
		// finish before checking.
		Thread.sleep(300);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return true;
			}
		});
		// The shadow's getCreatedFromResId shows that the page still holds the default resource.
		assertEquals(R.drawable.default_news_photo,
				shadowOf(page(2).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aScreenRecreatedInANewProcessStillShowsItsImages() throws Exception {
		// Two paths with index 1, so the rebuilt screen should read 2 of 2.
		ImageShowActivity.startViewPic(activity, Arrays.asList(RED, GREEN), 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// the host's part: the process was killed in the background, its static values with it
		Field paths = ImageShowActivity.class.getDeclaredField("paths");
		// Setting the static paths field to null makes the rebuilt activity depend on its intent
		// alone for the list.
		paths.setAccessible(true);
		paths.set(null, null);
		activity = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
		assertEquals("2", text(R.id.iv_news_showphoto_title_tv1));
		assertEquals("2", text(R.id.iv_news_showphoto_title_tv3));
	}

	@Test
	public void aCommentOfTwoAndAHalfHoursAgoShowsAsOneHourAgo() {
		// The timestamp is passed as milliseconds in a string. 150 minutes back is expected to
		// give the one-hour form, not two hours.
		assertEquals("1小时前", Common.setCommentReplyTime(String.valueOf(System.currentTimeMillis() - 150 * 60 * 1000L)));
	}
}
