/*
 * Drives the Yahoo crawl: loads keywords from the database into the shared GlobalStatic list, then
 * asks Yahoo for every result page of each keyword. Each entry that has a URL is stored through
 * DB.insertArticle and recorded in VisitedUrl.visitedDetail. After each page that yields a list,
 * the crawl pauses for a delay derived from the keyword count.
 */
package com.fenrivia.crawler.general.search.video.yahoo;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

/**
 * 雅虎搜索主控
 */
public class YahooEx {

	/**每天24小时共60分钟*60秒=86400秒*/
	private static final int DAYMIN = 86400;
	/**平均每天最多能采多少条*/
	private static final int MAXSEARCH = 800;
	private static final int MMIN = 1000;

	/**
	 * 程序运行入口，入口文件
	 */
	public static void run() {
		DB db = new DB();
		//读数据库的关键词
		GlobalStatic.searchWordlList = db.getkeyword(3);
		if (GlobalStatic.searchWordlList == null
				|| GlobalStatic.searchWordlList.size() == 0) {
			System.out.println("数据库信息为空");
			return;
		}
		int sumKey = GlobalStatic.searchWordlList.size();

		for (Keywords k : GlobalStatic.searchWordlList) {
			String sw = k.getName();
			if (sw == null || sw.equals("")) {
				continue;
			}
			// Plus signs become %20 so that they reach the query as spaces.
			sw = sw.replace("+", "%20");

			// Delay in seconds: nowMin is the day divided by the keyword count; above 54 the delay
			// is fixed at 216, otherwise nowMin is used. For example, 100 keywords give 864, so
			// 216 s, while 2000 keywords give 43, so 43 s.
			int maxMin = 36 * 3;
			int nowMin = DAYMIN / sumKey;
			int max = 0;
			if (nowMin * 2 > maxMin) { 
				max = maxMin * 2;
			} else {
				max = nowMin;
			}
			Yahoo engine = new Yahoo();
			
			// 1、获得搜索列表的页
			String[] urlList = engine.getUrlArray(sw);
			if (urlList == null || urlList.length == 0) {// 搜索结果为0
				continue;
			}
			for (int urlIndex = 0; urlIndex < urlList.length; urlIndex++) {
				// 2、打开搜索内容页，获得搜索列表
				RetSearch rs = engine.getRetSearchs(urlList[urlIndex]);
				// 3、 解析内容页（无结果的页列表为null）
				if (rs != null && rs.list != null) {
					List<LinkDesc> l = rs.list;
					//打印至控制台列表条数
					System.out.println("列表数："+l.size());
					for (LinkDesc link : l) {
						// Entries without a URL are neither stored nor marked as visited.
						if(null==link.url){
							continue;
						}
						//url插入数据库，保存内容和标题
						db.insertArticle(link,"雅虎网");
						//设置已经被采集
						VisitedUrl.visitedDetail.add(link.url);
					}
					// The pause runs only after pages whose list is non-null; an interrupt is
					// logged and the crawl goes on.
					try {
						System.out.println("sleep time "+max * 1000);
						Thread.sleep(max * 1000);
					} catch (InterruptedException e) {
						LogException.errLog(" Google采集延时sleep异常");
						LogException.errLog(e);

					}
				}
			}
		}
	}

	public static void main(String[] args) {
	}
}
