/*
 * Runs keyword searches against a second news search site and turns its result pages into LinkDesc
 * records. getUrlArray builds the first-page URL, then has getPaging read the pager links on that
 * page to add the other pages. getRetSearchs fetches each URL's source through CharSetFilter and
 * gives getDescs a Parser over it. getDescs reads each result block's title paragraph, summary
 * paragraph and date paragraph.
 */
package com.fenrivia.crawler.general.search.video.ifeng;

import com.fenrivia.crawler.fun.DatePattern;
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

public class Ifeng {
	public static String url = "http://search.ifeng.com/";
	/**
	 * The keyword is appended as is, with no URL encoding, so callers must pass text that is
	 * already safe in a query string.
	 */
	public String searchUrl(String seachtext){
		if(seachtext != null && seachtext != ""){
			return "http://search.ifeng.com/sofeng/search.action?c=&q=" + seachtext;
		}else{
			return null;
		}
	}
	
	public RetSearch getRetSearchs(String strurl){
		if(null == strurl) return null;
		RetSearch rs = new RetSearch();
		Parser parser;
		try {
			Print.printoutln(strurl);
			CharSetFilter csf = new CharSetFilter();
			StringBuffer sb = csf.getHtmlSource(strurl);
			if(null == sb) return null;
			parser = new Parser(sb.toString());
			rs.list = getDescs(parser);
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		} 
		return rs;
	}
	/*
	 * 组装最终返回 URL，包括第一页
	 */
	public String[] getUrlArray(String seachText){
		if(null == seachText) return null;
		String strurl = searchUrl(seachText);
		Parser parser;
		String[] lastUrls;
		try {
			// Unlike the other site's crawler, this parser's content matters, because getPaging
			// reads the pager links from the first search page.
			parser = new Parser(strurl);
			String[] urls = getPaging(parser,strurl);
			if(urls == null){
				lastUrls = new String[1];
				lastUrls[0] = strurl;
				return lastUrls;
			}
			lastUrls = new String[urls.length + 1];
			lastUrls[0] = strurl;
			for(int i = 0;i<urls.length;i++){
				lastUrls[i+1] = urls[i];
			}
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
		return lastUrls;
	}
	/**
	 * Reads the first div with class next0825 and turns each child link whose text is a page
	 * number other than 1 into searchurl&p=N. Returns null when the pager div or its children are
	 * missing; otherwise it returns the pages in pager order.
	 */
	public static String[] getPaging(Parser parser,String searchurl) {
		if(null == parser) return null;
		String[] urls = null;
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "div", "class", "next0825");
		// A null list counts as zero entries, so the following check logs the problem and returns
		// null either way.
		int linkSize = linkList == null ? 0 : linkList.size();
		if(null == linkList || linkSize == 0){
			LogException.errLog("Get Zol PagingNode Error! list = 0 or null");
			return null;
		}		
		if(linkSize > 1) LogException.errLog("Get Zol PagingNode Error! list > 1");
		Node node = linkList.elementAt(0);
		NodeList linkNodelist = node.getChildren();
		if(linkNodelist==null || linkNodelist.size()==0){
			return null;
		}
		int childCount = linkNodelist.size();
		String[] pageUrls = new String[childCount];
		int j = 0;
		for(int i=0;i<childCount;i++){
			// Only links labelled with a page number after the first page are taken.
			if(linkNodelist.elementAt(i) instanceof LinkTag){
				String url = ((LinkTag)linkNodelist.elementAt(i)).toPlainTextString().trim();
				// Skips text such as arrows or "next", and skips page 1 because getUrlArray
				// already holds it. A link labelled 3 becomes searchurl&p=3.
				if(!url.matches("\\d+") || url.equals("1")) continue;
				url = searchurl + "&p=" + url;//完善url
				pageUrls[i] = url;
				j++;
			}
		}
		// j counts the numbered links kept. The second pass copies the non-null slots in order, so
		// urls has no gaps.
		urls = new String[j];
		j = 0;
		for (int i = 0; i < pageUrls.length; i++) {
			if (pageUrls[i] != "" && pageUrls[i] != null) {
				urls[j] = pageUrls[i];
				j++;
			}
		}
		return urls;
	}
	public static List<LinkDesc> getDescs(Parser parser){
		if(null == parser) return null;
		
		String tag = "div";
		String attr = "class";
		String value = "searchResults";
		// Rewinds the parser so the search covers the whole document, even if it was walked
		// before.
		parser.reset();
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr, value);
		// Unlike the other site's getDescs, this returns an empty list rather than null when no
		// result blocks are found.
		List<LinkDesc> list = new LinkedList<LinkDesc>();
		int n = nList == null ? 0 : nList.size();
		Node nodeTemp = null;
		LinkDesc linkDesc = null;
		for (int i = 0; i < n; i++) {
			nodeTemp = nList.elementAt(i);
			if (null != nodeTemp) {
				linkDesc = new LinkDesc();
				// A result block without the title paragraph is skipped entirely, so every
				// returned entry has been read from a title paragraph.
				NodeList titleList = GetNodebyAttr.getNodeByAttribute(nodeTemp, "p", "class", "fz16 line24");
				if(titleList==null || titleList.size()==0){
					continue;
				}
				String title = titleList.elementAt(0).toHtml();
				// If no anchor matches, the title stays as the paragraph's full HTML.
				Pattern pattern = Pattern.compile("<a.*?>(.*?)</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
				Matcher matcher = pattern.matcher(title);
				if (matcher.find()) {
					title = matcher.group(1);
					title = title.replaceAll("<.*?>", "");
				}
				linkDesc.title = title;
				pattern = Pattern.compile("<a href=\"(.*?)\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
				matcher = pattern.matcher(titleList.elementAt(0).toHtml());
				if (matcher.find()) {
					String url = matcher.group(1);
					linkDesc.url = url;
				}
				// The pattern only matches a bare p tag, so the title paragraph, which carries a
				// class attribute, is passed over. The first plain paragraph becomes the summary.
				pattern = Pattern.compile("<p>(.*?)</p>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
				matcher = pattern.matcher(nodeTemp.toHtml());
				if (matcher.find()) {
					String content = matcher.group(1);
					content = content.replaceAll("<.*?>","");
					linkDesc.source = content;
				}else{
					linkDesc.source = linkDesc.title;
				}
				// The whole matched paragraph, tags included, goes to DatePattern, which must find
				// the date inside it.
				pattern = Pattern.compile("<p><font color=\"#1a7b2e\">.*?</font></p>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
				matcher = pattern.matcher(nodeTemp.toHtml());
				if (matcher.find()) {
					String date = matcher.group();
					linkDesc.date = new DatePattern().getDate(date);
				}
				list.add(linkDesc);
			}
		}
		return list;
	}
}
