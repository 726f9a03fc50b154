/*
 * Runs one collection pass over stored keywords: loads them from the database into the shared
 * GlobalStatic.searchWordlList, gets the Bing page URLs for each keyword and fetches each page's
 * results. Every result with a url is stored as an article labelled MSN中国 and its url added to
 * VisitedUrl.visitedDetail. After each page that was read the thread sleeps for a delay derived
 * from the keyword count. main calls only InitData.init.
 */
package com.fenrivia.crawler.general.search.video.bing;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

/**
 * 采集微软中国搜索结果
 *
 */
public class BingEx {
	private static final int MAXSEARCH	= 800;
	/**
	 * Seconds in a day, divided among the keywords to pace requests.
	 */
	private static final int DAYMIN		= 24*60*60;
	/**
	 * Milliseconds per second, for Thread.sleep.
	 */
	private static final int MMIN		= 1000;
	/**
	 * 采集 MSN搜索结果
	 */
	public static void run(){
		DB db = new DB();
		//得到关键字
		GlobalStatic.searchWordlList = db.getkeyword(3);
		if(GlobalStatic.searchWordlList == null || GlobalStatic.searchWordlList.size() == 0){
			System.out.println("数据库信息为空");
			return;
		}
		int sumKey = GlobalStatic.searchWordlList.size();
		for(Keywords k:GlobalStatic.searchWordlList){
			String sw = k.getName();
			if(sw == null || sw.equals("")){
				continue;
			}
			// A plus sign in a keyword becomes a space, which URLEncoder writes as "+".
			sw = sw.replace("+", " ");
			//预计单个关键字最大采集时间
			int maxMin = 108;
			//当前单个关键字预计采集时间
			int nowMin = DAYMIN / sumKey;
			//当前单个关键字采集时间
			int max = 0;
			// Example: 100 keywords give nowMin = 864, and 1728 > 108, so max = 216 s; 2000
			// keywords give nowMin = 43, 86 is not above 108, so max = 43 s.
			if(nowMin*2 > maxMin){
				max = maxMin *2;
			} else {
				max = nowMin;
			}
			Bing engine = new Bing();
			String[] urlList = engine.getUrlArray(sw);
			if(urlList == null || urlList.length == 0){
				continue;
			}
			
			for(int urlIndex=0;urlIndex<urlList.length;urlIndex++){
				RetSearch rs = engine.getRetSearchs(urlList[urlIndex]);
				// A page that returned null is skipped without sleeping.
				if(rs == null){
					continue;
				}
				List<LinkDesc> l = rs.list;
				System.out.println("列表数："+l.size());
				for(LinkDesc link:l){
					// Results without a url are neither stored nor marked visited.
					if(null == link.url){
						continue;
					}
					db.insertArticle(link, "MSN中国");
					VisitedUrl.visitedDetail.add(link.url);
				}		
				
				try {
					System.out.println("sleep time " + max * MMIN);
					Thread.sleep(max * MMIN);
				} catch (InterruptedException e) {
					LogException.errLog(" Google采集延时sleep异常");
					LogException.errLog(e);
				}
			}
		}
	}
	
	public static void main(String[] args){
		InitData.init(); 
	}
	
}
