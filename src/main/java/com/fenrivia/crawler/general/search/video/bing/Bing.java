/*
 * Builds Bing news search URLs restricted to msn.com.cn for a keyword, reads the pager of the
 * first result page, and turns each result page into LinkDesc entries. getUrlArray returns the
 * first search URL followed by pager URLs, and a caller passes each one to getRetSearchs.
 * getRetSearchs downloads the HTML through CharSetFilter and hands a parser to getDescs. Results
 * are read by element class within each result block, and a result without a heading is dropped.
 */
package com.fenrivia.crawler.general.search.video.bing;

import com.fenrivia.crawler.fun.DateExtract;
import com.fenrivia.crawler.fun.DatePattern;
import com.fenrivia.crawler.fun.GetLink;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.fun.CharSetFilter;
import com.fenrivia.crawler.general.fun.Print;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class Bing {
	/**
	 * Base for resolving relative pager links in getPaging.
	 */
	public static String url = "http://cn.bing.com/";

	public String searchUrl(String seachtext) {
		if (seachtext != null && seachtext != "") {
			String url;
			try {
				// UTF-8 encoding turns spaces into '+'; every Java runtime must support UTF-8, so
				// the catch is not expected to run.
				seachtext = URLEncoder.encode(seachtext, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The appended query part is already encoded: %3A is a colon, giving site:msn.com.cn.
			url = "http://cn.bing.com/news/search?q=" + seachtext
					+ "+site%3Amsn.com.cn&go=&qs=n&sk=&form=QBNT";
			return url;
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
			// A null buffer means the page could not be read, so null is returned instead of an
			// empty result.
			if (null == sb) {
				return null;
			}
			Parser parser = new Parser(sb.toString());
			rs.list = getDescs(parser);
			return rs;
		} catch (ParserException e) {
			LogException.errLog(e);
		}
		// Reached only after a logged ParserException.
		return null;
	}

	public String[] getUrlArray(String seachText) {
		if (null == seachText) {
			return null;
		}
		String strurl = searchUrl(seachText);
		try {
			// The parser is given the search URL itself here, while getRetSearchs gives it
			// downloaded HTML.
			Parser parser = new Parser(strurl);
			String[] urls = getPaging(parser);
			if (urls == null) {
				String[] lastUrls = { strurl };
				return lastUrls;
			}
			// Index 0 keeps the first search URL ahead of the pager URLs.
			String[] lastUrls = new String[urls.length + 1];
			lastUrls[0] = strurl;
			for (int i = 0; i < urls.length; i++) {
				lastUrls[i + 1] = urls[i];
			}
			return lastUrls;
		} catch (ParserException e) {
			LogException.errLog(e);
		}
		return null;
	}

	public static String[] getPaging(Parser parser) {
		if (null == parser) {
			return null;
		}
		// Only the first div with class sb_pag is read; further matches are only logged.
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "div",
				"class", "sb_pag");
		int linkSize = linkList.size();
		String[] urls = null;
		if (null == linkList || linkSize == 0) {
			LogException.errLog("Get Bing PagingNode Error! list = 0 or null");
			return null;
		} else {
			if (linkSize > 1) {
				LogException.errLog("Get Bing PagingNode Error! list > 1");
			}
			Node node = linkList.elementAt(0);
			NodeList linkNodelist = node.getChildren();
			if (linkNodelist == null || linkNodelist.size() == 0) {
				return null;
			}
			int childCount = linkNodelist.size();

			// The pager items sit under the second child of that div; with fewer than two children
			// there is no pager to read.
			if (childCount < 2) {
				return null;
			}

			linkNodelist = linkNodelist.elementAt(1).getChildren();

			childCount = linkNodelist.size();

			// Slots follow item positions, so items without a link, and the next-page link, leave
			// null slots.
			String[] pageUrls = new String[childCount];
			String url = "";
			String text = "";
			LinkTag linkTag;
			int j = 0;
			for (int i = 0; i < childCount; i++) {
				// Only a pager item whose first child is a link tag counts.
				Node first = linkNodelist.elementAt(i).getFirstChild();
				if (first instanceof LinkTag) {
					linkTag = (LinkTag) first;
					text = linkTag.getLinkText();
					text = text.trim();
					// The link whose text is 下一页 (next page) is skipped.
					if (!text.equals("下一页")) {
						// Removing amp; turns &amp; into &, then the link is resolved against the
						// Bing base URL.
						url = linkTag.getLink().replace("amp;", "");
						url = GetLink.getRealURL(Bing.url, url);
						pageUrls[i] = url;
						j++;
					}
				}
			}

			// With two or fewer links urls stays null, so getUrlArray falls back to the first
			// search URL alone; otherwise the first and last slots are left out, e.g. links at
			// items 0 to 3 and next-page at 4 give j = 4, urls of length 3 holding pageUrls[1..3].
			if (j > 2) {
				urls = new String[j - 1];
				j = 0;
				for (int i = 1; i < pageUrls.length - 1 && j < urls.length; i++) {
					if (pageUrls[i] != "" && pageUrls[i] != null) {
						urls[j] = pageUrls[i];
						j++;
					}
				}
			}
			return urls;
		}
	}

	public static List<LinkDesc> getDescs(Parser parser) {
		if (null == parser) {
			return null;
		}
		String tag = "div";
		String attr = "class";
		String value = "sn_r";

		// Rewinds the parser so the search covers the whole page even if it was read before.
		parser.reset();

		// Each div with class sn_r is one result.
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr,value);

		List<LinkDesc> list = new LinkedList<LinkDesc>();
		int n = nList.size();

		Node nodeTemp = null;
		LinkDesc linkDesc = null;
		for (int i = 0; i < n; i++) {
			nodeTemp = nList.elementAt(i);
			if (null != nodeTemp) {
				linkDesc = new LinkDesc();
				
				// Title and url come from the sn_hd heading; the title is the first anchor's text
				// with all tags removed.
				NodeList titleList = GetNodebyAttr.getNodeByAttribute(nodeTemp,"div", "class", "sn_hd");
				if(titleList != null && titleList.size()!=0){
					String title = titleList.elementAt(0).toHtml();
					Pattern pattern = Pattern.compile("<a.*?>(.*?)</a>", 98);
					Matcher matcher = pattern.matcher(title);
					if (matcher.find()) {
						title = matcher.group(1);
						// Every inner tag is removed from the title.
						title = title.replaceAll("<.*?>", "");					
					}
					linkDesc.title = title;
					
					pattern = Pattern.compile("<a href=\"(.*?)\"", 98);
					matcher = pattern.matcher(titleList.elementAt(0).toHtml());
					if(matcher.find()){
						linkDesc.url = matcher.group(1);
					}
				}else{
					// A result without a heading is skipped and never added to the list.
					continue;
				}	

				NodeList contentList = GetNodebyAttr.getNodeByAttribute(nodeTemp,"span", "class", "sn_snip");					
				if(contentList != null && contentList.size() != 0){
					// Snippet text comes from the sn_snip span, or falls back to the title.
					linkDesc.source = contentList.elementAt(0).toPlainTextString();
				} else {
					linkDesc.source = linkDesc.title;
				}
				
				NodeList dateList = GetNodebyAttr.getNodeByAttribute(nodeTemp,"span", "class", "sn_tm");
				if(dateList != null && dateList.size()>0){
					String dateStr = dateList.elementAt(0).toPlainTextString();
					// Spaces are removed before parsing; DatePattern is tried first and
					// DateExtract only when it returns null, and date stays unset without an sn_tm
					// span.
					dateStr = dateStr.replace(" ","");
					Date date = new DatePattern().getDate(dateStr);
					if (date == null) {
						date = new DateExtract().getDate(dateStr);
					}
					linkDesc.date = date;
				}					
				list.add(linkDesc);
			}
		}
		return list;
	}
}
