/*
 * Builds a news search address for a keyword, narrowed by a URL-encoded site: filter, then gathers
 * that page plus its paging links and turns each fetched results page into LinkDesc records.
 * getUrlArray uses searchUrl and getPaging. getRetSearchs fetches page HTML through CharSetFilter
 * and passes a parser to getDescs. Paging is read by walking tags, but getDescs splits the results
 * list with regular expressions over its HTML. Parser errors are logged and returned as null.
 */
package com.fenrivia.crawler.general.search.video.s163;

import com.fenrivia.crawler.fun.DateExtract;
import com.fenrivia.crawler.fun.DatePattern;
import com.fenrivia.crawler.fun.GetLink;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.fun.CharSetFilter;
import com.fenrivia.crawler.general.fun.Print;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import java.util.ArrayList;
import java.util.Date;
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
 * 
 * 网易 http://news.youdao.com/search
 * 
 */
public class S163 {
	/**
	 * Base address against which relative paging links are resolved in getPaging.
	 */
	public static String url = "http://news.youdao.com/";

	/**
	 * 
	 * @param seachtext
	 *            搜索词
	 * @return url
	 */
	public String searchUrl(String seachtext) {
		// A null word gives null. The word is appended without encoding, followed by the encoded
		// site filter and a fixed query parameter, so callers pass it already escaped.
		if (seachtext == null || seachtext == "") {
			return null;
		}
		return "http://news.youdao.com/search?q=" + seachtext
				+ "%20site%3A163.com&keyfrom=web.top";
	}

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
			}
			// A null page source and a ParserException both end in null, so callers get one value
			// for any failure.
			Parser parser = new Parser(sb.toString());
			rs.list = getDescs(parser);

			return rs;
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
	}

	/**
	 * 获取搜索url及分页
	 */
	public String[] getUrlArray(String seachText) {
		if (null == seachText) {
			return null;
		}

		String strurl = searchUrl(seachText);

		try {
			// Paging links are read from the first results page, built on the search address
			// itself; that page is fetched again later through getRetSearchs.
			Parser parser = new Parser(strurl);
			String[] urls = getPaging(parser);
			if (urls == null) {
				String[] lastUrls = { strurl };
				return lastUrls;
			}

			// The search address always comes first, then the paging links in document order.
			String[] lastUrls = new String[urls.length + 1];
			lastUrls[0] = strurl;
			for (int i = 0; i < urls.length; i++) {
				lastUrls[i + 1] = urls[i];
			}
			return lastUrls;
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
	}

	public static String[] getPaging(Parser parser) {
		if (null == parser) {
			return null;
		}
		// Only the first div with id pagination is used; a second one is only logged.
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "div",
				"id", "pagination");
		int linkSize = linkList.size();
		if (null == linkList || linkSize == 0) {
			LogException
					.errLog("Get Zol PagingNode Error! list = 0 or null");
			return null;
		}
		if (linkSize > 1) {
			LogException.errLog("Get Zol PagingNode Error! list > 1");
		}

		Node node = linkList.elementAt(0);
		NodeList linkNodelist = node.getChildren();
		if (linkNodelist == null || linkNodelist.size() == 0) {
			return null;
		}
		String url = null;
		int childCount = linkNodelist.size();
		String[] pageUrls = new String[childCount];
		int j = 0;
		for (int i = 0; i < childCount; i++) {
			// A child counts as a link when its text starts with "a" in either case, and only then
			// is it cast to LinkTag.
			String tagName = linkNodelist.elementAt(i).getText().substring(0, 1).toLowerCase(); // 跳转链接规则
			if (!tagName.equals("a"))
				continue; // 不是链接
			url = ((LinkTag) linkNodelist.elementAt(i)).extractLink()
					.replace("amp;", "");
			url = GetLink.getRealURL(S163.url, url);
			// Slots follow child position, so non-link children leave null gaps that the next loop
			// removes, with j counting the links; e.g. [a, text, a] gives two urls. Duplicates are
			// kept.
			pageUrls[i] = url;
			j++;
		}
		String[] urls = new String[j];
		j = 0;
		for (int i = 0; i < pageUrls.length; i++) {
			if (pageUrls[i] != "" && pageUrls[i] != null) {
				urls[j] = pageUrls[i];
				j++;
			}
		}
		return urls;
	}

	/**
	 * Splits the ul with id "results" into li fragments with a regex and builds one LinkDesc per
	 * fragment. Returns null when there is no such ul or no li in it.
	 */
	public static List<LinkDesc> getDescs(Parser parser) {
		if (null == parser) {
			return null;
		}
		String tag = "ul";
		String attr = "id";
		String value = "results";
		// Rewinds the parser so the search starts from the top of the document.
		parser.reset();
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr,
				value);

		if (nList == null || nList.size() == 0) {
			return null;
		}
		List<String> strList = new ArrayList<String>();
		// Each match runs from an <li to the first following </li...>, so a nested list would cut
		// a result short. E.g. "<li>A</li><li>B</li>" gives two fragments.
		Pattern pattern = Pattern.compile("<li.*?</li.*?>",
				Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher matcher;
		matcher = pattern.matcher(nList.elementAt(0).toHtml());

		while (matcher.find()) {
			strList.add(matcher.group());
		}
		// No li fragments means null rather than an empty list, and S163Ex checks for that.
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

			// Title, url and date come only from the first h3; a fragment without one keeps them
			// null but is still added.
			pattern = Pattern.compile("<h3>(.*?)</h3>",
					Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				String s = matcher.group(1);

				pattern = Pattern.compile("<a.*?>(.*?)</a>",
						Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				matcher = pattern.matcher(s);
				if (matcher.find()) {
					String title = matcher.group(1);
					title = title.replaceAll("<.*?>", "");
					linkDesc.title = title;
				}

				// The address is taken only when href is the first attribute right after "<a ";
				// otherwise url stays null and S163Ex skips the entry.
				pattern = Pattern.compile("<a href=\"(.*?)\"",
						Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				matcher = pattern.matcher(s);
				if (matcher.find()) {
					linkDesc.url = matcher.group(1);
				}

				pattern = Pattern.compile(
						"<span class=\"green stat\">(.*?)</span>",
						Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				matcher = pattern.matcher(s);
				if (matcher.find()) {
					String dateStr = matcher.group(1);
					// The words for yesterday and the day before become the "1天前" and "2天前" forms
					// before parsing. If DatePattern returns null, DateExtract is tried on the
					// same text.
					dateStr = dateStr.replace("昨天", "1天前");
					dateStr = dateStr.replace("前天", "2天前");
					Date date = new DatePattern().getDate(dateStr);
					if (date == null)
						date = new DateExtract().getDate(dateStr);
					linkDesc.date = date;
				}
			}

			pattern = Pattern.compile("<p>(.*?)</p>",
					Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			// The summary comes from the first p in the fragment; without one it falls back to the
			// title, which is null when there was no h3.
			if (matcher.find()) {
				String content = matcher.group(1);
				// nobr blocks, in any case, are removed whole, text included, before the remaining
				// tags are stripped.
				content = content.replaceAll("(?i)<nobr>.*?</nobr>", "");
				content = content.replaceAll("<.*?>", "");
				linkDesc.source = content;
			} else {
				linkDesc.source = linkDesc.title;
			}

			list.add(linkDesc);

		}
		return list;
	}

}
