/*
 * Builds search URLs for a news search on news.yahoo.cn limited to yahoo.com, collects the further
 * result-page URLs from the pager block, and turns each fetched page into LinkDesc entries.
 * getUrlArray combines searchUrl with getPaging to produce the list of pages. getRetSearchs then
 * downloads one page through CharSetFilter and hands an htmlparser Parser to getDescs, which cuts
 * the news block into <li> items with regular expressions. Failures return null rather than
 * throwing, and a ParserException is logged.
 */
package com.fenrivia.crawler.general.search.video.yahoo;

import com.fenrivia.crawler.fun.DatePattern;
import com.fenrivia.crawler.fun.GetLink;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.fun.CharSetFilter;
import com.fenrivia.crawler.general.fun.Print;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

/**
 * 雅虎新闻搜索处理实现
 */
public class Yahoo {
	/**
	 * Base against which relative pager links are resolved in getPaging; it is public, static and
	 * not final, so any change applies to every later call.
	 */
	public static String url = "http://news.yahoo.cn/";

	/**
	 * 构造请求url
	 * 
	 * @return
	 */
	public String searchUrl(String seachtext) {
		// The keyword is concatenated unencoded, so callers encode it first, as YahooEx does by
		// turning "+" into "%20".
		if (seachtext != null && seachtext != "") {
			return "http://news.yahoo.cn/s?q="
					+ seachtext + "+site%3Ayahoo.com";
		} else {
			return null;
		}
	}

	/**
	 * Returns null for a null URL, a page whose source could not be fetched, or a parse error;
	 * otherwise a RetSearch whose list may itself be null when the page has no news block or no
	 * items.
	 */
	public RetSearch getRetSearchs(String strurl) {
		if (null == strurl) {
			return null;
		}
		RetSearch rs = new RetSearch();
		try {
			Print.printoutln(strurl);
			StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);
			if (null == sb) {
				return null;
			} else {
				Parser parser = new Parser(sb.toString());
				rs.list = getDescs(parser);
				return rs;
			}
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
	}

	/**
	 * Element 0 is always the search URL, followed by the pager links in document order: a pager
	 * linking pages 2 and 3 gives {search, p2, p3}. With no pager the array holds only the search
	 * URL, and a ParserException yields null.
	 */
	public String[] getUrlArray(String seachText) {
		if (null == seachText) {
			return null;
		}
		String strurl = searchUrl(seachText);
		try {
			// The URL string itself is given to the Parser, which loads that resource so the pager
			// can be read from it.
			Parser parser = new Parser(strurl);
			String[] urls = getPaging(parser);
			if (urls == null) {
				String[] lastUrls = { strurl };
				return lastUrls;
			} else {
				String[] lastUrls = new String[urls.length + 1];
				lastUrls[0] = strurl;
				for (int i = 0; i < urls.length; i++) {
					lastUrls[i + 1] = urls[i];
				}
				return lastUrls;
			}

		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
	}

	/**
	 * 获取Paging链接
	 * 
	 * @param parser
	 * @return
	 */
	public static String[] getPaging(Parser parser) {
		if (null == parser) {
			return null;
		}
		// 寻找Paging
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "div",
				"id", "page");
		int linkSize = linkList.size();
		if (null != linkList && linkSize != 0) {
			// More than one matching pager block is only logged, and the first one is used.
			if (linkSize > 1) {
				LogException.errLog("Get Zol PagingNode Error! list > 1");
			}
			Node node = linkList.elementAt(0);
			NodeList linkNodelist = node.getChildren();
			if (linkNodelist == null || linkNodelist.size() == 0) {
				return null;
			}
			int childCount = linkNodelist.size();
			// Slots follow child positions, so text and other non-anchor children leave null gaps;
			// j counts the anchors so that the compacted array below has exactly that size.
			String[] pageUrls = new String[childCount];
			int j = 0;
			for (int i = 0; i < childCount; i++) {

				// Children whose text starts with "a" are taken as anchor tags and cast to
				// LinkTag. "amp;" is dropped so "&amp;" becomes "&", and relative links resolve
				// against Yahoo.url.
				String tagName = linkNodelist.elementAt(i).getText()
						.substring(0, 1).toLowerCase();
				if (tagName.equals("a")) {
					String url = ((LinkTag) linkNodelist.elementAt(i))
							.extractLink().replace("amp;", "");
					url = GetLink.getRealURL(Yahoo.url, url);
					pageUrls[i] = url;
					j++;

				}
			}
			// The second pass copies the filled slots in order: children [text, a, text, a] give
			// pageUrls [null, u1, null, u2], j=2 and urls [u1, u2].
			String[] urls = new String[j];
			j = 0;
			for (int i = 0; i < pageUrls.length; i++) {
				if (pageUrls[i] != "" && pageUrls[i] != null) {
					urls[j] = pageUrls[i];
					j++;
				}
			}
			return urls;
		} else {

			// A missing pager is logged and returns null, which getUrlArray treats as a
			// single-page result.
			LogException.errLog("Get Zol PagingNode Error! list = 0 or null");
			return null;
		}

	}

