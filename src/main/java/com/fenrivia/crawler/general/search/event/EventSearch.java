/*
 * Loads the keyword list for one event id into the shared GlobalStatic.eventKeyWords field, then
 * runs a Baidu search for each keyword and saves every result page not seen before under the
 * otherWeb1/ folder. The result pages of each search are walked in order. Paging stops once a
 * dated result older than seven days shows up on any page after the first. Between result pages
 * the thread sleeps for a delay derived from the keyword count and the daily search limit. The
 * shared VisitedUrl.visitedDetail collection filters repeat URLs and only grows when a save
 * returns status 1.
 */
package com.fenrivia.crawler.general.search.event;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.Encode;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.page.Page;
import com.fenrivia.crawler.general.page.PageDetail;
import com.fenrivia.crawler.general.page.SaveHtml;
import com.fenrivia.crawler.general.search.baidu.BaiDu;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.Calendar;
import java.util.List;

/**
 * @功能：事件库搜索
 */
public class EventSearch {
	
	public void search(int eventId){
		DB db = new DB();
		GlobalStatic.eventKeyWords=db.getkeyword(eventId);
		if(GlobalStatic.eventKeyWords==null ||GlobalStatic.eventKeyWords.size()==0){
			System.out.println("事件表信息为空");
			return;
		}
		
		int sumKey=GlobalStatic.eventKeyWords.size();
		// sumKey is at least 1 here because an empty list returned above, so neither division can
		// fail. max is twice the per-search share of a day when twice the per-keyword share
		// exceeds it, otherwise the per-keyword share.
		int maxMin=GlobalStatic.DAYMIN/GlobalStatic.MAXSEARCH;
		int nowMin=GlobalStatic.DAYMIN/sumKey;
		int max=0;
		if(nowMin*2>maxMin){
			max=maxMin*2;
		}else{
			max=nowMin;
		}
		for(Keywords k:GlobalStatic.eventKeyWords){
			String sw=k.getName();
			if (sw == null || sw.equals(""))
				continue;
			//将关键词中的空格替换成%20的形式
			sw=sw.replace(" ", "%20");
			//只采集一个星期以内的新闻
			Calendar cl=Calendar.getInstance();
			// The cutoff is recomputed for each keyword, so it is always seven days before that
			// keyword's start.
			cl.add(Calendar.DAY_OF_MONTH,-7);
			
			BaiDu engine = new BaiDu();
			String[] urlList = engine.getUrlArray1(sw);
			if (urlList == null || urlList.length == 0)
				continue;
			int breakTag=0;
			// breakTag set to 1 ends paging for this keyword only; the outer loop moves on to the
			// next keyword.
			for (int urlIndex = 0; urlIndex < urlList.length&&breakTag!=1; urlIndex++) {
				RetSearch rs = engine.getRetSearchs1(urlList[urlIndex]);
				if (rs == null)
					continue;
				List<LinkDesc> l = rs.list;
				System.out.println("列表数："+l.size());
				for (LinkDesc link : l) {
					if (null == link.url)// url必须非空
						continue;
					if (null != link.date) {
						// The urlIndex > 0 test means old items on the first page never stop
						// paging and are still saved. Breaking here also skips the rest of the
						// current page.
						if (link.date.before(cl.getTime())&&urlIndex>0) {
							//列表已超出时间范围,停止翻页
							breakTag=1;
							break;
						}
					}
					//访问过的过虑
					Page page = new PageDetail();
					page.desc = link.title;
					page.url = link.url;
					if (VisitedUrl.visitedDetail.contains(page.url)) {
						// 访问过的不再爬取 
						System.out.println(page.url + "已访问，过滤...");
						continue;
					}
					// Results are saved under a label that joins the Baidu prefix with the
					// keyword's industry id.
					String siteName = "百度搜索_"+k.getIndustryId();
					String encode = new Encode().getEncode(page.url, true);
					// 爬取网页内容
					int status = SaveHtml.htmlSourceToFile(page.url, GlobalStatic.filePath + "otherWeb1/", encode, 0, siteName);
					// Only status 1 marks the URL as visited, so a page that failed to save is
					// tried again when it shows up later.
					if (status == 1) {
						// 移入已搜索数组
						VisitedUrl.visitedDetail.add(page.url);
					}
				}
				try {
					// No sleep follows a page that stopped paging, because the keyword is
					// finished.
					if(breakTag!=1){
						System.out.println("sleep time " +max*GlobalStatic.MMIN);
						Thread.sleep(max*GlobalStatic.MMIN);
					}
				} catch (InterruptedException e) {
					LogException.errLog(" Google采集延时sleep异常");
					LogException.errLog(e);
				}
			}
		}
		
	}
	
	/**
	 * Initialises shared data first, because search relies on the database and the GlobalStatic
	 * settings.
	 */
	public static void main(String[] args) {
		
		InitData.init();
		EventSearch eventSearch=new EventSearch();
		eventSearch.search(1);
	}

}
