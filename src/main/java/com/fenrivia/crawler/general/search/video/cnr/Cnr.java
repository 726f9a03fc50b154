/*
 * Builds GBK-encoded search URLs for the was.cnr.cn search service and extracts result entries
 * from its pages. getUrlArray parses the first result page for pager links in div#outlinebar and
 * returns them after the search URL. getRetSearchs fetches one page through CharSetFilter and
 * passes a Parser over its HTML to getDescs. getDescs cuts result blocks out of the second
 * div.color3 with regular expressions and reads title, summary, link and date from each block's
 * markup.
 */
package com.fenrivia.crawler.general.search.video.cnr;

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

public class Cnr {
	public static String url="http://was.cnr.cn/";
	public String searchUrl(String seachtext){
		if(seachtext!=null&&seachtext!=""){
			try {
				// The term is percent-encoded from its GBK bytes.
				seachtext=URLEncoder.encode(seachtext,"gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The encoded term appears twice: between %28 and %29 inside the percent-encoded
			// searchword expression, and again as the keyword parameter.
			return "http://was.cnr.cn/was5/web/outline_cnr.jsp?searchword=like%28"+seachtext+"%29%2Fsen%2Fpos%3C%3D2&StringEncoding=utf-8&keyword="+seachtext+"&channelid=211225&x=0&y=0";
		}else{
			return null;
		}
	}
	/**
	 * 返回Html地址的详细内容描述
	 */
	public RetSearch getRetSearchs(String strurl){
		if(null==strurl){
			return null;
		}
		RetSearch rs=new RetSearch();
  		Parser parser=null;
  		StringBuffer sb=null;
		try {
  			Print.printoutln(strurl);
  			CharSetFilter charsetFilter=new CharSetFilter();
  			sb = charsetFilter.getHtmlSource(strurl);
  			// A page whose source comes back null yields null rather than an empty RetSearch.
  			if(null==sb){
  				return null;
  			}
  			 parser=new Parser(sb.toString());
  			 rs.list=getDescs(parser);
	     } catch (ParserException e) {
	    	LogException.errLog(e);
	    	return null;
		 } 
		 return rs;
	}
	public String[] getUrlArray(String seachText){
		if(null==seachText){
			return null;
		}
		String[] lastUrls;
		String strurl=searchUrl(seachText);
		 try {
  			 // Here the parser is built over the search URL string itself, not over source from
  			 // CharSetFilter, and getPaging reads the pager from it. A ParserException makes the
  			 // whole method return null.
  			 Parser parser=new Parser(strurl);
  			  String[] urls=getPaging(parser);
  			  // With no pager found, the array holds only the first search URL.
  			  if(urls==null){
  				  lastUrls=new String[]{strurl};
  				  return lastUrls;
  			  }
  			  lastUrls=new String[urls.length+1];
  			  lastUrls[0]=strurl;
  			  for(int i=0;i<urls.length;i++){
  				  lastUrls[i+1]=urls[i];
  			  }
	     } catch (ParserException e) {
	    	LogException.errLog(e);
	    	return null;
		 } 
		 return lastUrls;

	}
	public static  String[] getPaging(Parser parser) {
		if(null==parser){
			return null;
		}
		NodeList linkList= GetNodebyAttr.getNodeByAttribute(parser,"div","id","outlinebar");
		int linkSize=linkList.size();
		if(null==linkList||linkSize==0){
			LogException.errLog("Get Zol PagingNode Error! list = 0 or null");
			return null;
		}
		// Extra outlinebar divs are only logged, and the first one is used.
		if(linkSize>1)
			LogException.errLog("Get Zol PagingNode Error! list > 1");
		Node node=linkList.elementAt(0);
		NodeList linkNodelist=node.getChildren();
	    if(linkNodelist==null||linkNodelist.size()==0){
	    	return null;
	    } 
	    int childCount=linkNodelist.size();
	    String[] pageUrls=new String[childCount];
	    int j=0;
	    for(int i=0;i<childCount;i++){
	    	// A child counts as a link when its text begins with a or A, and it is then cast to
	    	// LinkTag.
	    	String tagName=linkNodelist.elementAt(i).getText().substring(0, 1).toLowerCase(); 
	        if(tagName.equals("a")){
	        	// Dropping "amp;" turns &amp; into &. Relative links are then resolved against
	        	// Cnr.url.
	        	String url=((LinkTag)linkNodelist.elementAt(i)).extractLink().replace("amp;", "");
	        	url=GetLink.getRealURL(Cnr.url, url);
	        	// pageUrls is indexed by child position, so slots of non-link children stay null.
	        	// For example, children [text, a, text, a] give [null, u1, null, u2] and j = 2.
	        	pageUrls[i]=url;
	        	j++;
	        }	
	    }
	    String[] urls=new String[j];
	    j=0;
	    // The second pass copies the non-null entries in order into an array of exactly j slots,
	    // [u1, u2] in the example.
	    for(int i=0;i<pageUrls.length;i++){
	    	if(pageUrls[i]!=""&&pageUrls[i]!=null){
	    		urls[j]=pageUrls[i];
	    		j++;
	    	}
	    }
	    return urls;
		
	}
		
		/**
		 * Parses results from the second div.color3 (index 1). Each block runs from "<h3><span>"
		 * to the first following "</p>". Returns null when there is no such div or no block matches.
		 */
		public static  List<LinkDesc> getDescs(Parser parser){
		if(null==parser){
			return null;
		}
		String tag="div";
		String attr="class";
		String value="color3";
		parser.reset();
		List<String> strList=new ArrayList<String>();
		NodeList nList= GetNodebyAttr.getNodeByAttribute(parser,tag,attr,value);
		if(nList==null||nList.size()<2){
			return null;
		}
		Pattern pattern=Pattern.compile("<h3><span>.*?</p>",Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);
		Matcher matcher=pattern.matcher(nList.elementAt(1).toHtml());
		while(matcher.find()){
			strList.add(matcher.group());
		}
		if(strList.size()==0){
			return null;
		}
		List<LinkDesc> list=new LinkedList<LinkDesc>();
		 int n=strList.size();
		 String str=null;
		 LinkDesc linkDesc=null;
		 for(int i=0;i<n;i++){
			 str=strList.get(i);
			// Every matched block yields an entry even when title or url is missing. CnrEx skips
			// entries without a url.
			linkDesc=new LinkDesc();
			//标题
			pattern=Pattern.compile("<a.*?>(.*?)</a>",Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);
			matcher=pattern.matcher(str);
			if(matcher.find()){
				String title=matcher.group(1);
				title=title.replaceAll("<.*?>", "");
				linkDesc.title=title;
			}
			
			//摘要
			pattern=Pattern.compile("<p>(.*?)</p>",Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);
			matcher=pattern.matcher(str);
			if(matcher.find()){
				String content=matcher.group(1);
				content=content.replaceAll("<.*?>", "");
				linkDesc.source=content.trim();
			}else{
				linkDesc.source=linkDesc.title;
			}
			//url
			pattern=Pattern.compile("<a href=\"(.*?)\"",Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);
			matcher=pattern.matcher(str);
			if(matcher.find()){
				String url=matcher.group(1);
				linkDesc.url=url;
			}
			//时间
			pattern=Pattern.compile("\\[0\\.0%\\].*?</h3>",Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);
			matcher=pattern.matcher(str);
			if(matcher.find()){
				linkDesc.date=new DatePattern().getDate(matcher.group());
			}
			//把LinkDesc加入链表
			list.add(linkDesc);
		 }
		
		return list;
		
	}
}
