package com.fenrivia.crawler.general.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrivia.crawler.TestSupport;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.general.search.baidu.BaiDu;
import com.fenrivia.crawler.general.search.baidu.BaiDuDesc;
import com.fenrivia.crawler.general.search.baidu.BaiDuEx0;
import com.fenrivia.crawler.general.search.baidu.BaiDuEx2;
import com.fenrivia.crawler.general.search.baidu.BaiDuEx3;
import com.fenrivia.crawler.general.search.baidu.BaiDuEx4;
import com.fenrivia.crawler.general.search.baidu.BaiDuPage;
import com.fenrivia.crawler.general.search.bing.Bing;
import com.fenrivia.crawler.general.search.bing.BingDesc;
import com.fenrivia.crawler.general.search.bing.BingEx2;
import com.fenrivia.crawler.general.search.event.EventSearch;
import com.fenrivia.crawler.general.search.google.Google;
import com.fenrivia.crawler.general.search.google.GoogleEx;
import com.fenrivia.crawler.general.search.meta.MetaSearch;
import com.fenrivia.crawler.general.search.yahoo.YahooDesc;
import com.fenrivia.crawler.general.search.yahoo.YahooEx;
import com.fenrivia.crawler.general.search.yahoo.YahooEx2;
import com.fenrivia.crawler.general.search.yahoo.YahooPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.htmlparser.Parser;
import org.junit.Before;
import org.junit.Test;

public class SearchDownloadTest {

	private static final String A1 = "http/news.example.com/2012-03-05/a1.html";
	private static final String LIST = "http/news.example.com/list.html";

	@Before
	public void setUp() throws Exception {
		TestSupport.web();
		TestSupport.demoData();
		TestSupport.delete(new File("target/data"));
		TestSupport.forgetVisited();
	}

	private interface Job {
		void run() throws Exception;
	}

