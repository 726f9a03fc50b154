/*
 * Runs a breadth-first crawl from one seed page. main sets up the host, the filter word and the
 * output path, then calls BFS with depth limit 2. BFS takes WebInfo items from a FIFO queue and
 * records URLs that pass the regex in VisitedUrl.visitedDetail. It then parses each page for links
 * one level deeper and queues the links found in neither shared set. getResponseCode is separate:
 * it opens an HTTP connection and returns the status, trying a second time after a timeout.
 */
package com.fenrivia.crawler.webparser.download;

import com.fenrivia.crawler.MainSpider;
import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.fun.AutoHome;
import com.fenrivia.crawler.fun.Domain;
import com.fenrivia.crawler.fun.Encode;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.urlvisite.VisitedUrl;
import com.fenrivia.crawler.webparser.entity.WebInfo;
import com.fenrivia.crawler.webparser.fun.FilterWord;
import com.fenrivia.crawler.webparser.fun.WebsiteExtract;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.htmlparser.Parser;
import org.htmlparser.util.ParserException;

public class BFSofDownload {
	
	public static void main(String[] args) {
		InitData.init();
		String url = "http://news.sina.com.cn/";// 爬虫入口
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		LogException.infoLog(url+" start  at "+sdf.format(new Date()));
		System.out.println(url+" start  at "+sdf.format(new Date()));

		// The seed has depth 0, so pages up to two link hops away are processed; links found on a
		// depth-2 page get depth 3 and are dropped when they are dequeued.
		int deepth = 2;// 爬虫深度
		Domain domain = new Domain();
		String host = domain.getDomain(url);// URL的host
		String filterStr = FilterWord.getFilterWord(url);
		String path = new MainSpider().createFile(url,GlobalStatic.filePath);

		List<WebInfo> seeds = new ArrayList<WebInfo>();// 种子
		WebInfo webInfo = new WebInfo();
		webInfo.setDepth(0);
		webInfo.setUrl(url);
		seeds.add(webInfo);
		BFSofDownload downloadData = new BFSofDownload();
		downloadData.BFS(webInfo, deepth, host, filterStr, path, "0",GlobalStatic.regex);
		
		LogException.infoLog(url+" end  at "+sdf.format(new Date()));
		System.out.println(url+" end  at "+sdf.format(new Date()));
	}
	
	/**
	 * 广度优先算法
	 * @param webInfo
	 * @param deepth
	 * @param host
	 * @param filterStr
	 * @param path
	 * @param siteName
	 * @param regex
	 */
	public  void BFS(WebInfo webInfo, int deepth, String host, String filterStr, String path, String siteName,String regex) {
		// add appends at the tail and remove takes the head, so every queued page of depth d is
		// handled before any page of depth d+1.
		LinkedList<WebInfo> unVisitedUrl = new LinkedList<WebInfo>();// 待抓取的url
		unVisitedUrl.add(webInfo);// 添加新的url到unVisitedUrl
		
		while (unVisitedUrl.size() > 0) {// 队列不空，继续抓取
			WebInfo visitUrl = unVisitedUrl.remove();// 获取队首url并删除
			if(visitUrl!=null){
				// Depth is checked when an item is dequeued, not when it is queued, so over-deep
				// links still enter the queue and visitedWeb before being skipped here.
				if (visitUrl.getDepth() <= deepth) {// 当前深度小于最大深度 执行
					String url = visitUrl.getUrl();// 要抓取的url
					int currDeepth = visitUrl.getDepth();
													
					// 下载网页
					WebsiteExtract ie = new WebsiteExtract();//解析
					// When encoding detection returns null, GlobalStatic.crawEncoding is used
					// instead.
					String encode = new Encode().getEncode(url, true);
					if(encode != null){
						ie.setEncoding(encode);
					}else{
						ie.setEncoding(GlobalStatic.crawEncoding);
					}
					
					System.out.println(url +" 当前深度："+currDeepth +" 最大深度："+ deepth);
					
					// Only URLs passing the regex are recorded in visitedDetail; the page's links
					// are parsed below whether or not the URL passes.
					if(AutoHome.urlFilter(url, regex)){
						if(!VisitedUrl.visitedDetail.contains(url)){
							if(url.contains("blog.163.com/blog/static/")){
								String urlPrefix = url.substring(0,url.lastIndexOf("/")+1);
								if(!VisitedUrl.visitedDetail.contains(urlPrefix)){
									VisitedUrl.visitedDetail.add(urlPrefix);
									System.out.println("save ...");
								}else{
									System.out.println("已访问，过滤：......");
								}
							}else{
								VisitedUrl.visitedDetail.add(url);
								System.out.println("save ...");
							}
						}else{
							System.out.println("已访问，过滤：......");
						}
					}
					Parser myParser = null;
					try {
						myParser = new Parser(url);
						// Child links are created one level deeper than the current page.
						List<WebInfo> links = ie.getPageLinks1(myParser, url, host, filterStr, currDeepth + 1,regex);
						// 新的url放入unVisitedUrl末尾

						for (WebInfo link : links) {
							// A link is queued only when it is in neither set, and it goes into
							// visitedWeb at once, so the same link found again on this or a later
							// page is not queued twice.
							if (!(VisitedUrl.visitedDetail.contains(link.getUrl())||VisitedUrl.visitedWeb.contains(link.getUrl()))) {
								unVisitedUrl.add(link);
								VisitedUrl.visitedWeb.add(link.getUrl());
							}
						}
						
					} catch (ParserException e) {
						// A parse failure is logged, and the loop moves on to the next queued
						// page.
						LogException.errLog(e);
					}
				}
			}
		}
	}
	
	/**
	 * With again=true a SocketTimeoutException leads to one recursive retry with again=false, so
	 * there are at most two attempts. A second timeout or any other IOException gives -1.
	 */
	public int getResponseCode(String url,boolean again){
		HttpURLConnection connection = null;
		try {
			URL website = new URL(url);//解析URL	
			connection = (HttpURLConnection) website.openConnection();
			return connection.getResponseCode();
		}catch (SocketTimeoutException e) {
			// The timeout is logged only on the final attempt, when no retry remains.
			if(!again){
				LogException.errLog(e);
			}
			System.err.println(this.getClass()+" Read Time Out:" + url);
			if(again){
				again  = false;
				return getResponseCode(url, again);
			}else{
				return -1;
			}
		}catch (IOException e) {
			LogException.errLog("getResponseCode failed~");
			return -1;
		}
	}

}
