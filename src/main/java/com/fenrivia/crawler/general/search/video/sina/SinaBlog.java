/*
 * Does the same job as Sina for blog posts found through uni.sina.com.cn: searchUrl builds the
 * blog query, getUrlArray pairs it with a fixed set of follow-up page URLs, and getRetSearchs
 * fetches one page and lets getDescs split it into LinkDesc entries. getDescs works on the raw
 * HTML of the result container with regular expressions instead of walking nodes, taking one <dl>
 * block per post.
 */
package com.fenrivia.crawler.general.search.video.sina;

import com.fenrivia.crawler.fun.DatePattern;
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

import org.htmlparser.Parser;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class SinaBlog {
	public static String url = "http://uni.sina.com.cn/";
	public String searchUrl(String seachtext) {
		if (null == seachtext) {
			return null;
		}
		if (seachtext != null && seachtext != "") {
			// The keyword goes unencoded between k= and the fixed blog parameters.
			return "http://uni.sina.com.cn/c.php?k="
					+ seachtext + "&t=blog&ts=bpost&stype=all";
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
			Parser parser = new Parser(strurl);

			// 获取后续几页 (第一页已经读取过了)
			String[] urls = getPaging(parser, strurl);
			if (urls == null) {
				String[] lastUrls = { strurl };
				return lastUrls;
			}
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
	public static String[] getPaging(Parser parser, String url) {
		if (null == parser)
			return null;
		// 第2页到第11页
		String[] urls = new String[10];

		// No page count is read from the site: for a first URL u this yields u&page=2 through
		// u&page=11, whether or not those pages exist.
		for (int i = 0; i < 10; i++) { 
			urls[i] = url + "&page="+(i+2);
		}
		return urls;

	}

	public static List<LinkDesc> getDescs(Parser parser) {
		if (null == parser)
			return null;

		String tag = "div";
		String attr = "class";
		String value = "blogResult_arti";

		parser.reset();

		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr,
				value);
		// Unlike Sina.getDescs, a page with no result container or no <dl> blocks gives null,
		// which SinaEx treats as nothing to store.
		if (nList == null || nList.size() == 0) {
			return null;
		}

		List<String> strList = new ArrayList<String>();
		// Only the first blogResult_arti div is scanned; the lazy match takes each <dl>...</dl> on
		// its own instead of one span from the first <dl> to the last </dl>.
		Pattern pattern = Pattern.compile("<dl>.*?</dl>",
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

			pattern = Pattern
					.compile("<a.*?>(.*?)</a>", Pattern.CASE_INSENSITIVE
							| Pattern.DOTALL | Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				String title = matcher.group(1);
				title = title.replaceAll("<.*?>", "");
				linkDesc.title = title;
			}

			// With CASE_INSENSITIVE this matches '<a href=' as well as '<A href='; the first href
			// in the block becomes the url.
			pattern = Pattern.compile("<A href=\"(.*?)\"",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL
							| Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				linkDesc.url = matcher.group(1);
			}

			// abs
			pattern = Pattern.compile("<dd>(.*?)</dd>",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL
							| Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				String content = matcher.group(1);
				// Tags inside the first <dd> are stripped and whitespace trimmed; without a <dd>
				// the title is reused as source.
				content = content.replaceAll("<.*?>", "").trim();
				linkDesc.source = content;
			} else {
				linkDesc.source = linkDesc.title;
				// source也是页面标题
			}
			// <em class="txtb">2016-05-18</em>
			pattern = Pattern.compile("<em class=\"txtb\">.*?</em>",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL
							| Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				// The matched element goes to DatePattern with its tags still on, not just the
				// date text inside.
				linkDesc.date = new DatePattern().getDate(matcher.group());
			}
			list.add(linkDesc);
		}
		return list;
	}
}
