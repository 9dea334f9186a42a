/*
 * Exercises HttpRequestUtil against a local stub server: the first page of columns, an older page
 * of one column, a sync after a change, and an author lookup plus region lookups. The server is
 * started once for the class, and each test first opens a fresh session. Expected counts are
 * computed from NewsEndpoints.state(), the server's current data, rather than fixed numbers.
 */
package com.jh.news.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.app.util.BaseActivity;
import com.jh.news.author.controller.GetWriterInfoTask;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.start.db.ProvinceDBHelper;
import com.jh.stubs.server.NewsEndpoints;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestUtilTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.session();
	}

	@Test
	public void theFirstPageThenAColumnsOlderPageThenTheSyncOfAChangedArticle() throws Exception {
		PartListDTO first = HttpRequestUtil.getPartListDTO(NewsApplication.getDefaultNewsId());
		// One entry per column on the server; only the first column arrives with 20 news and hot
		// spots, the second with none.
		assertEquals(NewsEndpoints.state().parts.size(), first.getPartList().size());
		PartDTO column = first.getPartList().get(0);
		assertEquals(20, column.getDefaultNews().size());
		assertFalse(column.getHotSpot().isEmpty());
		assertTrue(first.getPartList().get(1).getDefaultNews().isEmpty());

		Date oldest = column.getDefaultNews().get(19).getCreatedDate();
		// Pages backwards from the oldest of the 20 shown news, asking for up to 20 news created
		// before its date.
		QueryPartReturnDTO older = HttpRequestUtil.getPartDTO(new QueryPart(column.getPartId(), 20, oldest, 1,
				new Date(0), NewsApplication.getDefaultNewsId()), column);
		int articles = 0;
		for (NewsEndpoints.Article a : NewsEndpoints.state().articles.values()) {
			articles += a.partId.equals(column.getPartId()) ? 1 : 0;
		}
		// Expected size is what remains after the first 20, capped at 20: a column with 25
		// articles gives 5, one with 50 gives 20.
		assertEquals(Math.min(20, articles - 20), older.getNewsInfoDTOs().size());
		for (ReturnNewsDTO news : older.getNewsInfoDTOs()) {
			assertTrue(news.getCreatedDate().before(oldest));
		}

		ReturnNewsDTO changed = column.getDefaultNews().get(3);
		JsonObject edit = new JsonObject();
		edit.addProperty("NewsId", changed.getNewsId());
		edit.addProperty("Title", "改过的标题");
		// Edits one already loaded article on the server, so the sync must return exactly that
		// one, with its new title.
		NewsEndpoints.saveNews(edit);
		SyncNewsDTO sync = HttpRequestUtil.syncNewsListInfo(column);
		assertEquals(1, sync.getData().size());
		assertEquals(changed.getNewsId(), sync.getData().get(0).getNewsId());
		assertEquals("改过的标题", sync.getData().get(0).getTitle());
	}

	@Test
	public void aColumnWithANewsWithoutAModifiedTimeSyncs() throws Exception {
		PartDTO column = HttpRequestUtil.getPartListDTO(NewsApplication.getDefaultNewsId()).getPartList().get(0);
		// A news with no modified time must not break the sync; the test only requires a non-null
		// result.
		column.getDefaultNews().get(1).setModifiedOn(null);
		assertNotNull(HttpRequestUtil.syncNewsListInfo(column));
	}

	@Test
	public void theAuthorOfAnArticleAndACityByItsCode() throws Exception {
		NewsEndpoints.Article article = NewsEndpoints.state().articles.values().iterator().next();
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		final GetWriterInfoTask task = new GetWriterInfoTask(activity, article.id, null);
		activity.excuteTask(task);
		// The task runs asynchronously, so waitFor polls until it has set the author id.
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return task.getAuthorId() != null;
			}
		});
		assertEquals(article.author.get("UserId").getAsString(), task.getAuthorId());

		// The city and province lookups go through ProvinceDBHelper, not HttpRequestUtil.
		assertEquals("杭州市", ProvinceDBHelper.getInstance().getCityDTOByCityCode("330100").getName());
		assertNotNull(ProvinceDBHelper.getInstance().getProvinceDTOByProvinceCode("330000"));
	}
}