	/**
	 * 获取新闻 item 显示list<br>
	 * 
	 * @param parser
	 * @return List<LinkDesc> 新闻信息Detail
	 */
	public static List<LinkDesc> getDescs(Parser parser) {
		if (null == parser) {
			return null;
		}
		// 寻找新闻列表
		String tag = "div";
		String attr = "class";
		String value = "yst-news";
		// Rewinds the parser so the attribute search scans the document from its start, even if it
		// was read before.
		parser.reset();
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr,
				value);

		// Null when there is no yst-news block; only the first such block is scanned.
		if (nList == null || nList.size() == 0) {
			return null;
		}
		List<String> strList = new ArrayList<String>();
		// The pattern is non-greedy and DOTALL, so each match is one <li> element even when it
		// spans lines; a nested <li> would end the match at the first </li>.
		Pattern pattern = Pattern.compile("<li.*?>.*?</li>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL
						| Pattern.UNICODE_CASE);
		Matcher matcher = pattern.matcher(nList.elementAt(0).toHtml());
		while (matcher.find()) {
			strList.add(matcher.group());
		}

		if (strList.size() == 0) {
			return null;
		}
		List<LinkDesc> list = new LinkedList<LinkDesc>();
		int n = strList.size();
		String str = null;
		LinkDesc linkDesc = null;
		for (int i = 0; i < n; i++) {
			str = strList.get(i);
			linkDesc = new LinkDesc();

			// 查找标题元素
			pattern = Pattern.compile("<h3><a.*?>(.*?)</a>",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL
							| Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				String title = matcher.group(1);
				title = title.replaceAll("<.*?>", "");
				linkDesc.title = title;
			}

			// url
			pattern = Pattern.compile("<a href=\"(.*?)\"",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL
							| Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				linkDesc.url = matcher.group(1);
			}

			// source
			pattern = Pattern.compile("<p>(.*?)</p>",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL
							| Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				String content = matcher.group(1);
				// The "...&#160;<A ...</A>" tail must go before the generic tag stripping; once
				// tags are stripped this pattern can no longer match.
				content = content.replaceAll("\\.\\.\\.\\&#160;<A .*?</A>", "");
				content = content.replaceAll("<.*?>", "");
				linkDesc.source = content;
			} else {
				// Without a <p> summary, the title is reused as the content.
				linkDesc.source = linkDesc.title;
			}

			// date
			pattern = Pattern.compile("<span class=\"gray\">(.*?)</span>",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL
							| Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				// DatePattern converts the text of the gray span; without that span the date stays
				// unset.
				linkDesc.date = new DatePattern().getDate(matcher.group(1));
			}
			
			// Every <li> adds an entry, even when none of the patterns matched.
			list.add(linkDesc);
		}
		
		return list;

	}
}
