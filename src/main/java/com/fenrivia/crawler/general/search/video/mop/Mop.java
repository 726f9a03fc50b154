/*
 * Builds search addresses for a keyword, collects the first results page plus the paging links
 * found on it, and turns each fetched results page into LinkDesc records. getUrlArray calls
 * searchUrl and then getPaging on a parser over that address. getRetSearchs fetches one page's
 * HTML through CharSetFilter and hands a parser over that text to getDescs. The two static parsing
 * methods share only the url field. Parser errors are logged and returned as null rather than
 * thrown.
 */
package com.fenrivia.crawler.general.search.video.mop;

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
 * mop  http://so.mop.com/so/dzh/
 */
public class Mop {
	/**
	 * Base address against which relative paging links are resolved in getPaging.
	 */
	public static String url="http://so.mop.com/";
	/**
	 * 
	 * @param seachtext 搜索词
	 * @return url
	 */
	public String searchUrl(String seachtext){
		// A null word gives null. The word is appended as given, with no encoding, so callers must
		// pass it already escaped; MopEx swaps "+" for "%20".
		if (seachtext==null||seachtext=="") {return null;}
		return "http://so.mop.com/so/dzh/"+seachtext;
	}
	
	public RetSearch getRetSearchs(String strurl) {
		if (null == strurl) {
			return null;
		}

		RetSearch rs = new RetSearch();
		try {
			Print.printoutln(strurl);
			// A null page source and a ParserException both end in null, so callers get one value
			// for any failure.
			StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);
			
			if (null == sb ) {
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
	
	/** 获取搜索url及分页
	 */
	public  String[] getUrlArray(String seachText){
		if (null == seachText) {
			return null;
		}

		String strurl = searchUrl(seachText);
		
		try {
			// The parser is built on the search address itself, so paging links are read from the
			// first results page; getRetSearchs later fetches that page again on its own.
			Parser parser=new Parser(strurl);
			String[] urls = getPaging(parser);
			if(urls==null){
				String[] lastUrls = {strurl};
				return lastUrls;
			}
			
			// The array always starts with the search address, followed by the paging links in
			// document order; e.g. two paging links give an array of three.
			String[] lastUrls = new String[urls.length+1];
			lastUrls[0]=strurl;
			for (int i = 0; i < urls.length; i++) {
				lastUrls[i+1]=urls[i];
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
		// Paging links are the direct children of the first p with class page; finding more than
		// one such element is only logged.
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "p",
				"class", "page");
		int linkSize = linkList.size();
		if (null == linkList || linkSize == 0) {
			LogException.errLog("Get Zol PagingNode Error! list = 0 or null");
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
			String tagName = linkNodelist.elementAt(i).getText().substring(0, 1)
					.toLowerCase(); // 跳转链接规则
			if (!tagName.equals("a"))
				continue; //不是链接
			// Removing "amp;" turns "&amp;" in the href into a plain "&".
			url = ((LinkTag) linkNodelist.elementAt(i)).extractLink().replace("amp;", "");
			url = GetLink.getRealURL(Mop.url, url);
			// Slots are filled by child position, so non-link children leave null gaps that the
			// next loop squeezes out, with j counting the links. E.g. children [text, a, text, a]
			// give pageUrls [null, u1, null, u2], j = 2 and urls [u1, u2]. Duplicate links are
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
	
	public static List<LinkDesc> getDescs(Parser parser) {
		if (null == parser) {
			return null;
		}
		String tag="div";
		String attr="class";
		String value="m_J";
		// Rewinds the parser so the search starts from the top of the document even if it has
		// already been walked.
		parser.reset();
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr, value);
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
			NodeList titleList = GetNodebyAttr.getNodeByAttribute(nodeTemp,
					"h3", null, null);
			if (titleList == null || titleList.size() == 0) {
				continue;
			}
			
			String title=titleList.elementAt(0).toHtml();
			// The title is the inner text of the first a in the h3, with nested tags stripped; if
			// no a matches, the whole h3 HTML stays as the title.
			Pattern pattern=Pattern.compile("<a.*?>(.*?)</a>", Pattern.DOTALL|Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);Matcher matcher;			
			matcher= pattern.matcher(title);
			if (matcher.find()) {
				title=matcher.group(1);
				title=title.replaceAll("<.*?>", "");
			}		
			linkDesc.title=title;
			
			// The address is taken only when href is the first attribute right after "<a ";
			// otherwise url stays null and MopEx skips the entry.
			pattern=Pattern.compile("<a href=\"(.*?)\"", Pattern.DOTALL|Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);
			matcher= pattern.matcher(titleList.elementAt(0).toHtml());
			if (matcher.find()) {
				linkDesc.url=matcher.group(1);
			}
			
						
			NodeList contentList = GetNodebyAttr.getNodeByAttribute(
					nodeTemp, "p", "class", "info");
			if (contentList != null && contentList.size() != 0) {				
			   linkDesc.source=contentList.elementAt(0).toPlainTextString();
			}else{
			   // Without a p of class info, the title doubles as the summary.
			   linkDesc.source=linkDesc.title;
			}
			
			
			NodeList dateList = GetNodebyAttr.getNodeByAttribute(
					nodeTemp, "p", "class", "wzxx");
			if (dateList != null && dateList.size() > 0) {
				String dateStr = dateList.elementAt(0).toPlainTextString();
				// If the text holds "..." followed by "</p>", only the part between them is kept;
				// otherwise the whole text goes to DatePattern.
				pattern=Pattern.compile("\\.\\.\\.(.*?)</p>");
				matcher = pattern.matcher(dateStr);
				if (matcher.find()) {
					dateStr=matcher.group(1);
				}
				linkDesc.date = new DatePattern().getDate(dateStr);
			}
			list.add(linkDesc);
	
		}	
		return list;
	}

}
