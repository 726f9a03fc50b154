/*
 * Holds one page of search results: its links, its paging links, and the current page number,
 * which starts at 1.
 */
package com.fenrivia.crawler.general.classes;

import java.util.List;

public class RetSearch {
	public List<LinkDesc> list = null;
	public List<LinkDesc> paging = null;
	public int curPage = 1;
}
