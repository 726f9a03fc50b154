/*
 * Runs keyword searches against a news search site and turns its result pages into LinkDesc
 * records. getUrlArray builds the first-page search URL from the keyword and appends fixed page
 * URLs produced by getPaging. getRetSearchs fetches one of those URLs as text through
 * CharSetFilter and hands a Parser over that text to getDescs. getDescs cuts the result list into
 * blocks and pulls a title, link, summary and date out of each with regular expressions.
 */
package com.fenrivia.crawler.general.search.video.hexun;

import com.fenrivia.crawler.fun.DatePattern;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.fun.CharSetFilter;
import com.fenrivia.crawler.general.fun.Print;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Parser;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class Hexun {
	public static String url = "http://news.search.hexun.com/";
	/**
	 * The keyword is URL-encoded as GBK before it is appended as the key parameter; if that
	 * encoding throws, the unencoded text is used. A null keyword yields null, and getUrlArray
	 * then builds no usable URL.
	 */
	public String searchUrl(String seachtext){
		if(seachtext != null && seachtext != ""){
			try {
				seachtext = URLEncoder.encode(seachtext, "gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "http://news.search.hexun.com/cgi-bin/search/blog_search.cgi?key=" + seachtext;
		}else{
			return null;
		}
	}
	
	/**
	 * Returns null when the URL is null, when the page source cannot be fetched, or when parsing
	 * throws. A non-null result can still carry a null list when getDescs finds no result block or
	 * no entries.
	 */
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
	/*
	 * 和讯的分页分析：固定生成第 2 到第 11 页的 URL
	 */
	public static String[] getPaging(Parser parser,String url) {
		if(null == parser) return null;
		String[] urls = new String[10];
		for(int i=0;i<10;i++){
			urls[i] = url+ "&pg="+(i+2);
		}	
		return urls;
	}
	/*
	 * 和讯的列表解析
	 */
	public static List<LinkDesc> getDescs(Parser parser){
		if(null == parser) return null;
		
		String tag = "div";
		String attr = "class";
		String value = "list";
		// Rewinds the parser so the node search scans the document from the start, even if it was
		// walked before.
		parser.reset();
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr, value);
		if(nList == null || nList.size() == 0) return null;
		List<String> strList = new ArrayList<String>();
		// Only the first div with class list is read. DOTALL lets the non-greedy pattern span line
		// breaks, so each match is one complete li block.
		Pattern pattern = Pattern.compile("<li>.*?</li>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
		Matcher matcher = pattern.matcher((nList.elementAt(0).toHtml()));
		while (matcher.find()) {
			strList.add(matcher.group());
		}
		if(strList.size() == 0) return null;
		List<LinkDesc> list = new LinkedList<LinkDesc>();
		int n = strList.size();
		String str = null;
		LinkDesc linkDesc = null;
		for (int i = 0; i < n; i++) {
			str = strList.get(i);
			linkDesc = new LinkDesc();
			pattern = Pattern.compile("<h3>(.*?)</h3>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				String title = matcher.group(1);
				// Removes any markup nested in the h3, such as highlight tags around the matched
				// keyword, leaving plain title text.
				title = title.replaceAll("<.*?>", "");
				linkDesc.title = title;
			}
			// Takes the first href in the block, which is normally the title link. Quoted
			// attributes other than href directly after "<a " will not match.
			pattern = Pattern.compile("<a href=\"(.*?)\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				String url = matcher.group(1);
				linkDesc.url = url;
			}
			pattern = Pattern.compile("<div class=\"cont\">(.*?)</div>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				String content = matcher.group(1);
				// The green FONT span is removed first, so its text does not end up in the summary
				// once the remaining tags are stripped.
				content = content.replaceAll("<FONT color=\"green\">.*?</FONT>", "");
				content = content.replaceAll("<.*?>","");
				linkDesc.source = content;
			}else{
				// With no cont div the title doubles as the summary; this is null when the block
				// had no h3 either.
				linkDesc.source = linkDesc.title;
			}
			pattern = Pattern.compile("<h4>(.*?)</h4>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			matcher = pattern.matcher(str);
			if (matcher.find()) {
				String date = matcher.group(1);
				// The raw h4 text is passed to DatePattern for conversion; when there is no h4,
				// the date field stays unset.
				linkDesc.date = new DatePattern().getDate(date);
			}
			list.add(linkDesc);
		}
		return list;
	}
}
