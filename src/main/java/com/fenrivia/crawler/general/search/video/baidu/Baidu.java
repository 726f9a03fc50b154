/*
 * Builds Baidu news search URLs for a keyword, finds the result pages from the pager block, and
 * pulls a title, link, source text and date out of each result cell with htmlparser and regular
 * expressions. getUrlArray reads the first result page and returns it followed by the pager links,
 * which are resolved against the static url base. getRetSearchs is then called once per returned
 * URL: it fetches the source through CharSetFilter and hands a parser to getDescs. Failures
 * surface as null returns, and parser errors are logged.
 */
package com.fenrivia.crawler.general.search.video.baidu;

import com.fenrivia.crawler.fun.DatePattern;
import com.fenrivia.crawler.fun.GetLink;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.fun.CharSetFilter;
import com.fenrivia.crawler.general.fun.Print;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class Baidu {

	/**
	 * Base that relative pager links are resolved against in getPaging; being static, a change
	 * affects every instance.
	 */
	public static String url = "http://news.baidu.com/";

	/**
	 * The keyword is appended unencoded to a fixed query string, so callers pass it already
	 * URL-encoded, as BaiduEx does. A null keyword yields null.
	 */
	public String searchUrl(String seachtext) {
		if (seachtext != null && seachtext != "") {
			return "http://news.baidu.com/ns?word=" + seachtext
					+ "&rn=20&tn=news&from=news&ie=gb2312&sr=0&cl=2&ct=1&prevct=no";
		} else {
			return null;
		}
	}

	/*
	 * get Details
	 */
	public RetSearch getRetSearchs(String strurl) {
		if (null == strurl) {
			return null;
		}
		RetSearch rs = new RetSearch();

		Parser parser;
		try {
			Print.printoutln(strurl);
			// The parser is built from the fetched page text, not from the URL, so the page is
			// read only once here.
			StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);
			if (null == sb) {
				return null;
			}
			parser = new Parser(sb.toString());

			/*
			 * Get Details
			 */
			rs.list = getDescs(parser);

		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
		return rs;
	}

	/**
	 * 根据搜索词生成结果页链接数组，第一项为搜索首页，其后为分页链接
	 */
	public String[] getUrlArray(String seachText) {
		if (null == seachText) {
			return null;
		}

		String strurl = searchUrl(seachText);
		Parser parser;
		try {
			// Here the parser gets the search URL string itself, unlike getRetSearchs, and is used
			// only to read the pager block.
			parser = new Parser(strurl);
			String[] urls = getPaging(parser);
			// With no pager the result is just the first page; with three pager links it is four
			// entries, strurl at index 0 and the links at 1 to 3 in document order.
			if (urls == null) {
				String lastUrls[] = { strurl };
				return lastUrls;
			} else {
				String lastUrls[] = new String[urls.length + 1];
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

	public static String[] getPaging(Parser parser) {
		if (null == parser) {
			return null;
		}
		String tag = "div";
		String attr = "class";
		String value = "page";
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr,
				value);
		int linkSize = linkList.size();
		// 判断list的size
		if (null == linkList || (linkSize == 0)) {
			LogException.errLog("Get Zol PagingNode Error! list = 0 or null");
			return null;
		}
		// When several pager blocks exist, the mismatch is only logged and the first block is
		// used.
		if (linkSize > 1) {
			LogException.errLog("Get Zol PagingNode Error! list > 1");
		}
		// Get Node
		Node node = linkList.elementAt(0);

		// 提取子节点
		NodeList linkNodelist = node.getChildren();
		if (linkNodelist == null || linkNodelist.size() == 0) {
			return null;
		}

		int childCount = linkNodelist.size();
		String[] pageUrls = new String[childCount];
		int j = 0;
		for (int i = 0; i < childCount; i++) {

			// A child counts as a link when its text starts with a or A, the way an anchor tag's
			// text begins.
			String tagName = linkNodelist.elementAt(i).getText()
					.substring(0, 1).toLowerCase();
			if (tagName.equals("a")) {
				// Strips "amp;" so an "&amp;" in the href becomes "&", then resolves relative
				// links against Baidu.url.
				String url = ((LinkTag) linkNodelist.elementAt(i))
						.extractLink().replace("amp;", "");
				url = GetLink.getRealURL(Baidu.url, url);
				// Links are stored at their child index, which leaves null gaps for other
				// children; j counts the links so the next array can be sized exactly.
				pageUrls[i] = url;
				j++;
			} else {
				continue;
			}

		}
		String[] urls = new String[j];
		j = 0;
		// Compacts the gaps: children [a, span, a] give pageUrls [u1, null, u2], j = 2, and urls
		// [u1, u2].
		for (int i = 0; i < pageUrls.length; i++) {

			if (pageUrls[i] == "" || pageUrls[i] == null) {
				continue;
			}
			urls[j] = pageUrls[i];
			j++;
		}

		return urls;
	}

	public static List<LinkDesc> getDescs(Parser parser) {
		if (null == parser) {
			return null;
		}

		String tag = "td";
		String attr = "class";
		String value = "text";
		// Rewinds so the scan starts from the top even if this parser was already iterated.
		parser.reset();
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr,
				value);

		List<LinkDesc> list = new LinkedList<LinkDesc>();
		int n = nList.size();
		Node nodeTemp = null;
		LinkDesc linkDesc = null;

		for (int i = 0; i < n; i++) {
			nodeTemp = nList.elementAt(i);
			if (null != nodeTemp) {
				linkDesc = new LinkDesc();
				// Get Title
				String title = nodeTemp.toHtml();
				Pattern pattern;
				Matcher matcher;
				// The title is the first anchor's inner HTML with tags stripped, e.g. <a
				// href="x"><b>Fed</b> rate</a> gives "Fed rate"; with no anchor the whole cell
				// HTML stays as the title.
				pattern = Pattern.compile("<a.*?>(.*?)</a>", Pattern.DOTALL
						| Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				matcher = pattern.matcher(title);
				if (matcher.find()) {
					title = matcher.group(1);
					title = title.replaceAll("<.*?>", "");
				}
				linkDesc.title = title;

				// Matches only an anchor written exactly as <a href="..."; otherwise url stays
				// null and BaiduEx skips the entry.
				pattern = Pattern.compile("<a href=\"(.*?)\"", Pattern.DOTALL
						| Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				matcher = pattern.matcher(nodeTemp.toHtml());
				if (matcher.find()) {
					linkDesc.url = matcher.group(1);
				}

				// Get Content
				pattern = Pattern.compile("<FONT size=\"-1\">(.*)</font>",
						Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				matcher = pattern.matcher(nodeTemp.toHtml());
				if (matcher.find()) {
					String content = matcher.group(1);
					content = content.replaceAll("<.*?>", "");
					linkDesc.source = content;
				} else {
					linkDesc.source = linkDesc.title;
				}

				// Get Date
				pattern = Pattern.compile("<font color=\"#6f6f6f\">(.*?)</font>",
						Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				matcher = pattern.matcher(nodeTemp.toHtml());
				if (matcher.find()) {

					// The first grey font element is parsed by DatePattern; when it is absent,
					// date is not assigned.
					linkDesc.date = new DatePattern().getDate(matcher.group(1));
				}
				
				list.add(linkDesc);

			}
		}
		return list;
	}
}
