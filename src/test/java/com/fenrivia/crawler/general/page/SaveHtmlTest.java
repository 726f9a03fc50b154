package com.fenrivia.crawler.general.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrivia.crawler.TestSupport;
import com.fenrivia.crawler.urlvisite.VisitedUrl;
import com.fenrivia.crawler.webparser.download.NextPage;
import com.fenrivia.crawler.webparser.fun.UrlExtract;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class SaveHtmlTest {

	private static final String DIR = "target/data/otherWeb/";

	@Before
	public void setUp() throws Exception {
		TestSupport.web();
		TestSupport.delete(new File("target/data"));
	}

	/** J17: a page is saved with its next pages, under its URL's path; the short form marks it visited. */
	@Test
	public void pageIsSavedWithItsNextPages() throws Exception {
		String url = "http://news.example.com/2012-03-05/a1.html";
		SaveHtml.htmlSourceToFile(url, DIR, 0, "site");
		String saved = TestSupport.read(DIR + "http/news.example.com/2012-03-05/a1.html(site)");
		assertTrue(saved.contains("城市公园春季开放") && saved.contains("公园门口设置了新的导览牌"));
		assertTrue(VisitedUrl.visitedDetail.contains(url));
		assertEquals("utf-8", SaveHtml.getEncode(url));
	}

	/** Pages of a split article are joined once each; a page that fails to load leaves the rest as they are. */
	@Test
	public void splitArticlePagesAreJoinedOnce() throws Exception {
		String forum = new NextPage().getContent("http://bbs.qianlong.com/27_1.htm", "http://bbs.qianlong.com/27_1.htm", "utf-8", 0).toString();
		assertEquals(forum.indexOf("帖子第二页"), forum.lastIndexOf("帖子第二页"));
		assertTrue(forum.indexOf("帖子第一页") >= 0 && forum.indexOf("帖子第二页") > 0);
		assertTrue(new NextPage().getContent("http://news.ifeng.com/a/1_0.shtml", "http://news.ifeng.com/a/1_0.shtml", "utf-8", 0)
				.toString().contains("<p>文章第一页</p>"));
		assertEquals("", new NextPage().getContent("http://news.ifeng.com/a/9_0.shtml", "http://news.ifeng.com/a/9_0.shtml", "utf-8", 0).toString());
	}

	/** Saving a page again replaces its file. */
	@Test
	public void savingAgainReplacesThePage() throws Exception {
		String[] saved = new String[2];
		for (int i = 0; i < 2; i++) {
			new UrlExtract().htmlSourceToFile("http://news.example.com/2012-03-05/a1.html", "target/data/", "utf-8", "site");
			saved[i] = TestSupport.read("target/data/http/news.example.com/2012-03-05/a1.html(site)");
		}
		assertEquals(saved[0], saved[1]);
	}

	/** A page that saves empty (missing, or failing to render) is deleted and tried once more into otherWeb1/. */
	@Test
	public void emptySaveIsDeletedAndRetriedOnce() throws Exception {
		assertEquals(0, SaveHtml.htmlSourceToFile("http://news.example.com/missing.html", DIR, "utf-8", 0, "site"));
		assertEquals(0, SaveJSHtml.htmlSourceToFile("ftp://news.example.com/list.html", DIR, "utf-8", 0, "site", 1));
		assertEquals(Collections.emptyList(), TestSupport.files(new File("target/data")));
		assertTrue(new File("target/data/otherWeb1/http/news.example.com").isDirectory());
	}

	/** File names: "?" becomes WENHAO; a URL whose ".." leaves the folder is not saved. */
	@Test
	public void filePathsStayInsideTheFolder() throws Exception {
		assertEquals(1, SaveHtml.htmlSourceToFile("http://search.tianya.cn/s?q=test", DIR, "utf-8", 0, "site"));
		assertEquals(1, SaveJSHtml.htmlSourceToFile("http://news.example.com/../../../x.html", DIR, "utf-8", 0, "site", 0));
		assertEquals(1, SaveHtml.htmlSourceToFile("http://news.example.com/../../../x.html", DIR, "utf-8", 0, "site"));
		assertEquals(Arrays.asList("otherWeb/http/search.tianya.cn/sWENHAOq=test(site)"),
				TestSupport.files(new File("target/data")));
		assertFalse(new File("target/x.html(site)").exists());
	}

	/** J17: tag 1 saves the page after its scripts ran, and a ku6 video page gets its comments. */
	@Test
	public void scriptedPagesAreRendered() throws Exception {
		SaveJSHtml.htmlSourceToFile("http://news.example.com/js.html", DIR, "utf-8", 0, "site", 1);
		assertTrue(TestSupport.read(DIR + "http/news.example.com/js.html(site)").contains("由脚本写入的段落"));
		SaveJSHtml.htmlSourceToFile("http://my.ku6.com/watch/v1.html", DIR, "utf-8", 0, "site", 1);
		String video = TestSupport.read(DIR + "http/my.ku6.com/watch/v1.html(site)");
		assertTrue(video.contains("示例视频") && video.indexOf("示例评论") > video.indexOf("-----------------next page---------------"));
	}
}
