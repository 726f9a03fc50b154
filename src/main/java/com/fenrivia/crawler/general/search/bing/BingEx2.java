/*
 * Runs the same keyword crawl as BingEx against Bing's news layout. Keywords are used unquoted and
 * are URL-encoded through getUrlArray1. Links come from getRetSearchs1, whose list may be null, so
 * the list is checked. Each unvisited link is saved under otherWeb1/ without a page-type check,
 * using the same VisitedUrl.visitedDetail set, loaded from detaillink.lt, as BingEx. The keyword
 * list is held in a static field, so each run replaces it.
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
import com.fenrivia.crawler.general.page.SaveHtml;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

//bing新闻
public class BingEx2 {
	private static final int MMIN = 1000;
	private static final int DAYMIN = 3600*24;
	private static final int MAXSEARCH = 800;
	private static List<Keywords> keyWordList = null;
	
	public static void run() {
		VisitedUrl.visitedDetail.readBit("detaillink.lt");
		DB db = new DB();
		keyWordList = db.getkeyword(1);
		if(keyWordList == null || keyWordList.size() == 0){
			System.out.println("数据库信息为空");
			return;
		}
		int sumKey = keyWordList.size();
		String keyWord = "";
		for (Keywords k : keyWordList) {
			String sw = k.getName();
			if (sw != null && !sw.equals("")) {
				keyWord = sw;
			} else {
				continue;
			}

			int maxMin = 108;// 理想的时间间隔
			int nowMin = DAYMIN / sumKey;// 实际关键字的时间间隔
			int max = 0;
			if ((nowMin * 2) > maxMin) {
				max = maxMin * 2;
			} else {
				max = nowMin;
			}
			Bing engine = new Bing();
			String[] urlList = engine.getUrlArray1(keyWord);
			if(urlList == null || urlList.length == 0){
				continue;
			}
			for(int urlIndex = 0; urlIndex < urlList.length; urlIndex++){
				RetSearch rs = engine.getRetSearchs1(urlList[urlIndex]);
				// A page without a ResultsArea div gives a null list, and in that case no sleep
				// happens before the next URL.
				if (rs != null && rs.list != null) {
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
						String encode = SaveHtml.getEncode(page.url);
						String path = GlobalStatic.filePath;
						if(!path.endsWith("/")){
							path = path + "/";
						}
						// A folder separate from BingEx's otherWeb/ keeps news saves apart from
						// general search saves.
						path = path + "otherWeb1/";
						String siteName =  "Bing搜索_" + k.getIndustryId();
						SaveHtml.htmlSourceToFile(page.url, path, encode, 0, siteName);
						// Adding the URL right after its save means a repeat of it later in the
						// same run is caught by the contains check.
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
	}
}
