/*
 * Builds Baidu web search URLs for a keyword, collects the pager links of the first result page,
 * and turns each result page into a list of LinkDesc entries. getUrlArray yields the first search
 * URL followed by the pager URLs, and a caller then passes each one to getRetSearchs.
 * getRetSearchs downloads the HTML through CharSetFilter and hands a parser to getDescs. getDescs
 * reads each result cell's HTML with regular expressions to fill title, url, source text and date.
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

public class BaiduWeb{
	/**
	 * Base against which relative pager links are resolved in getPaging.
	 */
	public static String url        = "http://www.baidu.com/";
	/* 
	 * 得到查询网址 
	 */
	public String searchUrl(String seachtext){
		if (seachtext == null || "".equals(seachtext)){
			return null;
		} else {
			// The text is inserted as given, with no URL encoding, so any encoding is up to the
			// caller.
			return "http://www.baidu.com/s?wd="+seachtext+"&rn=20";
		}
	}
	/*
	 * 获取查询结果列表
	 */
	public RetSearch getRetSearchs(String strurl){
		if(null == strurl){
			return null;
		}
		RetSearch rs = new RetSearch();
		try {
			Print.printoutln(strurl);
			StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);
			// A null buffer means the page could not be read; the method then returns null rather
			// than an empty result.
			if(null == sb){
				return null;
			}
			Parser parser = new Parser(sb.toString());
			rs.list = getDescs(parser);
			return rs;
		} catch (ParserException e) {
			LogException.errLog(e);
		}
		// Reached only after a ParserException, which is logged; callers see null just as for an
		// unreadable page.
		return null;
	}
	/*
	 * 得到查询网站列表网址
	 */	
	public String[] getUrlArray(String seachText){
		if(null == seachText){
			return null;
		}
		String strurl = searchUrl(seachText);
		try {
			// Here the parser is given the search URL itself, whereas getRetSearchs gives it HTML
			// already downloaded.
			Parser parser = new Parser(strurl);
			String[] urls = getPaging(parser);
			// Without pager links the array holds just the first search URL.
			if(urls == null){
				String[] lastUrls = {strurl};
				return lastUrls;
			}
			// One extra slot keeps the first search URL at index 0 ahead of the pager URLs, e.g.
			// two pager links give {search, p1, p2}.
			String[] lastUrls = new String[urls.length+1];		
			
			lastUrls[0] = strurl;
			for(int i = 0; i < urls.length; i++){
				lastUrls[i+1] = urls[i];
			}
			return lastUrls;
		} catch (ParserException e) {
			LogException.errLog(e);
		}
		return null;
	}
	
	/*
	 * 得到搜索结果翻页网址列表
	 * @param Parser parser 网址后缀(字符再解析器中)
	 * @return String[] 翻页后网址列表
	 * @return  当查询网址==null|| 查询网址的长度==0|| 无翻页情况爬虫网址
	 */		
	public static String[] getPaging(Parser parser){
		if(null == parser){
			return null;
		}		
		// Looks for the pager paragraph with id page; only the first match is used, and more than
		// one is only logged.
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "p", "id", "page");
		int linkSize = linkList.size();
		String[] urls = null;
		if(null == linkList || linkSize == 0){
			LogException.errLog("Get Zol PagingNode Error! list = 0 or null");
			return null;
		} else {
			if(linkSize > 1){
				LogException.errLog("Get Zol PagingNode Error! list > 1");
			}
			Node node = linkList.elementAt(0);
			NodeList linkNodelist = node.getChildren();
			if(linkNodelist == null || linkNodelist.size()==0){
				return null;
			}
			int childCount = linkNodelist.size();
			
			// Slots follow child positions, so non-link children leave null gaps that the second
			// loop drops.
			String[] pageUrls = new String[childCount];
			String tagName = "";
			String url = "";
			int j = 0;
			for(int i = 0; i < childCount;i++){
				// The first character of the node text decides whether a child is an anchor, since
				// a tag's text begins with its name.
				tagName = linkNodelist.elementAt(i).getText().substring(0, 1).toLowerCase();
				if(tagName.equals("a")){					
					// Dropping "amp;" turns "&amp;" in the href into "&"; the link is then
					// resolved against the Baidu base URL.
					url = ((LinkTag)linkNodelist.elementAt(i)).extractLink().replace("amp;","");
					url = GetLink.getRealURL(BaiduWeb.url,url);					
					pageUrls[i] = url;	
					j++;
				}
			}	
			// Example: children text, a, text, a give pageUrls {null, u1, null, u2}, j = 2, and
			// urls {u1, u2}.
			urls = new String[j];
			j = 0;	
			for(int i=0;i<pageUrls.length;i++){
				if(pageUrls[i]!="" && pageUrls[i]!=null){
					urls[j] = pageUrls[i];
					j++;
				}
			}
			return urls;
		}	
	}	
	/*
	 * 得到搜索结果
	 */		
	public static List<LinkDesc> getDescs(Parser parser){
		if(null == parser){
			return null;
		}		
		String tag = "td";
		String attr = "class";
		String value = "f";

		// Rewinds the parser so the search starts at the top of the page even if the parser was
		// read before.
		parser.reset();
		
		// Each td with class f is treated as one result.
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr, value);
		
		List<LinkDesc> list = new LinkedList<LinkDesc>();
		int n = nList.size();
		
		Node nodeTemp = null;
		LinkDesc linkDesc = null;
		for(int i=0;i<n;i++){
			nodeTemp = nList.elementAt(i);
			if( null != nodeTemp){
				linkDesc = new LinkDesc();
				String title = nodeTemp.toHtml();				
				// Flag 98 is CASE_INSENSITIVE | DOTALL | UNICODE_CASE, so tags match in either
				// case and .*? can span line breaks; the title is the first anchor's text with
				// inner tags stripped, or the whole cell HTML if no anchor matches.
				Pattern pattern = Pattern.compile("<a.*?>(.*?)</a>", 98);
				Matcher matcher = pattern.matcher(title);
				if(matcher.find()){
					title = matcher.group(1);
					title = title.replaceAll("<.*?>", "");
				}
				linkDesc.title = title;
				
				// The url is the href of the first anchor written as <a href="..."; if none
				// matches, url stays unset.
				pattern = Pattern.compile("<a href=\"(.*?)\"", 98);
				matcher = pattern.matcher(nodeTemp.toHtml());
				if(matcher.find()){
					linkDesc.url = matcher.group(1);
				}					
				
				// Greedy (.*) with DOTALL runs to the last closing FONT tag in the cell.
				pattern = Pattern.compile("<FONT size=\"-1\">(.*)</FONT>", 98);
				matcher = pattern.matcher(nodeTemp.toHtml());
				if(matcher.find()){
					String content = matcher.group(1);
					// These removals pass no flags, so they are case-sensitive; they drop the bbs
					// block, the g span and links before all remaining tags.
					content = content.replaceAll("<DIV class=\"bbs\">.*?</DIV>", "");
					content = content.replaceAll("<SPAN class=\"g\">.*?</SPAN>", "");
					content = content.replaceAll("<A.*?</A>", "");
					content = content.replaceAll("<.*?>","");
					linkDesc.source = content;
				} else {
					// Without a FONT block the title stands in as the source text.
					linkDesc.source = linkDesc.title;
				}	
							
				pattern = Pattern.compile("<div class=\"bbs\">(.*?)</div>", 98);
				matcher = pattern.matcher(nodeTemp.toHtml());
				if(matcher.find()){
					linkDesc.date = new DatePattern().getDate(matcher.group(1));
				} else {
					// Fallback: the date is parsed from the text after the first space inside the
					// g span.
					pattern = Pattern.compile("<span class=\"g\">.*? (.*?)</span>", 98);
					matcher = pattern.matcher(nodeTemp.toHtml());
					if(matcher.find()){
						linkDesc.date = new DatePattern().getDate(matcher.group(1));
					}
				}
				
				list.add(linkDesc);
			}
		}
		
		return list;
	}
}
