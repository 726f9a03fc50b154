/*
 * Runs one crawl pass over the database keywords using S163. For each keyword it walks the search
 * address and every paging address, stores each result that has a url as an article under a fixed
 * source label, and records the url in VisitedUrl.visitedDetail. The keyword list lives in
 * GlobalStatic.searchWordlList. The thread sleeps after each results page, and an interrupt is
 * logged without stopping the loop.
 */
package com.fenrivia.crawler.general.search.video.s163;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

public class S163Ex {
	private static final int DAYMIN = 86400;
	private static final int MAXSEARCH = 800;
	private static final int MMIN = 1000;

	public static void run() {
		DB db = new DB();
		GlobalStatic.searchWordlList = db.getkeyword(3);
		if (GlobalStatic.searchWordlList == null
				|| GlobalStatic.searchWordlList.size() == 0) {

			System.out.println("数据库信息为空");
			return;
		}
		int sumKey = GlobalStatic.searchWordlList.size();
		for (Keywords k : GlobalStatic.searchWordlList) {
			String sw = k.getName();
			if (sw == null || sw.equals(""))
				continue;
			// "+" becomes "%20" because searchUrl appends the word without encoding it.
			sw = sw.replace("+", "%20");
			// 决定休眠时间
			int maxMin = 108;
			// The pause in seconds is 216 when twice nowMin is above 108, else nowMin. E.g. 300
			// keywords give nowMin 288, so 216 s; 1000 keywords give 86, which doubled is 172, so
			// still 216 s.
			int nowMin = DAYMIN / sumKey;
			int max = 0;
			if (nowMin * 2 > maxMin)
				max = maxMin * 2;
			else
				max = nowMin;
			S163 engine = new S163();

			String[] urlList = engine.getUrlArray(sw);

			if (urlList == null || urlList.length == 0)
				continue;
			for (int urlIndex = 0; urlIndex < urlList.length; urlIndex++) {
				RetSearch rs = engine.getRetSearchs(urlList[urlIndex]);
				// getDescs returns null when a page has no results
				if (rs == null || rs.list == null)
					continue;
				List<LinkDesc> l = rs.list;
				
				System.out.println("列表数：" + l.size());

				for (LinkDesc link : l) {
					if (null == link.url)
						continue;
					db.insertArticle(link, "网易");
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

	public static void main(String[] args) {
	}
}
