/*
 * Checks CharSetFilter fetching a page and re-reading it with its meta charset, PageNode writing a
 * parsed DOM back as text, and ContentExtractor's charset helpers.
 */
package com.fenrivia.crawler.general.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrivia.crawler.TestSupport;
import com.fenrivia.crawler.general.ie.ContentExtractor;

import org.junit.Test;

public class CharSetFilterTest {

	/** The page is served without a charset header: the meta charset makes it re-read as utf-8. */
	@Test
	public void pageIsReReadWithItsMetaCharset() throws Exception {
		TestSupport.web();
		CharSetFilter filter = new CharSetFilter();
		String html = filter.getHtmlSource("http://news.example.com/2012-03-05/a1.html").toString();
		// After getHtmlSource, the charset field holds the charset that was found, here the one
		// from the meta tag.
		assertEquals("utf-8", filter.charset);
		assertTrue(html.startsWith("<HTML><HEAD>\n<META content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\">\n<TITLE>示例新闻一"));
		assertTrue(html.contains("<A href=\"/\">首页</A> | <A href=\"/index1.html\">新闻</A></DIV>"));
	}

	/** PageNode writes names upper case, attributes as given, text escaped, comments dropped. */
	@Test
	public void pageNodeWritesTheDomBackExactly() {
		String html = PageNode.prettyPrint(new CharSetFilter().getDocument(
				"<p class=x title='a\"b'>1 &lt; 2 &amp;&nbsp;<!-- c --><br><img src=i.png></p>")).toString();
		// Wrapper HTML, HEAD and BODY are added. The quote inside an attribute becomes &quot;,
		// &nbsp; becomes &#160;, and BR and IMG get no closing tags.
		assertEquals("<HTML><HEAD></HEAD><BODY><P class=\"x\" title=\"a&quot;b\">1 &lt; 2 &amp;&#160;<BR><IMG src=\"i.png\"></P></BODY></HTML>", html);
		// Blank input gives no document.
		assertNull(new CharSetFilter().getDocument(" "));
	}

	@Test
	public void charsetComesFromContentTypeAndIsNormalised() {
		assertEquals("UTF8", ContentExtractor.getCharset("text/html; charset=UTF8"));
		assertNull(ContentExtractor.getCharset("text/html"));
		// Spelling variants normalise to the same name; an unknown name falls back to gbk, and
		// null stays null.
		assertEquals(ContentExtractor.adjustCharSet("utf8"), ContentExtractor.adjustCharSet("UTF-8"));
		assertEquals("gbk", ContentExtractor.adjustCharSet("no-such-charset"));
		assertNull(ContentExtractor.adjustCharSet(null));
	}
}
