/*
 * JUnit 4 tests for the page-level helpers, one method per family: charset detection, source
 * names, meta tags, link extraction and resolution, domains, URL filters, response codes, settings
 * and logging. web() runs once before all tests to load settings and start the local test web
 * server. The example.com hosts are then served by that server through the proxy system
 * properties. Expected values depend on the pages, settings files and properties that setup loads,
 * so changing those fixtures changes these assertions.
 */
package com.fenrivia.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrivia.crawler.entity.Gather;
import com.fenrivia.crawler.fun.AutoHome;
import com.fenrivia.crawler.fun.Domain;
import com.fenrivia.crawler.fun.Encode;
import com.fenrivia.crawler.fun.GetProperty;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.fun.GetPageSource;
import com.fenrivia.crawler.general.page.MetaInfo;
import com.fenrivia.crawler.general.page.SaveHtml;
import com.fenrivia.crawler.general.page.SaveJSHtml;
import com.fenrivia.crawler.indexspider.NewspapersUrl;
import com.fenrivia.crawler.indexspider.fun.page.PageLink;
import com.fenrivia.crawler.webparser.download.NextPage;
import com.fenrivia.crawler.webparser.entity.WebInfo;
import com.fenrivia.crawler.webparser.fun.FilterWord;
import com.fenrivia.crawler.webparser.fun.UrlExtract;
import com.fenrivia.crawler.webparser.fun.WebsiteExtract;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.htmlparser.Parser;
import org.junit.BeforeClass;
import org.junit.Test;

/** J19: the page tools, one test per family. */
public class ToolsTest {

	/**
	 * A parsed-in-memory page, not fetched, with two meta tags and three divs, two of them in
	 * class a.
	 */
	private static final String HTML = "<html><head><meta name=\"Keywords\" content=\"公园,春季\">"
			+ "<meta http-equiv=\"refresh\" content=\"0; URL=/x.html\"></head><body>"
			+ "<div class=\"a\">one</div><div class=\"b\">two</div><div class=\"a\">three</div></body></html>";

	/**
	 * TestSupport.web reloads settings on every call but starts the server only once.
	 */
	@BeforeClass
	public static void web() throws Exception {
		TestSupport.web();
	}

	private static List<String> urls(List<WebInfo> links) {
		List<String> urls = new ArrayList<String>();
		for (WebInfo w : links)
			urls.add(w.getUrl() + " " + w.getDepth());
		return urls;
	}

	/**
	 * The charset comes from the page's meta tag, in either the http-equiv form or the HTML5
	 * charset form. none.html, which answers 404, has none, so the helpers fall back to gbk.
	 */
	@Test
	public void pageCharsetComesFromItsMetaTag() {
		assertEquals("utf-8", new Encode().getEncode("http://news.example.com/2012-03-05/a1.html", true));
		assertEquals("utf-8", SaveHtml.getEncode("http://news.example.com/list.html"));
		assertEquals("gbk", SaveHtml.getEncode("http://news.example.com/none.html"));
		assertEquals("utf-8", SaveHtml.getEncode("http://news.example.com/html5.html"));
		assertEquals("utf-8", SaveJSHtml.getEncode("http://news.example.com/html5.html"));
	}

	@Test
	public void sourceNameIsFoundInText() {
		// The name after the source label up to the next space is taken, as is a name in
		// full-width parentheses. Text with neither yields null.
		GetPageSource source = new GetPageSource();
		assertEquals("示例日报", source.getPageSource("2012-03-05 10:20 来源：示例日报 作者：张三"));
		assertEquals("新华网", source.getPageSource("本文 （新华网） 报道"));
		assertNull(source.getPageSource("plain"));
	}

