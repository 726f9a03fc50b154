package com.fenrivia.crawler.general.page;

import static org.junit.Assert.assertEquals;

import com.fenrivia.crawler.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

public class PageTypeFinderTest {

	@BeforeClass
	public static void web() throws Exception {
		TestSupport.web();
	}

	/** J18: an article is a detail page, a page of article links a list page. */
	@Test
	public void articleIsDetailAndLinkListIsList() {
		assertEquals(PageType.DetailPage,
				PageTypeFinder.getPageType(new Page("http://news.example.com/2012-03-05/a1.html", "")));
		assertEquals(PageType.ListPage,
				PageTypeFinder.getPageType(new Page("http://news.example.com/list.html", "")));
	}
}
