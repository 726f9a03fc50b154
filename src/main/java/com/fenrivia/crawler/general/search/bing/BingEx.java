/*
 * Runs a Bing search crawl over the keywords from DB.getkeyword(1) and saves each new detail page
 * it finds. For each keyword, quoted, it gets the result page URLs from Bing.getUrlArray and
 * extracts links with getRetSearchs. Links already in VisitedUrl.visitedDetail are skipped; that
 * set is loaded from detaillink.lt first. Pages that PageTypeFinder does not classify as
 * DetailPage are only marked visited, and the rest are saved under otherWeb/ and then marked.
 * After each result page that was fetched, it sleeps before the next one.
 */
package com.fenrivia.crawler.general.search.bing;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.page.Page;
import com.fenrivia.crawler.general.page.PageDetail;
import com.fenrivia.crawler.general.page.PageType;
import com.fenrivia.crawler.general.page.PageTypeFinder;
import com.fenrivia.crawler.general.page.SaveHtml;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

public class BingEx {
	private static final int MMIN = 1000;
	private static final int DAYMIN = 3600*24;
	private static final int MAXSEARCH = 800;
	
	public static void run() {
		VisitedUrl.visitedDetail.readBit("detaillink.lt");
		DB db = new DB();
		List<Keywords> keywordList = db.getkeyword(1);
		if(keywordList == null || keywordList.size() == 0){
			System.out.println("数据库信息为空");
			return;
		}
		int sumKey = keywordList.size();
		String keyWord = "";
		for (Keywords k : keywordList) {
			String sw = k.getName();
			if (sw != null && !sw.equals("")) {
				// Double quotes ask Bing for the exact phrase; searchUrl passes them into the URL
				// unencoded.
				keyWord = "\"" + sw + "\"";
			} else {
				continue;
			}
			int maxMin = 108;// 理想的时间间隔
			// Spreads one day of seconds over the keywords. With 100 keywords, nowMin is 864;
			// 2*864 > 108, so max is 216 and each page waits 216000 ms. Only at 1600 or more
			// keywords (nowMin 54 or less) does max fall to nowMin, for example 43 with 2000
			// keywords.
			int nowMin = DAYMIN / sumKey;// 实际关键字的时间间隔
			int max = 0;
			if ((nowMin * 2) > maxMin) {
				max = maxMin * 2;
			} else {
				max = nowMin;
			}
			Bing engine = new Bing();
			String[] urlList = engine.getUrlArray(keyWord);
			if(urlList == null || urlList.length == 0){
				continue;
			}
			for(int urlIndex = 0; urlIndex < urlList.length; urlIndex++){
				RetSearch rs = engine.getRetSearchs(urlList[urlIndex]);
				if (rs != null) {
					List<LinkDesc> l = rs.list;
					System.out.println("列表数："+l.size());
					for (LinkDesc link : l) {
						if(null == link.url){
							continue;
						}
						Page page = new PageDetail();
						page.desc = link.title;
						page.url = link.url;
						if (VisitedUrl.visitedDetail.contains(page.url)) {
							System.out.println(page.url + "已访问，过滤...");
							continue;
						}
						PageType pt = PageTypeFinder.getPageType(page);
						if (pt != PageType.DetailPage) {
							System.out.println("不是详细信息页，过滤 "+pt);
							// Marking non-detail pages as visited stops them from being classified
							// again on later pages or keywords.
							VisitedUrl.visitedDetail.add(page.url);
							continue;
						}
						String encode = SaveHtml.getEncode(page.url);
						String path = GlobalStatic.filePath;
						if(!path.endsWith("/")){
							path = path + "/";
						}
						String siteName =  "Bing搜索_" + k.getIndustryId();
						path = path + "otherWeb/";
						SaveHtml.htmlSourceToFile(page.url, path, encode, 0, siteName);
						VisitedUrl.visitedDetail.add(page.url);
						}
					try {
						System.out.println("sleep time "+max * MMIN);
						Thread.sleep(max * MMIN);
					} catch (InterruptedException e) {
						LogException.errLog(" Google采集延时sleep异常");
						LogException.errLog(e);
					}
				}
			}
			
		}
	}
	
	public static void main(String[] args) {
		InitData.init();
		run();
	}
}
