/*
 * Builds keyword search URLs for article results on search.zol.com.cn, gathers the further result
 * pages from the pager, and turns each fetched page into LinkDesc entries. getUrlArray combines
 * searchUrl with getPaging. getRetSearchs downloads one page through CharSetFilter and passes a
 * Parser to getDescs, which walks the dl.mid_dl result blocks through attribute lookups, plus a
 * regular expression for the link. A fetch or parse failure yields null, and a ParserException is
 * logged.
 */
package com.fenrivia.crawler.general.search.video.zol;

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

/**
 * 中关村在线处理实现 
 */
public class Zol {
	/**
	 * Base for resolving relative pager links in getPaging; it is public and not final.
	 */
	public static String url = "http://search.zol.com.cn/";

	/**
	 * 构造请求url
	 * 
	 * @return
	 */
	public String searchUrl(String seachtext) {
		if (seachtext != null && seachtext != "") {
			// The keyword is appended unencoded, so ZolEx encodes "+" before calling this.
			return "http://search.zol.com.cn/s/article_more.php?keyword="
					+ seachtext + "&c=SearchList";
		} else {
			return null;
		}
	}

	/**
	 * Returns null for a null URL, an unfetchable page or a parse error; otherwise a RetSearch
	 * whose list is built by getDescs.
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
	 * Element 0 is always the search URL, followed by the resolved pager links; with no pager the
	 * result is a one-element array.
	 */
	public String[] getUrlArray(String seachText) {
		if (null == seachText) {
			return null;
		}
		String strurl = searchUrl(seachText);
		try {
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
				"class", "page clearfix");
		int linkSize = linkList.size();
		if (null != linkList && linkSize != 0) {
			// Several pager blocks are only logged, and the first one is used.
			if (linkSize > 1) {
				LogException.errLog("Get Zol PagingNode Error! list > 1");
			}
			Node node = linkList.elementAt(0);
			NodeList linkNodelist = node.getChildren();
			if (linkNodelist == null || linkNodelist.size() == 0) {
				return null;
			}
			int childCount = linkNodelist.size();
			// Slots follow child positions, so non-anchor children leave null gaps, and j counts
			// the anchors to size the result.
			String[] pageUrls = new String[childCount];
			int j = 0;
			for (int i = 0; i < childCount; i++) {

				// Children whose text starts with "a" are cast to LinkTag. "amp;" is dropped so
				// "&amp;" becomes "&", and relative links resolve against Zol.url.
				String tagName = linkNodelist.elementAt(i).getText()
						.substring(0, 1).toLowerCase();
				if (tagName.equals("a")) {
					String url = ((LinkTag) linkNodelist.elementAt(i))
							.extractLink().replace("amp;", "");
					url = GetLink.getRealURL(Zol.url, url);
					pageUrls[i] = url;
					j++;

				}
			}
			// Compacts the gaps: children [a, text, a] give [u1, null, u2] and then [u1, u2].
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

			// getUrlArray treats this null as a search with a single page.
			LogException.errLog("Get Zol PagingNode Error! list = 0 or null");
			return null;
		}

	}

	/**
	 * 获取zol item 显示list<br>
	 * 
	 * @param parser
	 * @return List<LinkDesc> 新闻信息Detail
	 */
	public static List<LinkDesc> getDescs(Parser parser) {
		if (null == parser) {
			return null;
		}
		// 寻找新闻列表
		String tag = "dl";
		String attr = "class";
		String value = "mid_dl";
		// Rewinds the parser so the lookup sees the whole document.
		parser.reset();
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr,
				value);

		// Unlike Yahoo.getDescs, this returns an empty list rather than null when the lookup finds
		// no blocks.
		List<LinkDesc> list = new LinkedList<LinkDesc>();
		int n = nList.size();
		Node nodeTemp = null;
		LinkDesc linkDesc = null;
		for (int i = 0; i < n; i++) {
			nodeTemp = nList.elementAt(i);
			if (null == nodeTemp) {
				continue;
			}
			linkDesc = new LinkDesc();

			// 查找标题元素
			NodeList titleList = GetNodebyAttr.getNodeByAttribute(nodeTemp,
					"dt", "class", "dt_a");
			// A block without a dt.dt_a title is dropped entirely.
			if (titleList == null || titleList.size() == 0) {
				continue;
			}
			linkDesc.title = titleList.elementAt(0).toPlainTextString();
			// 查找内容
			NodeList contentList = GetNodebyAttr.getNodeByAttribute(nodeTemp,
					"dd", "class", "d1_a");
			if (contentList == null || contentList.size() == 0) {
				// Without a dd.d1_a summary, the title is reused as the content.
				linkDesc.source = linkDesc.title;// 内容为标题
			} else {
				linkDesc.source = contentList.elementAt(0).toPlainTextString();
			}

			// 查找链接等 时间

			NodeList urlList = GetNodebyAttr.getNodeByAttribute(nodeTemp, "dd",
					"class", "d3_a");
			// Blocks lacking the dd.d3_a line are dropped, even though their title and content
			// were already read.
			if (urlList == null || urlList.size() == 0) {
				continue;
			}

			// 处理链接等
			String urlStr = urlList.elementAt(0).toHtml();
			// Group 1 is the anchor's visible text inside the span, not its href, so url holds
			// whatever text the page shows there; without a match url stays unset and ZolEx skips
			// the entry.
			Pattern pattern = Pattern.compile("<span><a href=.*?>(.*?)</a>",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL
							| Pattern.UNICODE_CASE);
			Matcher matcher = pattern.matcher(urlStr);
			if (matcher.find()) {
				linkDesc.url = matcher.group(1);

			}
			// date
			linkDesc.date = new DatePattern().getDate(urlStr);
			
			list.add(linkDesc);
		}
		return list;

	}
}
