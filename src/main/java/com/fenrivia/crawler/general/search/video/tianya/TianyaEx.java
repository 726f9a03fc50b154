/*
 * Runs one Tianya scraping pass over the keywords from DB.getkeyword(3), kept in the shared
 * GlobalStatic.searchWordlList. Each keyword's result pages are scraped, and results with a url
 * are stored via insertArticle and added to VisitedUrl.visitedDetail. The thread sleeps after each
 * scraped page to spread requests over the day.
 */
package com.fenrivia.crawler.general.search.video.tianya;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

public class TianyaEx{
	/*******************************************************/
	//提供每天需要执行的搜索的时间，单位 秒
	private static final int DAYMIN = 86400;
	//提供每天最多可以搜多少个网址，多了以后每条之间就会有间隔
	private static final int MAXSEARCH = 800;
	//毫秒，1秒
	private static final int MMIN = 1000;
	/*******************************************************/

	public static void run() {

		
		
		// 取得搜索的关键词
		DB db = new DB();
		GlobalStatic.searchWordlList = db.getkeyword(3);
		
		if(GlobalStatic.searchWordlList == null || GlobalStatic.searchWordlList.size() == 0){
			System.out.println("数据库信息为空");
			return ;
		}
		//得到SUM
		int sumKey = GlobalStatic.searchWordlList.size();
		
		for (Keywords k : GlobalStatic.searchWordlList) {
			
			String sw = k.getName();
			if (sw == null || sw.equals("")) {
				continue;
			}
			sw = sw.replace("+", "%20");
	
			//每页抓取后的sleep秒数
			int maxMin = DAYMIN / MAXSEARCH;
			int nowMin = DAYMIN / sumKey;
			int max = 0;
			
			// Same pacing as SosoEx: with 500 keywords nowMin is 172, and 344 > 108, so each page
			// is followed by a 216 s sleep.
			if( (nowMin*2) > maxMin)
			{
				max = maxMin*2;
			}else
			{
				max = nowMin;
			}
			
			Tianya engine = new Tianya();
			String[] urlList = engine.getUrlArray(sw);
			if (urlList == null || urlList.length == 0) {
				continue;
			}
			for(int urlIndex = 0; urlIndex < urlList.length; urlIndex++){
			// 搜索
			RetSearch rs = engine.getRetSearchs(urlList[urlIndex]);
			// Tianya.getDescs returns null only for a null parser, which getRetSearchs never
			// passes.
			if (rs == null)
				continue;
			// 写库
			List<LinkDesc> l = rs.list;
			System.out.println("列表数：" + l.size());
			for (LinkDesc link : l) {
				// Results without an extracted href are not stored.
				if(null == link.url) {
					continue;
				}
				db.insertArticle(link,"天涯论坛");
				VisitedUrl.visitedDetail.add(link.url);

			}
			try {
				System.out.println("sleep time " + (max * MMIN));
				Thread.sleep((max * MMIN));
			} catch (InterruptedException e) {
				LogException.errLog(" Google采集延时sleep异常");
				LogException.errLog(e);
			}
		}
		}
		return;
	}

	public static void main(String[] args)
	{
		
	}

}
