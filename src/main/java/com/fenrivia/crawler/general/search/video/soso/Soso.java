/*
 * Builds Soso web-search URLs limited to qq.com or blog.qq.com, gathers the first result page plus
 * the paging links on it, and scrapes each fetched page into LinkDesc entries. getUrlArray pairs
 * searchUrl or searchUrl1 with getPaging run on the loaded first page. getRetSearchs fetches one
 * page's source through CharSetFilter and gives a new Parser to getDescs. Both static helpers
 * return null when their target block is not found.
 */
package com.fenrivia.crawler.general.search.video.soso;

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

public class Soso {

	private int rn = 100;
	private int lm = 0;
	private int ct = 0;

	public static String url = "http://www.soso.com/";

	public String start = url + "s?q1=&q2=";
	public String middle1 = "&q3=";
	public String middle2 = "&q4=&rn=" + rn + "&lm=" + lm + "&ct=" + ct
			+ "&ft=&q5=&q6=";
	public String end = "&tn=baiduadv";

	/**
	 * 取得搜索网址
	 * 
	 * @param seachtext
	 *            搜索词
	 * @return
	 */
	public String searchUrl(String seachtext) {
		// Null or empty text yields null; the text is appended as given, so escaping is the
		// caller's job (SosoEx turns '+' into %20).
		if (seachtext == null || "".equals(seachtext)) {
			return null;
		}
		// %3A is an encoded colon and '+' a space, so the query ends in site:qq.com.
		return "http://www.soso.com/q?sc=web&w=" + seachtext + "+site%3Aqq.com";
	}
	public String searchUrl1(String seachtext) {
		if (seachtext == null || "".equals(seachtext)) {
			return null;
		}
		return "http://www.soso.com/q?sc=web&w=" + seachtext + "+site%3Ablog.qq.com";
	}

	public RetSearch getRetSearchs(String strurl) {
		if (null == strurl)  {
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
			// rs.list is null when getDescs finds no result items, so a non-null RetSearch may
			// carry no list.
			rs.list = Soso.getDescs(parser);
			return rs;
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
	}
	//取得搜索结果首页及各分页的网址，tag为1时只搜索blog.qq.com
	public String [] getUrlArray(String seachText,int tag) {
		if (null == seachText) {
			return null;
		}
		String strurl = searchUrl(seachText);
		if(tag==1){
			// Tag 1 swaps in the blog.qq.com variant.
			strurl = searchUrl1(seachText);
		}
		try {
			// The parser gets the URL itself, so getPaging reads the live first page.
			Parser parser = new Parser(strurl);
			String [] urls = Soso.getPaging(parser);
			if(urls == null){
				String [] lastUrls = {strurl};
				return lastUrls;
				
			}
			// Index 0 is the first page, so two paging links give a three-element array.
			String [] lastUrls = new String[urls.length + 1];
			lastUrls[0] = strurl;
			for(int i=0; i<urls.length; i++){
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

		// Only the first div with class pg is read; extra matches are just logged.
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "div","class", "pg");
		int linkSize = linkList.size();
		if (null == linkList || 0 == linkSize) {
			LogException.errLog("Get Zol PagingNode Error! list = 0 or null");
			return null;
		} else {
			if (linkSize > 1) {
				LogException.errLog("Get Zol PagingNode Error! list > 1");
			}
			// get link list
			Node node = linkList.elementAt(0);
			NodeList linkNodelist = node.getChildren();
			if (null == linkNodelist || 0 == linkNodelist.size()) {
				return null;
			}
			int childCount = linkNodelist.size();
			String[] pageUrls = new String[childCount];
			int j = 0;
			for (int i = 0; i < childCount; i++) {
				// A child whose text starts with 'a' is treated as an anchor and cast to LinkTag.
				String tagName = linkNodelist.elementAt(i).getText()
						.substring(0, 1).toLowerCase();
				if (tagName.equals("a")) {
					String url = ((LinkTag) linkNodelist.elementAt(i))
							.extractLink();
					// amp;编码转化为&
					url = url.replace("amp;", "");
					url = GetLink.getRealURL(Soso.url, url);
					pageUrls[i] = url;
					j++;
				}
			}
			// Slots follow child position, so non-links leave holes: children [text, a, text, a]
			// give pageUrls [null, u1, null, u2], j = 2, and urls [u1, u2].
			String[] urls = new String[j];
			j = 0;
			for (int i = 0; i < pageUrls.length; i++) {
				if ("" != pageUrls[i] && null != pageUrls[i]) {
					urls[j] = pageUrls[i];
					j++;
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
		String attr = "id";
		String value = "result";
		// Rewinds the parser so the search starts at the document's top.
		parser.reset();
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr,value);
		
		if (null == nList || 0 == nList.size()) {
			return null;
		}
		
		
		List<String> strList = new ArrayList<String>();
		// The first div#result is cut into one string per <li loc=...> item; the lazy DOTALL match
		// ends each item at its first </li>, across line breaks.
		Pattern pattern = Pattern.compile("<li loc=.*?</li>", Pattern.DOTALL| Pattern.CASE_INSENSITIVE| Pattern.UNICODE_CASE);
		Matcher matcher = pattern.matcher(nList.elementAt(0).toHtml());

			while(matcher.find())
			{
				strList.add(matcher.group());
			}
		
		if(strList.size() == 0)
		{
			return null;
		}
		List<LinkDesc> list = new LinkedList<LinkDesc>();
		int n = strList.size();
		String str=null;
		LinkDesc linkDesc = null;
		for(int i=0;i<n;i++)
		{
			
			str=strList.get(i);
			linkDesc = new LinkDesc();
			// get title
			pattern = Pattern.compile("<h3>(.*?)</h3>",Pattern.DOTALL| Pattern.CASE_INSENSITIVE| Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			
			if(matcher.find())
			{
				String title =matcher.group(1);
				title = title.replaceAll("<.*?>", "");
				linkDesc.title = title;
			}
			// get content
			pattern = Pattern.compile("<p class=\"ds\">(.*?)</p>",Pattern.DOTALL| Pattern.CASE_INSENSITIVE| Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if(matcher.find())
			{
				String content =matcher.group(1);
				content = content.replaceAll("<.*?>", "");
				linkDesc.source = content;
			}
			else
			{
				// Without a p.ds snippet the title doubles as the description.
				linkDesc.source = linkDesc.title;
			}
	  		// get Url (the title link; the shown address is cut short), date
			pattern = Pattern.compile("<div class=\"url\">.*?<cite>(.*?)\\.\\.\\.\\&#160\\;(.*?)</cite>",Pattern.DOTALL| Pattern.CASE_INSENSITIVE| Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			Matcher href = Pattern.compile("<h3><a href=\"(.*?)\"", Pattern.CASE_INSENSITIVE).matcher(str);
			// url and date are set only when the cite block has the '...&#160;' separator before
			// the date text in group 2. Otherwise the entry is still added without them, and
			// SosoEx skips entries lacking a url.
			if(matcher.find())
			{
				linkDesc.url = href.find() ? href.group(1) : null;
				linkDesc.date = new DatePattern().getDate(matcher.group(2));
			}
			list.add(linkDesc);
		}

		return list;
	}

}
