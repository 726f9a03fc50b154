/*
 * Runs the crawler's entry points end to end, then checks what they leave behind: page files under
 * target/data and the URLs in the shared VisitedUrl sets. Each test takes its site record from the
 * database by spider way and runs one crawl. It then asserts which files exist, each saved page
 * being named by its URL path followed by the record id in parentheses. The visited sets are
 * static and outlive a crawl, so every test starts from the state setUp clears.
 */
package com.fenrivia.crawler.indexspider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrivia.crawler.TestSupport;
import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.entity.Gather;
import com.fenrivia.crawler.indexspider.fun.NextPageRuleParser;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CrawlTest {

	/**
	 * Saved pages land under target/data/HOST/http/HOST/, followed by the page's own path.
	 */
	private static final String SAVED = "target/data/news.example.com/http/news.example.com/";

	@Before
	public void setUp() throws Exception {
		TestSupport.web();
		TestSupport.demoData();
		TestSupport.delete(new File("target/data"));
		TestSupport.forgetVisited();
	}

	private static Gather site(int spiderWay) {
		// Returns the first record whose spider way matches, else null.
		for (Gather g : new DB().getWebSit1())
			if (g.getSpiderWay() == spiderWay)
				return g;
		return null;
	}

	/** J2: every article of every index page is saved once, its next page joined in. */
	@Test
	public void indexPageCrawlSavesEachArticleOnce() throws Exception {
		Gather g = site(1);
		new IndexSearch().indexPageDownLoad(g);
		String a1 = TestSupport.read(SAVED + "2012-03-05/a1.html(" + g.getId() + ")");
		assertTrue(a1.contains("城市公园春季开放"));
		// A saved article also holds its next page, after the separator line.
		assertTrue(a1.contains("-----------------next page---------------") && a1.contains("公园门口设置了新的导览牌"));
		assertTrue(new File(SAVED + "2012-03-05/a2.html(" + g.getId() + ")").isFile());
		assertTrue(new File(SAVED + "2012-03-06/a3.html(" + g.getId() + ")").isFile());
		assertFalse(new File(SAVED + "ad").exists());
		// The files are deleted but the visited set is kept, so the second crawl finds every
		// article already seen and writes nothing.
		TestSupport.delete(new File("target/data"));
		new IndexSearch().indexPageDownLoad(site(1));
		assertFalse(new File("target/data/news.example.com/http").exists());
	}

	/** J3: detail pages within the depth are saved, nothing beyond it. */
	@Test
	public void breadthFirstCrawlStopsAtItsDepth() throws Exception {
		Gather g = site(2);
		new BFSofDownload().Ex(g);
		String dir = "target/data/www.example.com/http/www.example.com/article/";
		// Depth cut-off: articles 1 to 3 are saved and 9 is not, while list pages are followed but
		// never saved.
		for (int n : new int[] { 1, 2, 3 })
			assertTrue(new File(dir + n + ".html(" + g.getId() + ")").isFile());
		assertFalse(new File(dir + "9.html(" + g.getId() + ")").exists());
		assertFalse(new File("target/data/www.example.com/http/www.example.com/list").exists());
	}

	/** J3 started alone: pages in detaillink.lt are not saved again, and the file keeps them. */
	@Test
	public void breadthFirstServiceSkipsPagesSavedBefore() throws Exception {
		String a1 = "http://www.example.com/article/1.html", other = "http://news.example.com/2012-03-05/a1.html";
		File file = new File("detaillink.lt"), kept = new File("target/detaillink.lt.kept");
		// The working directory's detaillink.lt is moved aside here and put back in finally.
		file.renameTo(kept);
		try {
			VisitedUrl.visitedDetail.add(a1);
			VisitedUrl.visitedDetail.add(other);
			VisitedUrl.visitedDetail.saveBit(file.getPath());
			// Clearing memory leaves the file as the only record of a1, so a skipped a1 shows that
			// main read the file.
			TestSupport.forgetVisited();
			long written = file.lastModified();
			BFSofDownload.main(new String[0]);
			// The test treats main as returning before its crawl ends, so it polls every 500 ms
			// until detaillink.lt is rewritten.
			while (file.lastModified() == written)
				Thread.sleep(500);
			String dir = "target/data/www.example.com/http/www.example.com/article/";
			assertFalse(new File(dir + "1.html(" + site(2).getId() + ")").exists());
			assertTrue(new File(dir + "2.html(" + site(2).getId() + ")").isFile());
			TestSupport.forgetVisited();
			// Reading the rewritten file back must still yield the other site's URL, not only this
			// crawl's.
			VisitedUrl.visitedDetail.readBit(file.getPath());
			assertTrue(VisitedUrl.visitedDetail.contains(a1) && VisitedUrl.visitedDetail.contains(other));
		} finally {
			file.delete();
			kept.renameTo(file);
		}
	}

	/** J4: article URLs matching urlfilter.properties go into the visited set, lists are followed. */
	@Test
	public void linkDiscoveryRecordsArticleUrls() throws Exception {
		// This is the webparser.download BFSofDownload, not the one in this package.
		com.fenrivia.crawler.webparser.download.BFSofDownload.main(new String[0]);
		assertTrue(VisitedUrl.visitedDetail.contains("http://news.sina.com.cn/c/2012-03-05/101.shtml"));
		assertTrue(VisitedUrl.visitedDetail.contains("http://news.sina.com.cn/c/2012-03-06/102.shtml"));
		// A list page goes into visitedWeb rather than visitedDetail, and a link to a foreign host
		// is recorded in neither.
		assertFalse(VisitedUrl.visitedDetail.contains("http://news.sina.com.cn/china/"));
		assertTrue(VisitedUrl.visitedWeb.contains("http://news.sina.com.cn/china/"));
		assertFalse(VisitedUrl.visitedWeb.contains("http://www.example.org/"));
	}

	@Test
	public void nextPageRules() {
		// ASC|3 counts up from 3 to give nine pages, 3 to 11; desc|13 counts down, so index 8 is
		// 13 - 8 = 5.
		assertEquals(Arrays.asList("i-3.html", "i-4.html", "i-5.html", "i-6.html", "i-7.html", "i-8.html",
				"i-9.html", "i-10.html", "i-11.html"), NextPageRuleParser.nextPageUrl("i-<ASC|3>.html"));
		List<String> desc = NextPageRuleParser.nextPageUrl("i-<desc|13>.html");
		assertEquals("i-13.html", desc.get(0));
		assertEquals("i-5.html", desc.get(8));
		// Uppercase DESC gives an empty list even though uppercase ASC works; a rule with no
		// direction, or with no placeholder at all, gives null.
		assertTrue(NextPageRuleParser.nextPageUrl("i-<DESC|13>.html").isEmpty());
		assertNull(NextPageRuleParser.nextPageUrl("i-<13>.html"));
		assertNull(NextPageRuleParser.nextPageUrl("i-1.html"));
	}
}
