/*
 * Runs one crawl pass over the keywords from db.getkeyword(3), kept in the shared
 * GlobalStatic.searchWordlList, using SinaBlog when tag is 1 and Sina news search otherwise. For
 * each keyword it fetches every result page, inserts each result that has a url and records that
 * url in VisitedUrl.visitedDetail, then sleeps before the next page.
 */
package com.fenrivia.crawler.general.search.video.sina;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

public class SinaEx {
	/**
	 * 86400, the seconds in a day; divided by the keyword count to get the per-page delay in
	 * seconds.
	 */
	private final static int DAYMIN = 24 * 60 * 60;
	/**
	 * Turns that delay into milliseconds for Thread.sleep.
	 */
	private final static int MMIN = 1000;
	private final static int MAXSEARCH = 800;

	public static void run(int tag) {

		DB db = new DB();
		GlobalStatic.searchWordlList = db.getkeyword(3);
		if (null == GlobalStatic.searchWordlList
				|| GlobalStatic.searchWordlList.size() == 0) {
			System.out.println("数据库信息为空");
		} else {
			int sumKey = GlobalStatic.searchWordlList.size();
			for (Keywords k : GlobalStatic.searchWordlList) {
				String sw = k.getName();
				if (sw == null || sw.equals("")) {
					continue;
				}
				sw = sw.replace("+", "%20");

				int maxMin = 108;
				int nowMin = DAYMIN / sumKey;
				int max = 0;
				// Example: 100 keywords give nowMin 864, and 1728 > 108, so the delay is 216 s;
				// 2000 keywords give 43, and 86 ≤ 108, so the delay is 43 s.
				if (nowMin * 2 > maxMin) {
					max = maxMin * 2;
				} else {
					max = nowMin;
				}
				Sina engine = new Sina();
				SinaBlog blogEngine = new SinaBlog();
				String[] urlList = null;
				if (tag == 1) {
					urlList = blogEngine.getUrlArray(sw);
				} else {
					urlList = engine.getUrlArray(sw);
				}

				if (null == urlList || urlList.length == 0) {
					continue;
				}
				for (int urlIndex = 0; urlIndex < urlList.length; urlIndex++) {
					RetSearch rs = null;
					if (tag == 1) {
						rs = blogEngine.getRetSearchs(urlList[urlIndex]);
					} else {
						rs = engine.getRetSearchs(urlList[urlIndex]);
					}
					// Pages that fail or yield no list are skipped without the sleep below.
					if (rs == null || rs.list == null) {
						continue;
					}
					List<LinkDesc> l = rs.list;
					System.out.println("列表数：" + l.size());

					for (LinkDesc link : l) {
						if (null == link.url) {
							continue;
						}
						db.insertArticle(link, "新浪网");
						VisitedUrl.visitedDetail.add(link.url);
					}

					try {
						System.out.println("sleep time " + max * MMIN);
						Thread.sleep(max * MMIN);
					} catch (InterruptedException e) {
						// An interrupt is only logged, and the loop goes on.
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
