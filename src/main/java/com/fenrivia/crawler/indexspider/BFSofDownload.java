/*
 * Runs a scheduled breadth-first crawl over configured sites. main loads the persisted
 * visited-detail set, then a timer repeatedly reads site configs from the database and passes each
 * one with spider way 2 to Ex. Ex derives the host and output directory from the entry URL and
 * starts BFS at depth 0. BFS pops pages from a queue, saves pages matching the detail regex once,
 * and parses other pages for links to queue at the next depth. Two static sets in VisitedUrl hold
 * state across rounds: visitedDetail for saved pages, which is written to disk every five minutes,
 * and visitedWeb for queued links.
 */
package com.fenrivia.crawler.indexspider;

import com.fenrivia.crawler.MainSpider;
import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.entity.Gather;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.fun.AutoHome;
import com.fenrivia.crawler.fun.Domain;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.page.SaveHtml;
import com.fenrivia.crawler.indexspider.fun.GetHtml;
import com.fenrivia.crawler.urlvisite.VisitedUrl;
import com.fenrivia.crawler.webparser.entity.WebInfo;
import com.fenrivia.crawler.webparser.fun.WebsiteExtract;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.htmlparser.Parser;
import org.htmlparser.util.ParserException;

public class BFSofDownload {
	
	public static void main(String[] args) {	
		InitData.init();
		// The set is loaded before the crawl timer first fires at delay 0, so detail pages saved
		// in earlier runs are skipped from the first round.
		VisitedUrl.visitedDetail.readBit("detaillink.lt");
		
		
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				DB db = new DB();
				List<Gather> gatherList = db.getWebSit1();
				for(Gather g : gatherList){
					if(g.getSpiderWay() != 2)//非广度搜索
						continue;
					new BFSofDownload().Ex(g);
				}
			}
		};
		
		Timer timer = new Timer();
		// The period converts loopTime hours to milliseconds, e.g. loopTime 2 gives 2*60*60*1000 =
		// 7,200,000 ms between rounds.
		timer.scheduleAtFixedRate(task,0,GlobalStatic.loopTime*60*60*1000);
		
		
		TimerTask saveDetailnow = new TimerTask(){
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					LogException.errLog(e);
				}
				VisitedUrl.visitedDetail.saveBit("detaillink.lt");// 保存
			}
			
		};
		
		Timer saveTimer = new Timer();
		// The first save happens 10 s after start and then every 300,000 ms (five minutes), on
		// this timer's own thread, so saving runs alongside crawling.
		saveTimer.scheduleAtFixedRate(saveDetailnow, 10000,300000);
	}
	

	// BFS 遍历
	public void BFS(WebInfo webInfo, int deepth, String host, String path, String siteName, String regex,String encode,String noRegex) {
		// A FIFO queue gives breadth-first order: every page at depth n is handled before any page
		// at depth n+1.
		LinkedList<WebInfo> unVisitedUrl = new LinkedList<WebInfo>();
		unVisitedUrl.add(webInfo);
		while (unVisitedUrl.size() > 0) {
			WebInfo visitUrl = unVisitedUrl.remove();
			// Links are only queued when their depth is within the limit, so this check mainly
			// guards the start entry.
			if ((visitUrl==null)||(visitUrl.getDepth()>deepth))
				continue;

			String url = visitUrl.getUrl();
			int currDeepth = visitUrl.getDepth();
			WebsiteExtract ie = new WebsiteExtract();
			
			// The site's encoding wins over the global crawl encoding, but only for link parsing;
			// SaveHtml below gets the raw site value.
			if(encode!=null)
				ie.setEncoding(encode);
			else
				ie.setEncoding(GlobalStatic.crawEncoding);
			
			System.out.println(url+" 当前深度："+currDeepth+" 最大深度："+deepth);
			
			// A URL matching the detail regex is a leaf: it is saved at most once across rounds
			// and is never parsed for more links.
			if (AutoHome.urlFilter(url, regex)) {
				if(!VisitedUrl.visitedDetail.contains(url)){
					VisitedUrl.visitedDetail.add(url);
					System.out.println("save ...");
					SaveHtml.htmlSourceToFile(url, path, encode, 0, siteName);
				}
				else
					System.out.println("已访问，过滤：......");
				continue;
			}// 不要重复抓取
			 
			 
			Parser myParser = null;
			try {
				// The parser fetches the page itself; on a ParserException the page adds no links
				// and the loop goes on.
				myParser = new Parser(url);	
				int nextDeep = currDeepth + 1;
				// With a limit of 2, pages at depth 2 are fetched but contribute no links, because
				// their children would be at depth 3.
				if (nextDeep <= deepth) {
					List<WebInfo> links = ie.getPageLinks1(myParser, url,host,noRegex,nextDeep,regex);
					
					for (WebInfo link : links) {
						// A link already saved as a detail page, or already queued in this or any
						// earlier round, is not queued again.
						if(VisitedUrl.visitedDetail.contains(link.getUrl()))
							continue;
						if(VisitedUrl.visitedWeb.contains(link.getUrl()))
							continue;
						unVisitedUrl.add(link);
						VisitedUrl.visitedWeb.add(link.getUrl());
					}
				}
			} catch (ParserException e) {
			    LogException.errLog(e);
			}

			System.out.println(unVisitedUrl.size());
		}
	}
	
	/**
	 * 执行方法
	 * 
	 * @param gather
	 */
	public void Ex(Gather gather){
		if(gather==null){
			System.out.println("没有可执行任务");
			return;
		}
		String url = gather.getSiteName();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		LogException.infoLog(url + " start  at " + sdf.format(new Date()));
		System.out.println(url + " start  at " + sdf.format(new Date()));
		int deepth = gather.getDepth();
		

		Domain domain = new Domain();
		String host = domain.getDomain(url);

		String path = new MainSpider().createFile(url, GlobalStatic.filePath);

		WebInfo webInfo = new WebInfo();
		webInfo.setDepth(0);
		webInfo.setUrl(url);
		
		BFSofDownload downloadData = new BFSofDownload();

		// The gather id is the site name for saved files, outregex is the detail-page regex, and
		// nextPageRule is passed as the exclusion pattern for link extraction.
		downloadData.BFS(webInfo, deepth, host, path, String.valueOf(gather.getId()), gather.getOutregex(),gather.getEncode(),gather.getNextPageRule());	
		LogException.infoLog(url + " end  at " + sdf.format(new Date()));
		System.out.println(url + " end  at " + sdf.format(new Date()));
	}

	/**
	 * Returns the HTTP status or -1 on failure; with again true a read timeout is retried once
	 * with again false, and only that second timeout is logged.
	 */
	public int getResponseCode(String url, boolean again) {

		HttpURLConnection connection = null;

		try {
			URL website = new URL(url);
			connection = GetHtml.getConnection(website);
			return connection.getResponseCode();
		}
		catch(SocketTimeoutException e){
			
			if(!again)
			LogException.errLog(e);
			System.err.println(this.getClass()+" Read Time Out:" + url);
			
			if(again){
				again = false;
				return getResponseCode(url, again);
			}
			return -1;
		}		
		catch (IOException e) {
			LogException.errLog("getResponseCode failed~");
			return -1;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
