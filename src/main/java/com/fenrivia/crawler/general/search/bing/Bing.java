/*
 * Builds Bing news search URLs for a keyword, fetches result pages and turns them into RetSearch
 * lists of links. Fetched HTML comes from CharSetFilter.getHtmlSource and is wrapped in an
 * htmlparser Parser. That Parser goes to BingDesc for result links or to BingPage for paging
 * links. getUrlArray and getUrlArray1 produce the page list that BingEx and BingEx2 pass, one URL
 * at a time, to getRetSearchs or getRetSearchs1. A null input or a logged ParserException yields
 * null, as does an empty fetch in the methods that fetch HTML first.
 */
package com.fenrivia.crawler.general.search.bing;

import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.fun.CharSetFilter;
import com.fenrivia.crawler.general.fun.Print;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.htmlparser.Parser;
import org.htmlparser.util.ParserException;

public class Bing{
	public static String url = "http://cn.bing.com/news/search?q=";
	/**
	 * Suffix appended after the keyword by every URL builder here. It is an instance field while
	 * url is static, so BingPage reads Bing.url without creating a Bing object.
	 */
	public String end = "&FORM=YGNR&p1=[NewsVertical+SortByDate%3d%221%22]";
	
	/**
	 * 搜索关于qu关键字的第一页数据
	 * @param qu 关键字
	 * @return RetSearch 返回p里的对象 
	 */
	public RetSearch getRetSearch(String qu){
		if(null == qu){
			return null;
		}
		RetSearch rs = new RetSearch();
		try {
			// The keyword goes into the URL exactly as given, with no encoding; searchUrl1 is the
			// variant that encodes.
			String strurl = url + qu + end;
			Print.printoutln(strurl);
			StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);
			if (null == sb) {
				return null;
			}
			Parser parser = new Parser(sb.toString());
			rs.list = BingDesc.getBingDescs(parser);
			// Only this method sets the page number; getRetSearchs and getRetSearchs1 leave
			// curPage unset.
			rs.curPage = 1;
			return rs;
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
	}
	public String searchUrl(String seachtext){
		if (seachtext!=null&&seachtext!="") {
			return "http://cn.bing.com/news/search?q=" + seachtext  + end;
		} else {
			return null;
		}
	}
	public String searchUrl1(String seachtext){
		if (seachtext!=null&&seachtext!="") {
			try {
				// Encodes as UTF-8, so quotes and Chinese text become percent escapes; if the
				// charset were refused, the raw text would be used unchanged.
				seachtext = URLEncoder.encode(seachtext, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "http://cn.bing.com/news/search?q=" + seachtext  + end;
		} else {
			return null;
		}
	}
	
	/**
	 * 提取bing页面里的数据
	 * @param strurl
	 * @return
	 */
	public RetSearch getRetSearchs(String strurl){
		if(null == strurl){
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
			rs.list = BingDesc.getBingDescs(parser);
			return rs;
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
	}
	/**
	 * 提取bing新闻页面里的数据
	 * @param strurl
	 * @return
	 */
	public RetSearch getRetSearchs1(String strurl){
		if(null == strurl){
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
			// Uses the news-layout extractor, which returns null when the page has no ResultsArea
			// div, so rs.list can be null here.
			rs.list = BingDesc.getBingDescs1(parser);
			return rs;
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
	}
	
	/**
	 * 通过搜索关键字获取所有搜索页面的URL
	 * @param seachText
	 * @return
	 */
	public String[] getUrlArray(String seachText)  {
		if(null == seachText){
			return null;
		}
		String strurl = searchUrl(seachText);
		try {
			// The Parser is given the URL string rather than fetched HTML, so htmlparser loads the
			// page from that address itself.
			Parser parser = new Parser(strurl);
			String[] urls = BingPage.getBingPaging1(parser);
			if(urls == null){
				String[] lastUrls = { strurl };
				return lastUrls;
			}
			// The first-page URL goes in slot 0 and the paging URLs follow in order, so 4 paging
			// URLs give an array of 5.
			String[] lastUrls = new String[urls.length + 1];
			lastUrls[0] = strurl;
			for(int i = 0; i < urls.length; i++){
				lastUrls[i + 1] = urls[i];
			}
			return lastUrls;
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
	}
	
	/**
	 * 通过搜索关键字获取所有搜索页面的URL
	 * @param seachText
	 * @return
	 */
	public String[] getUrlArray1(String seachText)  {
		if(null == seachText){
			return null;
		}
		String strurl = searchUrl1(seachText);
		try {
			Parser parser = new Parser(strurl);
			String[] urls = BingPage.getBingPaging1(parser);
			if(urls == null){
				String[] lastUrls = { strurl };
				return lastUrls;
			}
			String[] lastUrls = new String[urls.length + 1];
			lastUrls[0] = strurl;
			for(int i = 0; i < urls.length; i++){
				lastUrls[i + 1] = urls[i];
			}
			return lastUrls;
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
	}
	
	/**
	 * 找到第一页的url
	 * @param qu
	 * @return
	 */
	public String[] getFirstPageUrls(String qu){
		if(null == qu){
			return null;
		}
		try {
			String strurl = url + qu + end;
			// 获取bing搜索页面
			StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);
			if (null == sb) {
				return null;
			}
			Parser parser = new Parser(sb.toString());
			// Reads the older paging layout (the p with id page) through getBingPaging, unlike
			// getUrlArray, which uses getBingPaging1.
			String[] urls = BingPage.getBingPaging(parser);
			if(urls == null){
				String[] lastUrls = { strurl };
				return lastUrls;
			}
			String[] lastUrls = new String[urls.length + 1];
			lastUrls[0] = strurl;
			for(int i = 0; i < urls.length; i++){
				lastUrls[i + 1] = urls[i];
			}
			return lastUrls;
		} catch (ParserException e) {
			LogException.errLog(e);
			return null;
		}
	}
	public static void main(String[] args) {
		InitData.init();
		BingEx.run();
	}
}
