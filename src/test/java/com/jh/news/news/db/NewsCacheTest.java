/*
 * Exercises the ColumnDBHelper and NewsDBHelper singletons. The first test blocks the column
 * helper's worker pool with a latch, inserts a paper with two columns while the pool is busy, then
 * releases it. It waits for an empty task queued after the insert before reading the columns back.
 * The second test inserts one undated news and one dated news, then tries a delete.
 */
package com.jh.news.news.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jh.TestSupport;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnPaperDTO;
import com.jh.news.news.model.ReturnPartDTO;
import com.jh.news.news.model.ReturnPartListDTO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The column and news caches of the paper screen (column.db, newslist.db). */
@RunWith(RobolectricTestRunner.class)
public class NewsCacheTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * A part carries only an id and name. The news test uses part("c") to read the news saved
	 * under column id "c".
	 */
	private static ReturnPartDTO part(String id) {
		ReturnPartDTO part = new ReturnPartDTO();
		part.setPartId(id);
		part.setPartName("栏目" + id);
		return part;
	}

	@Test
	public void aPaperSavedWhileTheWorkerIsBusyKeepsItsColumns() throws Exception {
		ColumnDBHelper columns = ColumnDBHelper.getInstance();
		final CountDownLatch busy = new CountDownLatch(1);
		// Holds the pool's thread until countDown, so the insert is queued behind this task rather
		// than run at once.
		columns.getmThreadPool().execute(new Runnable() {
			public void run() {
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
			}
		});
		ReturnPartListDTO list = new ReturnPartListDTO();
		list.setPartList(new ArrayList<ReturnPartDTO>(Arrays.asList(part("a"), part("b"))));
		ReturnPaperDTO paper = new ReturnPaperDTO("paper");
		paper.setReturnPartListDTO(list);
		columns.insert(paper);
		busy.countDown();
		// Blocking on an empty task submitted after the insert relies on the pool running its
		// tasks in submission order, so the insert has finished when get() returns.
		columns.getmThreadPool().submit(new Runnable() {
			public void run() {
			}
		}).get();
		assertEquals(2, columns.getColumnInfo("paper").size());
	}

	@Test
	public void anUndatedNewsIsSkippedAndADeleteWithExtraArgsReportsFailure() throws Exception {
		NewsDBHelper news = NewsDBHelper.getInstance();
		ReturnNewsDTO undated = new ReturnNewsDTO();
		undated.setNewsId("n1");
		ReturnNewsDTO dated = new ReturnNewsDTO();
		dated.setNewsId("n2");
		dated.setCreatedDate(new Date());
		dated.setModifiedOn(new Date());
		List<ReturnNewsDTO> both = Arrays.asList(undated, dated);
		news.insert(both, "c");
		// No transaction may be left open after the insert, even though one of the two news was
		// skipped.
		assertFalse(news.getWritableDatabase().inTransaction());
		assertEquals(1, news.getColumnNews(part("c")).size());

		// The delete reports false, and the dated news saved under "c" is still the one stored
		// entry.
		assertFalse(news.delete("c", new String[] {"n2"}));
		assertEquals(1, news.getColumnNews(part("c")).size());
	}
}