	/** Runs a job past its sleeps and lists what it saved under filePath/folder. */
	private static List<String> saved(String folder, Job job) throws Exception {
		TestSupport.runPastSleeps(() -> {
			try {
				job.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return TestSupport.files(new File("target/data/" + folder));
	}

	private static List<String> files(String... names) {
		return Arrays.asList(names);
	}

	/** J6: of the Baidu web results only the detail page is saved; the list page is refused. */
	@Test
	public void baiduWebSavesDetailPagesOnly() throws Exception {
		GlobalStatic.filePath = ""; // the program loads its own settings
		assertEquals(files(A1 + "(百度搜索_0)"), saved("otherWeb", () -> BaiDu.main(new String[0])));
	}

	/** J7: every Baidu news result of every result page is saved, and the pages of its 相同新闻 link. */
	@Test
	public void baiduNewsSavesResultsAndSameNews() throws Exception {
		assertEquals(files("http/news.example.com/2012-03-01/old.html(百度搜索_0)", A1 + "(百度搜索_0)",
				"http/news.example.com/2012-03-05/a2.html(百度搜索_0)", "http/news.example.com/2012-03-06/a3.html(百度搜索_0)",
				LIST + "(百度搜索_0)"),
				saved("otherWeb", () -> BaiDuEx2.main(new String[0])));
	}

	/** J8: the first page is saved whole; a later page with results older than a week stops paging. */
	@Test
	public void eventSearchStopsAtOldResults() throws Exception {
		assertEquals(files(A1 + "(百度搜索_0)", LIST + "(百度搜索_0)"),
				saved("otherWeb1", () -> EventSearch.main(new String[0])));
		String log = TestSupport.read("target/standin.log");
		assertTrue(log.contains("GET http://news.baidu.com/ns?word=test&pn=20 "));
		assertFalse(log.contains("pn=40"));
	}

	/** J9 and J10: Bing and Yahoo news save their detail pages. */
	@Test
	public void bingAndYahooSaveDetailPages() throws Exception {
		GlobalStatic.filePath = ""; // the program loads its own settings
		assertEquals(files(A1 + "(Bing搜索_0)"), saved("otherWeb", () -> Bing.main(new String[0])));
		TestSupport.delete(new File("target/data"));
		TestSupport.forgetVisited();
		assertEquals(files(A1 + "(雅虎搜索_0)"), saved("otherWeb", () -> YahooEx.main(new String[0])));
	}

	/** J11: Google prints the result links for its keyword. */
	@Test
	public void googlePrintsResultLinks() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			Google.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(bytes.toString("UTF-8").endsWith(
				"\nhttp://news.example.com/2012-03-05/a1.html\nhttp://news.example.com/list.html\n".replace("\n", System.lineSeparator())));
	}

	/** Result parsers skip a heading led by text and read a lower-case link; pagers drop the next-page link. */
	@Test(timeout = 20000)
	public void parsersReadOnlyLinksAndPagersDropTheNextLink() throws Exception {
		String heads = "<h3 class=\"t\">\n<a href=\"http://a.com/1.html\">one</a></h3><h3 class=\"t\"><a href=\"http://a.com/2.html\">two</a></h3>";
		assertEquals("http://a.com/2.html", BaiDuDesc.getBaiduDescs(Parser.createParser(heads, "utf-8")).get(0).url);
		assertEquals(1, YahooDesc.getYahooDescs(Parser.createParser(heads, "utf-8")).size());
		assertEquals(1, BingDesc.getBingDescs(Parser.createParser(heads, "utf-8")).size());
		assertEquals(1, BingDesc.getBingDesc(Parser.createParser(heads.replace("h3", "td").replace("\"t\"", "\"f\""), "utf-8")).size());
		String pager = "<a href=\"/s?p=1\">1</a><a href=\"/s?p=2\">2</a><a href=\"/s?p=2\">next</a> </div>";
		assertEquals(Arrays.asList("http://www.baidu.com/s?p=1", "http://www.baidu.com/s?p=2"),
				Arrays.asList(BaiDuPage.getBaiDuPaging1(Parser.createParser("<div class=\"pg\">" + pager, "utf-8"))));
		assertEquals(2, YahooPage.getYahooPaging1(Parser.createParser("<div id=\"page\"> " + pager, "utf-8")).length);
		assertEquals("http://a.com/1", Google.getURL("<A class=\"l\" href=\"/url?q=http://a.com/1&amp;sa=X\"><A href=\"/url?q=http://a.com/2&amp;sa=X\">"));
		assertEquals("http://news.yahoo.cn/s?q=%22%E6%B5%A6%E5%8F%91+%E9%93%B6%E8%A1%8C%22&x=0-2-2-0",
				new com.fenrivia.crawler.general.search.yahoo.Yahoo().searchUrl("\"浦发 银行\""));
	}

	/** J12: the Baidu links of the keywords, grouped by main domain, largest group first. */
	@Test
	public void metaSearchGroupsLinksByDomain() throws Exception {
		saved("", () -> new MetaSearch().exRelativeLinksByBaidu(Arrays.asList("浦发", "南京"), "target/RetLink.txt"));
		assertEquals("\n#####=== Doamin:example.com\tsize:3 ===#####\n"
				+ "http://news.example.com/2012-03-05/a1.html\nhttp://news.example.com/list.html\n"
				+ "http://news.example.com/2012-03-05/a1.html\n"
				+ "\n#####=== Doamin:sina.com.cn\tsize:1 ===#####\n"
				+ "http://news.sina.com.cn/c/2012-03-05/101.shtml\n",
				TestSupport.read("target/RetLink.txt"));
	}

	/** J16: each public run saves its results into its folder. */
	@Test
	public void publicRunsSaveIntoTheirFolders() throws Exception {
		List<String> baidu = files(A1 + "(百度搜索_0)", LIST + "(百度搜索_0)");
		for (Job job : new Job[] { BaiDuEx0::run, BaiDuEx3::run, BaiDuEx4::run }) {
			TestSupport.delete(new File("target/data"));
			TestSupport.forgetVisited();
			assertEquals(baidu, saved("otherWeb", job));
		}
		Object[][] runs = { { (Job) BingEx2::run, "Bing搜索_0" }, { (Job) YahooEx2::run, "雅虎搜索_0" },
				{ (Job) () -> GoogleEx.run(1), "GOOLE搜索_0" }, { (Job) () -> new GoogleEx().Main(), "GOOLE搜索_0" } };
		for (Object[] run : runs) {
			TestSupport.delete(new File("target/data"));
			TestSupport.forgetVisited();
			assertEquals(files(A1 + "(" + run[1] + ")", LIST + "(" + run[1] + ")"), saved("otherWeb1", (Job) run[0]));
		}
	}
}
