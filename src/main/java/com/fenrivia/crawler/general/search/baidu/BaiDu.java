package com.fenrivia.crawler.general.search.baidu;

import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.fun.CharSetFilter;
import com.fenrivia.crawler.general.fun.Print;

import org.htmlparser.Parser;
import org.htmlparser.util.ParserException;

/**
 * Baidu interaction for text search
 */
public class BaiDu {

	/**
	 * rn, lm and ct must stay declared above middle2. Field initializers run in order, and middle2
	 * reads them when the object is built.
	 */
	private int rn=100;
	private int lm=0;
	private int ct=0;
	public static String url ="http://www.baidu.com/";

	/**
	 * start reads the static url when each instance is created. Changing url later affects only
	 * new instances.
	 */
	public String start =url+"s?q1=&q2=";
	public String middle1 ="&q3=";
	public String middle2 ="&q4=&rn="+rn+"&lm="+lm+"&ct="+ct+"&ft=&q5=&q6=";
	public String end ="&tn=baiduadv";
	
	
	/**
	 * Get search result with keyword 
	 * @param q2
	 * @return result of string list
	 */
	public RetSearch getRetSearch(String q2,String q3,String q6){
		if(null==q2) return null;	
		RetSearch rs = new RetSearch();
		// The query is start + q2 + "&q3=" + q3 + middle2 + q6 + end. A null q3 or q6 becomes the
		// text "null".
		String strurl = start+q2+middle1+q3+middle2+q6+end;
		Parser parser;
		
		try {
			Print.printoutln(strurl);
			StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);				
			if(null==sb) return null;
			
			parser = new Parser(sb.toString());			
			rs.list = BaiDuDesc.getBaiduDescs(parser);
			
			// Only this method sets curPage. getRetSearchs leaves it at its default.
			rs.curPage = 1;
		} catch (ParserException e) {
			LogException.errLog(e);	 
			return null;
		}
		
		return rs;
		
	}

	/**
	 * Get search url with keyword 
	 * @param seachtext
	 * @return URL
	 */
	public String searchUrl(String seachtext){
		if(null==seachtext || seachtext =="") return null;
		
		return "http://www.baidu.com/s?wd="+seachtext+"&q4=&rn=100&lm=0&ct=0&ft=&q5=&tn=baiduadv";
		
	}
	
	
	/**
	 * Get news search url with keyword 
	 * @param seachtext
	 * @return URL
	 */
	public String searchUrl1(String seachtext){
		if(null==seachtext || seachtext =="") return null;
		
		// The news search declares ie=gb2312 and asks for 100 results per page.
		return "http://news.baidu.com/ns?word="+seachtext+"&rn=100&tn=news&from=news&ie=gb2312&sr=0&cl=2&ct=1&prevct=no";
		
	}
	
	/**
	 * Get search result with url 
	 * @param strurl
	 * @return result of string list
	 */
	public RetSearch getRetSearchs(String strurl){
		if(null==strurl) return null;	
		RetSearch rs = new RetSearch();
		
		Parser parser;
		
		try {
			Print.printoutln(strurl);
			StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);				
			if(null==sb) return null;
			
			parser = new Parser(sb.toString());			
			rs.list = BaiDuDesc.getBaiduDescs(parser);
		} catch (ParserException e) {
			LogException.errLog(e);	 
			return null;
		}
		return rs;
		
	}
	
	
	/**
	 * Get news search result with url 
	 * @param strurl
	 * @return result of string list
	 */
	public RetSearch getRetSearchs1(String strurl){
		if(null==strurl) return null;	
		RetSearch rs = new RetSearch();
		
		Parser parser;
		try {
			Print.printoutln(strurl);
			StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);				
			if(null==sb) return null;			
			parser = new Parser(sb.toString());			
			rs.list = BaiDuDesc.getBaiduDescs1(parser);
			
		} catch (ParserException e) {
			LogException.errLog(e);	 
			return null;
		}
		
		return rs;
		
	}
	
	/**
	 * Get search result with keyword 
	 * @param seachText
	 * @return result of url list
	 */
	public String[] getUrlArray(String seachText){
		if(null==seachText) return null;		
		Parser parser;
		String strurl = searchUrl(seachText);		
		try{			
			// The parser is given the search url itself rather than HTML fetched beforehand.
			parser = new Parser(strurl);			
			String[] urls = BaiDuPage.getBaiDuPaging(parser);
			
			if(urls == null) {
				String [] lastUrls = {strurl};
				return lastUrls;
			}
			
			// The first element is always the search url, followed by any paging urls. With no
			// paging it holds only the search url.
			String [] lastUrls = new String[urls.length+1];
			lastUrls[0] = strurl;
			for(int i = 0; i < urls.length; i++) {
				lastUrls[i+1] = urls[i];
			}
			return  lastUrls;
		} catch (ParserException e) {
			LogException.errLog(e);	 
		}	
		// A parse failure returns null, which callers treat as no results.
		return null;		
	}
	
	
	/**
	 * Get news search result with keyword 
	 * @param seachText
	 * @return result of url list
	 */
	public String[] getUrlArray1(String seachText){
		if(null==seachText) return null;		
		Parser parser;
		String strurl = searchUrl1(seachText);		
		try{			
			parser = new Parser(strurl);			
			String[] urls = BaiDuPage.getBaiDuPaging1(parser);
			
			if(urls == null) {
				String [] lastUrls = {strurl};
				return lastUrls;
			}
			
			String [] lastUrls = new String[urls.length+1];
			lastUrls[0] = strurl;
			for(int i = 0; i < urls.length; i++) {
				lastUrls[i+1] = urls[i];
			}
			return  lastUrls;
			
		} catch (ParserException e) {
			LogException.errLog(e);	 
		}	
		return null;		
	}
	
	
	/**
	 * Get search result with keyword 
	 * @param q2
	 * @return result of url list
	 */
	public String[] getFirstPageUrls(String q2,String q3,String q6){
		if(null==q2) return null;	
		try {
			String strurl = start+q2+middle1+q3+middle2+q6+end;
			// A failed fetch returns null rather than a one-element array.
			StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);
			if(null==sb) return null;
			
			Parser parser = new Parser(sb.toString());			
			String[] urls = BaiDuPage.getBaiDuPaging(parser);
			
			if(urls == null) {
				String [] lastUrls = {strurl};
				return lastUrls;
			}
			
			String [] lastUrls = new String[urls.length+1];
			lastUrls[0] = strurl;
			for(int i = 0; i < urls.length; i++) {
				lastUrls[i+1] = urls[i];
			}
			return  lastUrls;
		} catch (ParserException e) {
			LogException.errLog(e);	 
		}	
		return null;	
	}
	
	
	public static void main(String[] args) {	
		InitData.init();
		BaiDuEx.run(1);
	
	}

}
