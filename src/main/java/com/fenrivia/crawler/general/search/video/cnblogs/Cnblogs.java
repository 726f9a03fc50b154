/*
 * Builds search URLs for the zzk.cnblogs.com site search and turns each fetched result page into a
 * RetSearch holding LinkDesc entries. getUrlArray puts the plain search URL first and appends the
 * fixed page URLs from getPaging. A caller passes each of those URLs to getRetSearchs, which
 * fetches the HTML through CharSetFilter and hands a Parser over it to getDescs. getDescs walks
 * the div.searchItem blocks and reads title, link, summary and date from their child elements.
 */
package com.fenrivia.crawler.general.search.video.cnblogs;

import com.fenrivia.crawler.fun.DatePattern;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.fun.CharSetFilter;
import com.fenrivia.crawler.general.fun.Print;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class Cnblogs {
	public static String url="http://zzk.cnblogs.com/";
	public String searchUrl(String seachtext){
		if(seachtext!=null&&seachtext!=""){
			try {
				// The term is percent-encoded as UTF-8, so a space becomes + and non-ASCII
				// characters become %XX byte sequences.
				seachtext=URLEncoder.encode(seachtext,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "http://zzk.cnblogs.com/so.aspx?w="+seachtext+"&t=";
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
	/**
	 * The first entry is always the unpaged search URL. getPaging adds pages 2 to 11, so the
	 * array normally holds 11 URLs.
	 */
	public String[] getUrlArray(String seachText){
		if(null==seachText){
			return null;
		}
		String[] lastUrls;
		String strurl=searchUrl(seachText);
		 try {
  			 // This Parser only gives getPaging a non-null argument, because getPaging never reads
  			 // from it. A ParserException while building it makes the whole method return null.
  			 Parser parser=new Parser(strurl);
  			 
  			  String[] urls=getPaging(parser,strurl);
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
	public static  String[] getPaging(Parser parser,String url) {
		if(null==parser){
			return null;
		}
			// Page numbers are not read from the site. The ten URLs come from appending &p=2
			// through &p=11 to the given URL, e.g. ...&t=&p=2.
			String[] urls=new String[10];
			for(int i=0;i<10;i++){
				urls[i]=url+"&p="+(i+2);
			}
			return urls;
	}
		public static  List<LinkDesc> getDescs(Parser parser){
		if(null==parser){
			return null;
		}
		String tag="div";
		String attr="class";
		String value="searchItem";
		// reset rewinds the parser so the search starts at the top of the document even if it was
		// already walked.
		parser.reset();
		NodeList nList= GetNodebyAttr.getNodeByAttribute(parser,tag,attr,value);
		List<LinkDesc> list=new LinkedList<LinkDesc>();
		 int n=nList.size();
		 Node nodeTemp=null;
		 LinkDesc linkDesc=null;
		 for(int i=0;i<n;i++){
			 nodeTemp=nList.elementAt(i);
			 if(null !=nodeTemp)
			 {
				 linkDesc=new LinkDesc();
				 //标题
				 NodeList titleList= GetNodebyAttr.getNodeByAttribute(nodeTemp,"a","class","searchItemTitle");
				 if(titleList==null||titleList.size()==0){
					 // A block without an a.searchItemTitle is dropped entirely and adds no entry.
					 continue;
				 }
				 String title=titleList.elementAt(0).toPlainTextString();
				 linkDesc.title=title;
				 
				 //url
				 Pattern pattern=Pattern.compile("<a.*?href=\"(.*?)\"",Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);
				 Matcher matcher=pattern.matcher(titleList.elementAt(0).toHtml());
				if(matcher.find()){
					String url=matcher.group(1);
					// Unescapes &amp; so query parameters in the href come out as real separators.
					url=url.replace("&amp;", "&");
					linkDesc.url=url;
				 }
				 //摘要
				 NodeList contentList= GetNodebyAttr.getNodeByAttribute(nodeTemp,"div","class","searchCon");
				 if(contentList==null||contentList.size()==0){
					 // With no div.searchCon, the summary falls back to the title text.
					 linkDesc.source=linkDesc.title;
				 }else{
					 linkDesc.source=contentList.elementAt(0).toPlainTextString();
				 }
				 
				 	 //时间
				 
				 NodeList dateList=GetNodebyAttr.getNodeByAttribute(nodeTemp, "div", "class", "searchURL");
				 if(dateList!=null&&dateList.size()>0){
					 String dateStr=dateList.elementAt(0).toHtml();
					 // The SPAN inside div.searchURL is removed before the rest is passed to
					 // DatePattern. The match is case-sensitive and only catches upper-case SPAN
					 // tags.
					 dateStr=dateStr.replaceAll("<SPAN>.*?</SPAN>", "");
					 linkDesc.date=new DatePattern().getDate(dateStr);
				 }
				
				 list.add(linkDesc);
			 }
		 }
		
		return list;
		
	}
}
