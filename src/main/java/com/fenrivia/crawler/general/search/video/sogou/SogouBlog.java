/*
 * Same collection flow as the Sogou class, aimed at blog results from one site: getUrlArray pairs
 * the search URL with pager links, getRetSearchs fetches each page's HTML, and getDescs turns
 * result blocks into LinkDesc records. It differs in the anchor it takes as the title, in reading
 * the date from a cite element, and in trimming a prefix off that date text before parsing.
 */
package com.fenrivia.crawler.general.search.video.sogou;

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

public class SogouBlog {
	/**
	 * Base address getPaging resolves relative pager hrefs against, so it must stay on the host
	 * that serves the results.
	 */
	public static String url = "http://www.sogou.com/";
	public SogouBlog() {

	}
	/**
	 * 功能说明:创建检索式
	 * */
	public String searchUrl(String seachtext) {
		if ((seachtext != null) && (seachtext != "")) {
			// This searches the web search host with a blog.sohu.com site filter. Paging links are
			// resolved against SogouBlog.url, the same host.
			return "http://www.sogou.com/sohu?query="+seachtext+"%20site%3Ablog.sohu.com";
		} else {
			return null;
		}
	}
	/**
	 * 	* 功能说明:根据检索式采集相关检索内容
	 */
	public RetSearch getRetSearchs(String strurl) {
		if (null == strurl) {
			return null;
		}
		RetSearch rs = new RetSearch();
		try {
			Print.printoutln(strurl);
			CharSetFilter ff = new CharSetFilter();
			StringBuffer sb = ff.getHtmlSource(strurl);
			// A null page source ends the call with null instead of an empty result.
			if (null == sb) {
				return null;
			}
			Parser parser = new Parser(sb.toString());
			// 获取内容列表信息
			rs.list = getDescs(parser);
		} catch (ParserException e) {
			// Parse failures are logged and reported as null, which the caller treats as a page
			// with no results.
			LogException.errLog(e);
			return null;
		}
		return rs;
	}
	/*
	 * 功能说明:获得检索式 
	 * */
	public String[] getUrlArray(String seachText) {
		if (null == seachText) {
			return null;
		}
		String strurl = searchUrl(seachText);
		try {
			// The parser is built from the search URL itself; only the pager of that first page is
			// read here.
			Parser parser = new Parser(strurl);
			String[] urls = getPaging(parser);
			// Without a pager the array holds only the search URL; otherwise the search URL is
			// first and pager links follow in document order, so three pager links give four
			// elements.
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
	* 功能说明:获得链接的下一页
	*/
	public static String[] getPaging(Parser parser) {
		if (null == parser) {
			return null;
		}	
		String tag = "div";
		String attr = "class";
		String value = "p";
		// Only the first matching pager div is used; more than one is just logged.
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr,value);
		int linkSize = linkList.size();
		if ((null == linkList) || (linkSize == 0)) {
			LogException.errLog("Get Zol PagingNode Error! list = 0 or null");
			return null;
		} else if (linkSize > 1) {
			LogException.errLog("Get Zol PagingNode Error! list > 1");
		}
		Node node = linkList.elementAt(0);
		NodeList linkNodelist = node.getChildren();
		if (linkNodelist == null || linkNodelist.size() == 0) {
			return null;
		}
		int childCount = linkNodelist.size();
		String[] pageUrls = new String[childCount];
		int j = 0;
		// Each child is tested by the first character of its text, so tags named a or A are
		// treated as links.
		for (int i = 0; i < childCount; i++) {
			String tagName = linkNodelist.elementAt(i).getText().substring(0, 1)
					.toLowerCase();
			if (tagName.equals("a")) {
				// Removing "amp;" turns "&amp;" into "&" before the link is resolved against the
				// base.
				String url = ((LinkTag) linkNodelist.elementAt(i)).extractLink()
						.replace("amp;", "");
				url = GetLink.getRealURL(SogouBlog.url, url);
				// Links keep their child index, leaving nulls at non-link positions, and j counts
				// the links stored.
				pageUrls[i] = url;
				j++;
			}
		}
		// This pass packs the stored links into an array of exactly j elements, skipping the
		// nulls.
		String[] urls = new String[j];
		j = 0;
		for (int i = 0; i < pageUrls.length; i++) {
			if ((pageUrls[i] != "") && (pageUrls[i] != null)) {
				urls[j] = pageUrls[i];
				j++;
			}
		}
		return urls;
	}
	/**
	 * * 功能说明:获得列表页的列表
	 * */
	public static List<LinkDesc> getDescs(Parser parser) {
		if (null == parser) {
			return null;
		}
		String tag = "div";
		String attr = "class";
		String value = "rb";
		// Rewinding makes the search start from the top of the document even if the parser was
		// already walked.
		parser.reset();
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr,value);
		List<LinkDesc> list = new LinkedList<LinkDesc>();
		int n = nList.size();
		Node nodeTemp = null;
		LinkDesc linkDesc = null;
		for (int i = 0; i < n; i++) {
			nodeTemp = nList.elementAt(i);
			if (null != nodeTemp) {
				linkDesc = new LinkDesc();
				// Blog results are matched by the anchor's name attribute rather than a class;
				// blocks without it are skipped.
				NodeList  titleList = GetNodebyAttr.getNodeByAttribute(nodeTemp,"a","name", "dttl");
				if(titleList==null||titleList.size()==0)
				{
					continue;
				}
				linkDesc.title = titleList.elementAt(0).toPlainTextString();
				String  urlStr=titleList.elementAt(0).toHtml();
				// Any anchor's first href is taken from its HTML; on no match, url is not assigned
				// here.
				Pattern pattern=Pattern.compile("<a.*?href=\"(.*?)\"", Pattern.UNICODE_CASE | Pattern.DOTALL   | Pattern.CASE_INSENSITIVE);
				Matcher matcher=pattern.matcher(urlStr);
				if(matcher.find())
				{
					linkDesc.url=matcher.group(1);
				}
				NodeList contentList=GetNodebyAttr.getNodeByAttribute(nodeTemp,"div","class","ft");
				if(contentList==null||contentList.size()==0)
				{
					// Without a footer div the title doubles as the source text.
					linkDesc.source=linkDesc.title;
				}
				else
				{
					linkDesc.source=contentList.elementAt(0).toPlainTextString();
				}
				// The date is read from the cite element with this id, and stays unassigned when
				// that element is absent.
				NodeList dateList=GetNodebyAttr.getNodeByAttribute(nodeTemp,"cite","id","cacheresult_info_3");
				if(dateList!=null&&dateList.size()>0)
				{
					String dateStr=dateList.elementAt(0).toPlainTextString();
					// This keeps only the text after "-&nbsp;", so "host -&nbsp;TEXT" gives
					// "TEXT". Without a match, the whole text goes to DatePattern.
					pattern=Pattern.compile("\\-\\&nbsp;(.*)");
					matcher=pattern.matcher(dateStr);
					if(matcher.find())
					{
						dateStr=matcher.group(1);
					}
					linkDesc.date=new DatePattern().getDate(dateStr);
				}
				list.add(linkDesc);
			}
		}
		return list;
	}
}
