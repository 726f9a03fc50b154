/*
 * Builds a news-search URL for search.sina.com.cn from a keyword, collects the URLs of its result
 * pages, and turns each fetched page into a list of LinkDesc entries. getUrlArray puts the
 * first-page URL first and appends the numbered paging links that getPaging finds. getRetSearchs
 * fetches one of those URLs through CharSetFilter and hands the parsed page to getDescs, which
 * reads title, link, abstract and date from each result block. Failures are logged and reported as
 * null rather than thrown.
 */
package com.fenrivia.crawler.general.search.video.sina;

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

public class Sina {
	/**
	 * Base for resolving the relative paging links in getPaging.
	 */
	public static String url = "http://search.sina.com.cn/";
	// http://search.sina.com.cn/?from=home&c=new&range=all&q=%E4%BC%97%E5%9F%8E&col=&source=&from=&country=&size=&time=&a=&page=1&pf=2131648991&ps=2142249850&dpc=1

	public String searchUrl(String seachtext) {
		if (null == seachtext) {
			return null;
		}
		if (seachtext != null && !"".equals(seachtext)) {
			// The keyword is appended without URL encoding, so callers encode it first; SinaEx,
			// for example, turns '+' into '%20' before calling.
			return "http://search.sina.com.cn/?from=home&range=all&c=news&q="
					+ seachtext;
		} else {
			return null;
		}

	}

	public RetSearch getRetSearchs(String strurl) {
		if (null == strurl) {
			return null;
		}
		RetSearch rs = new RetSearch();
		try {
			Print.printoutln(strurl);
			// The page is downloaded as text and parsed from that string; a null source yields
			// null rather than an empty result.
			StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);
			if (null == sb) {
				return null;
			}
			Parser parser = new Parser(sb.toString());

			rs.list = getDescs(parser);
			return rs;
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}

	}

	public String[] getUrlArray(String seachText) {
		if (null == seachText) {
			return null;
		}
		// 第一页
		String strurl = searchUrl(seachText);

		try {
			// The parser is given the first-page URL itself, so the paging block comes from that
			// page as htmlparser loads it.
			Parser parser = new Parser(strurl);

			// 获取后续几页 (第一页已经读取过了)
			String[] urls = getPaging(parser);
			if (urls == null) {
				String[] lastUrls = { strurl };
				return lastUrls;
			}
			// The result always starts with the first-page URL: paging links p2 and p3 give
			// {first, p2, p3}, and no paging gives just {first}.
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

	/**
	 * 获取每页连接 控制页面读取
	 */
	public static String[] getPaging(Parser parser) {
		if (null == parser)
			return null;
		// 获取分页节点 tag=div class=pagebox
		// 共47页 首页 上一页 1 2 3 4 下一页 末页
		// 跳转
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "div",
				"class", "pagebox");
		int linkSize = linkList.size();
		if (null == linkList || linkSize == 0) {
			LogException.errLog("Get Zol PagingNode Error! list = 0 or null");
			return null;
		}
		// When several pagebox divs match, only the first is used and the extra ones are just
		// logged.
		if (linkSize > 1) {
			LogException.errLog("Get Zol PagingNode Error! list > 1");
		}

		// 获取分页链接
		Node node = linkList.elementAt(0); // 只有一个结点
		NodeList linkNodelist = node.getChildren(); // 获取结点下所有链接
		if (linkNodelist == null || linkNodelist.size() == 0) {
			return null;
		}

		int childCount = linkNodelist.size();

		// Sized to the child count and indexed by child position, so non-link children leave null
		// slots that the second loop drops.
		String[] pageUrls = new String[childCount];

		int j = 0;
		for (int i = 0; i < childCount; i++) {
			// Only the numbered page links are taken, not 下一页 or 末页.
			if (linkNodelist.elementAt(i) instanceof LinkTag
					&& linkNodelist.elementAt(i).toPlainTextString().trim().matches("\\d+")) {
				String url = ((LinkTag) linkNodelist.elementAt(i))
						.extractLink().replace("amp;", ""); // 获取url标签里面的链接地址
				url = GetLink.getRealURL(Sina.url, url);
				pageUrls[i] = url;
				j++;
			}
		}
		// Example: children [text, link '1', text, link '2', link '下一页'] fill slots 1 and 3, j =
		// 2, and the result holds two URLs in page order.
		String[] urls = new String[j];
		j = 0;
		for (int i = 0; i < pageUrls.length; i++) {
			if (pageUrls[i] == "" || pageUrls[i] == null) {

			} else {
				urls[j] = pageUrls[i];
				j++;
			}
		}
		return urls;

	}

	public static List<LinkDesc> getDescs(Parser parser) {
		if (null == parser)
			return null;

		String tag = "div";
		String attr = "class";
		String value = "box-result clearfix";

		// The parser may already have been walked, so it is rewound before searching for result
		// blocks.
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

				NodeList titleList = GetNodebyAttr.getNodeByAttribute(nodeTemp,
						"h2", null, null);
				// A block without an h2 is dropped and never reaches the returned list.
				if (titleList == null || titleList.size() == 0) {
					continue;
				}
				String title = titleList.elementAt(0).toHtml();
				Pattern pattern = Pattern.compile("<a.*?>(.*?)</a>",
						Pattern.CASE_INSENSITIVE | Pattern.DOTALL
								| Pattern.UNICODE_CASE);
				Matcher matcher = pattern.matcher(title);
				if (matcher.find()) {
					title = matcher.group(1);
					// Nested tags such as highlight spans are stripped from the first anchor's
					// text; if no anchor matches, the whole h2 HTML stays as the title.
					title = title.replaceAll("<.*?>", "");
				}
				linkDesc.title = title;

				pattern = Pattern.compile("<a href=\"(.*?)\"",
						Pattern.CASE_INSENSITIVE | Pattern.DOTALL
								| Pattern.UNICODE_CASE);
				matcher = pattern.matcher(titleList.elementAt(0).toHtml());
				if (matcher.find()) {
					// The href must directly follow '<a '; otherwise url stays null and SinaEx
					// skips the entry.
					linkDesc.url = matcher.group(1);
				}

				// abs
				NodeList contentList = GetNodebyAttr.getNodeByAttribute(
						nodeTemp, "p", "class", "content");
				if (contentList != null && contentList.size() != 0) {
					linkDesc.source = contentList.elementAt(0)
							.toPlainTextString();
				} else {
					// source也是页面标题
					linkDesc.source = linkDesc.title;
				}

				// 发布日期
				// <span class="fgreen time">01月13日 11:54</span>
				NodeList dateList = GetNodebyAttr.getNodeByAttribute(nodeTemp,
						"span", "class", "fgreen time");
				if (dateList != null && dateList.size() > 0) {
					// DatePattern converts the span text, such as '01月13日 11:54'; without a date
					// span the date is left unset.
					linkDesc.date = new DatePattern().getDate(dateList
							.elementAt(0).toPlainTextString());
				}
				list.add(linkDesc);
			}
		}
		return list;
	}

}