	@Test
	public void metaTagsAndNodesByAttribute() {
		// Meta lookup ignores case here: keywords finds the Keywords tag, and REFRESH finds the
		// refresh tag's content.
		assertEquals("公园,春季", MetaInfo.getMetaInfo(Parser.createParser(HTML, "utf-8"), "keywords"));
		assertEquals("0; URL=/x.html", com.fenrivia.crawler.indexspider.fun.GetNodebyAttr
				.getMetaInfo(Parser.createParser(HTML, "utf-8"), "REFRESH"));
		// Both GetNodebyAttr classes filter by tag and attribute value. Divs one and three match
		// class a, and elementAt(1) is the second of them in document order.
		assertEquals(2, com.fenrivia.crawler.general.ie.GetNodebyAttr
				.getNodeByAttribute(Parser.createParser(HTML, "utf-8"), "div", "class", "a").size());
		assertEquals("three", com.fenrivia.crawler.indexspider.fun.GetNodebyAttr
				.getNodeByAttribute(Parser.createParser(HTML, "utf-8"), "div", "class", "a").elementAt(1).toPlainTextString());
	}

	@Test
	public void linksAreExtractedFromARegionOrByFilter() throws Exception {
		// Absolute article URLs expected from the paper page's articles list, after any item
		// linking under /ad/ has been removed by the last regex.
		List<String> articles = Arrays.asList("http://news.example.com/2012-03-05/a1.html", "http://news.example.com/2012-03-05/a2.html");
		assertEquals(articles, new PageLink().getPageLinks("http://news.example.com/paper/index-1.html", "<ul class=\"articles\">",
				"</ul>", "utf-8", "<li><a href=\"/ad/[^\"]*\">[^<]*</a></li>", "0"));
		Gather paper = new Gather(); // its entry page refreshes to paper/index-1.html
		paper.setSiteName("http://news.example.com/");
		paper.setPrefix("<ul class=\"articles\">");
		paper.setSuffix("</ul>");
		paper.setEncode("utf-8");
		paper.setOutregex("<li><a href=\"/ad/[^\"]*\">[^<]*</a></li>");
		// The Gather overload must reach the same two links from the site root as the direct call
		// reaches from the paper page.
		assertEquals(articles, new PageLink().getPageLinks(paper));
		// Given both the /list/ rule and the article regex, the list link and the article link
		// both come back at depth 1, in page order. UrlExtract, given only /list/, returns just
		// the list link.
		assertEquals(Arrays.asList("http://www.example.com/list/1.html 1", "http://www.example.com/article/1.html 1"),
				urls(new WebsiteExtract().getPageLinks1(new Parser("http://www.example.com/"), "http://www.example.com/",
						"example.com", "/list/", 1, "/article/\\d+\\.html")));
		assertEquals(Arrays.asList("http://www.example.com/list/1.html 1"), urls(new UrlExtract().getPageLinks(
				new Parser("http://www.example.com/"), "http://www.example.com/", "example.com", 1, "/list/")));
	}

	@Test
	public void linksAreResolved() throws Exception {
		// A query-only link replaces the base's query and keeps its path. ../ climbs one folder. A
		// javascript: link gives null.
		assertEquals("http://a.com/x/list.asp?Page=2", NextPage.getRealURL(new URL("http://a.com/x/list.asp?code=B"), "?Page=2"));
		assertEquals("http://a.com/z.html", NextPage.getRealURL(new URL("http://a.com/x/y.html"), "../z.html"));
		assertNull(NextPage.getRealURL(new URL("http://a.com/"), "javascript:void(0)"));
		// getLink resolves against the page's folder: ../ from /x/y/ gives /x/, ./ from /x/ stays
		// in /x/, a bare name joins /x/y/, and a leading / goes to the host root.
		assertEquals("http://a.com/x/z.html", NextPage.getLink("../z.html", "http://a.com/x/y/p.html"));
		assertEquals("http://a.com/x/z.html", NextPage.getLink("./z.html", "http://a.com/x/"));
		// NewspapersUrl follows refresh.html's meta refresh to index-2.html, resolved to an
		// absolute URL.
		assertEquals("http://news.example.com/paper/index-2.html", NewspapersUrl.getUrl("http://news.example.com/paper/refresh.html", "utf-8"));
		assertEquals("http://a.com/x/y/z.html", NextPage.getLink("z.html", "http://a.com/x/y/p.html"));
		assertEquals("http://a.com/z.html", NextPage.getLink("/z.html", "http://a.com/x/y/p.html"));
		// SaveHtml and SaveJSHtml resolve bare and root-relative links the same way
		// NextPage.getLink does.
		assertEquals("http://a.com/x/z.html", new SaveHtml().getLink("z.html", "http://a.com/x/p.html"));
		assertEquals("http://a.com/z.html", new SaveHtml().getLink("/z.html", "http://a.com/x/p.html"));
		assertEquals("http://a.com/x/z.html", new SaveJSHtml().getLink("z.html", "http://a.com/x/p.html"));
		assertEquals("http://a.com/z.html", new SaveJSHtml().getLink("/z.html", "http://a.com/x/p.html"));
	}

