/*
 * Builds Tianya search URLs, gathers the first result page plus the paging links found on it, and
 * scrapes each fetched page into LinkDesc entries. getUrlArray calls searchUrl and then getPaging
 * on the loaded first page. getRetSearchs fetches the page source through CharSetFilter and hands
 * a new Parser to getDescs, which treats each div with class listbox as one result.
 */
package com.fenrivia.crawler.general.search.video.tianya;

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

public class Tianya {

	public static String url = "http://search.tianya.cn/";


	/**
	 * 取得搜索网址
	 * 
	 * @param seachtext
	 *            搜索词
	 * @return
	 */
	public String searchUrl(String seachtext) {
		if (seachtext == null || seachtext == "") {
			return null;
		}
		// The text is appended as given; TianyaEx replaces '+' with %20 beforehand.
		return "http://search.tianya.cn/s?q="+seachtext;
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
			rs.list = Tianya.getDescs(parser);
			return rs;
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
	}
	
	public String [] getUrlArray(String seachText) {
		if (null == seachText) {
			return null;
		}
		String strurl = searchUrl(seachText);
		try {
			// The parser is built from the URL itself, so getPaging reads the live first page.
			Parser parser = new Parser(strurl);
			String [] urls = Tianya.getPaging(parser);
			if(urls == null){
				String [] lastUrls = {strurl};
				return lastUrls;
				
			}
			// Index 0 is the first page, followed by the paging links in page order.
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

		// Only the first div with class pagination is read; further matches are only logged.
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "div", "class", "pagination");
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
				String tagName = linkNodelist.elementAt(i).getText()
						.substring(0, 1).toLowerCase();
				// Children whose text starts with 'a' are treated as anchors and cast to LinkTag.
				// Their slots are filled by child position, leaving nulls that the second loop
				// drops.
				if (tagName.equals("a")) {
					String url = ((LinkTag) linkNodelist.elementAt(i))
							.extractLink();
					// amp;编码转化为&
					url = url.replace("amp;", "");
					url = GetLink.getRealURL(Tianya.url, url);
					pageUrls[i] = url;
					j++;
				}
			}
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
		String attr = "class";
		String value = "listbox";
		parser.reset();
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr,value);
		
		// Unlike Soso.getDescs, finding no listbox blocks gives an empty list, not null.
		List<LinkDesc> list = new LinkedList<LinkDesc>();
		int n = nList.size();
		Node nodeTemp = null;
		LinkDesc linkDesc = null;
		for(int i=0;i<n;i++)
		{
			
			nodeTemp = nList.elementAt(i);
			if(null == nodeTemp) {
				continue;
			}
			linkDesc = new LinkDesc();
			
			// get title
			NodeList titleList = GetNodebyAttr.getNodeByAttribute(nodeTemp, "h3", null,null);
			// A block without an h3 is dropped entirely.
			if(null == titleList || 0 == titleList.size()) {
				continue;
			}
			
			
			String title = titleList.elementAt(0).toHtml();
			Pattern pattern = Pattern.compile("<a.*?>(.*?)</a>", Pattern.DOTALL| Pattern.CASE_INSENSITIVE| Pattern.UNICODE_CASE);
			Matcher matcher = pattern.matcher(title);
	  		// The title becomes the first anchor's inner text with tags removed; if the h3 has no
	  		// anchor, title stays the whole h3 HTML.
	  		if (matcher.find())
	  		{
	  		  title = matcher.group(1);
	  		  title = title.replaceAll("<.*?>", "");
	  		}		

			
			linkDesc.title = title;
			
	  		// get url
	  		pattern = Pattern.compile("<a href=\"(.*?)\"", Pattern.DOTALL| Pattern.CASE_INSENSITIVE| Pattern.UNICODE_CASE);
	  		matcher = pattern.matcher(titleList.elementAt(0).toHtml());
	  		if (matcher.find())
	  		{
	  			linkDesc.url = matcher.group(1);
	  			
	  		}		

			
			
	  		// get source
			NodeList contentList = GetNodebyAttr.getNodeByAttribute(nodeTemp, "p", "class","summary");
			if(null == contentList || 0 == contentList.size()) {
				
				// Without a p.summary the title is reused as the description.
				linkDesc.source = linkDesc.title;
			}
			else {
				linkDesc.source = contentList.elementAt(0).toPlainTextString();
				
			}
			
	  		// get date
			NodeList dateList = GetNodebyAttr.getNodeByAttribute(nodeTemp, "p", "class","related");
			if(null != dateList && dateList.size() > 0)
			{
				// The plain text of p.related goes to DatePattern; without that paragraph the date
				// stays unset.
				linkDesc.date = new DatePattern().getDate(dateList.elementAt(0).toPlainTextString());
			}
	  		
			list.add(linkDesc);
		}
		
		return list;
	}
}
