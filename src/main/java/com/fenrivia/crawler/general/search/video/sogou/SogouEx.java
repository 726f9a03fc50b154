/*
 * Runs one crawl pass: loads keywords from the database into the shared GlobalStatic list, then
 * for each keyword walks every results page of one scraper, stores each result that has a URL and
 * records that URL as visited, pausing after each page.
 */
package com.fenrivia.crawler.general.search.video.sogou;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

public class SogouEx {

	private final static	 int MMIN =1000;
	private final static  int DAYMIN = 60 * 60 * 24;
	private final static int MAXSEARCH = 800;

	/**
	 * A tag of 1 selects the blog scraper; any other value selects the news scraper.
	 */
	public static void run(int tag) {
		DB db = new DB();
		GlobalStatic.searchWordlList = db.getkeyword(03);
		if (null == GlobalStatic.searchWordlList
				|| 0 == GlobalStatic.searchWordlList.size()) {
			System.out.println("数据库信息为空");
			return;
		}
		int sumKey = GlobalStatic.searchWordlList.size();
		for (Keywords k : GlobalStatic.searchWordlList) {// Keywords关键词
			String sw = k.getName();
			if (null == sw || sw.equals("")) {
				continue;
			}
			// A plus sign becomes an encoded space before the keyword enters the query.
			sw = sw.replace("+", "%20");
			int  maxMin =108;
			int  nowMin=DAYMIN/sumKey;
			int max=0;
			// With 100 keywords nowMin is 864, twice that exceeds 108, so the pause is 216
			// seconds; only at 1600 keywords or more does nowMin itself apply, e.g. 2000 gives 43
			// seconds.
			if((nowMin*2)>maxMin)
			{
				max=maxMin*2;		
			}
			else
			{
				max=nowMin;
			}
			Sogou engine = new Sogou();
			SogouBlog blogEngine = new SogouBlog();
			String[] urlList = null;
			if (tag == 1) {
				urlList = blogEngine.getUrlArray(sw);
			} else {

				urlList = engine.getUrlArray(sw);
			}
			if ((null == urlList) || (urlList.length == 0)) {
				continue;
			}

			for (int urlIndex = 0; urlIndex < urlList.length; urlIndex++) {
				RetSearch rs = null;
				if (tag == 1) {
					rs = blogEngine.getRetSearchs(urlList[urlIndex]);
				} else {

					rs = engine.getRetSearchs(urlList[urlIndex]);
				}
				if ((null == rs)) {
					continue;
				}
				if (null != rs) {
					List<LinkDesc> l = rs.list;
					System.out.println("列表数：" + l.size());
					for (LinkDesc link : l) {
						if (null == link.url) {
							continue;
						}
						db.insertArticle(link, "搜狐网");
						VisitedUrl.visitedDetail.add(link.url);
					}
				}
				try {
					System.out.println("sleep time " + max*1000) ;
					// The pause follows every page, including a keyword's last one.
					Thread.sleep(max * 1000);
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