	@Test
	public void domains() {
		Domain domain = new Domain();
		assertEquals("sina.com.cn", domain.getDomain("http://news.sina.com.cn/c/1.shtml"));
		assertEquals("example.com", domain.getDomain("http://www.example.com/"));
		assertEquals("news.sina.com.cn", Domain.get2Domain("http://news.sina.com.cn/c/1.shtml"));
		assertEquals("example.com", Domain.get2Domain("http://www.example.com/"));
		assertTrue(domain.isDomain("http://a.example.com/", "b.example.com"));
		assertFalse(domain.isDomain("http://10.0.0.1/", "http://10.0.0.2/"));
		assertTrue(domain.isDomain("http://10.0.0.1/a", "http://10.0.0.1:8080/b"));
	}

	@Test
	public void filterWordsAndUrlFilter() {
		assertEquals("example.com/news/", FilterWord.getFilterWord("http://www.example.com/news/1.html"));
		assertEquals("http://news.sina.com.cn/", FilterWord.getFilterWord("http://news.sina.com.cn/"));
		assertEquals("example", FilterWord.getFilterWord1("http://www.example.com/news/1.html"));
		// urlFilter uses find, so the regex may match anywhere in the URL; a null URL or regex
		// gives false.
		assertTrue(AutoHome.urlFilter("http://www.example.com/article/1.html", "/article/\\d+"));
		assertFalse(AutoHome.urlFilter("http://www.example.com/list/1.html", "/article/\\d+"));
		assertFalse(AutoHome.urlFilter("http://www.example.com/list/1.html", null));
		assertFalse(AutoHome.urlFilter(null, "list"));
	}

	@Test
	public void statusCodeAndOutputFolder() {
		MainSpider spider = new MainSpider();
		// getResponseCode returns the server's HTTP status: 200 for list.html and 404 for
		// none.html.
		assertEquals(200, spider.getResponseCode("http://news.example.com/list.html", true));
		assertEquals(404, spider.getResponseCode("http://news.example.com/none.html", true));
		// createFile makes base/host/ on disk and returns it, adding the slash when the base lacks
		// one. An https URL yields null.
		assertEquals("target/data/news.example.com/", spider.createFile("http://news.example.com/a/b.html", "target/data/"));
		assertTrue(new File("target/data/news.example.com").isDirectory());
		assertNull(spider.createFile("https://news.example.com/", "target/data/"));
		assertEquals("target/data/news.example.com/", spider.createFile("http://news.example.com/a/b.html", "target/data"));
	}

	@Test
	public void settingsAreReadAndFiltersJoined() {
		// Values come from the system settings file set up for the tests. A missing key yields
		// null rather than throwing.
		assertEquals("target/data/", GetProperty.readProperties("system", "filePath"));
		// The values in urlfilter.properties are joined with |, and there are two here; one of
		// them is the dated article path pattern.
		List<String> filters = Arrays.asList(GetProperty.readAllProperties("urlfilter.properties").split("\\|"));
		assertEquals(2, filters.size());
		assertTrue(filters.contains("/\\d{4}-\\d{2}-\\d{2}/\\w+\\.s?html?"));
		assertNull(GetProperty.readProperties("system", "nokey"));
	}

	@Test
	public void errorsAreLogged() throws Exception {
		// nanoTime makes the message unique per run. The check reads crawler.log from the working
		// directory and expects the exception's class and message in the form a stack trace prints
		// them.
		LogException.errLog("tools test " + System.nanoTime());
		LogException.errLog(new IllegalStateException("tools test exception"));
		String log = TestSupport.read("crawler.log");
		assertTrue(log.contains("tools test ") && log.contains("java.lang.IllegalStateException: tools test exception"));
	}
}
