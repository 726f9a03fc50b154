package com.fenrivia.crawler.general.search.baidu;

import com.fenrivia.crawler.db.DB;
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

/**
 * Interact with Baidu, and get Baidu result
 */
public class BaiDuEx {
	/**
	 * Milliseconds per second
	 */
	private static final int MMIN = 1000;
	/**
	 * Seconds per day
	 */
	private static final int DAYMIN = 24 * 60 * 60;
	/**
	 * Max search keywords count every time
	 */
	private static final int MAXSEARCH = 800;

	/**
	 * Search with keywords from the DB and save the detail pages found
	 */
	public static void run(int i) {
		// Connect database
		DB db = new DB();
		// Acquire key words
		List<Keywords> keywordList = db.getkeyword(i);
		// This check also keeps sumKey above 0 for the division below.
		if (keywordList == null || keywordList.size() == 0) {
			System.out.println("数据库信息为空");
			return;
		}
		int sumKey = keywordList.size();
		for (Keywords k : keywordList) {
			String sw = k.getName();
			if (sw == null || sw.equals("")) {
				continue;
			}
			// A "+" in a keyword is sent as an encoded space.
			sw = sw.replace("+", "%20");
			
			int maxMin = 108;
			// The delay in seconds: 800 keywords give nowMin 108, and 216 > 108 gives 216 s. Only
			// with more than 1600 keywords does it drop, e.g. 2000 keywords give 43 s.
			int nowMin = DAYMIN / sumKey;
			int max = 0;
			if (nowMin * 2> maxMin) {
				max = maxMin*2;
			} else {
				max = nowMin;
			}
			BaiDu engine = new BaiDu();
			String[] urlList = engine.getUrlArray(sw);

			if (urlList == null || urlList.length == 0)
				continue;
			for (int urlIndex = 0; urlIndex < urlList.length; urlIndex++) {

				// Ask with search engine and acquire result							
				RetSearch rs = engine.getRetSearchs(urlList[urlIndex]);
				if (rs == null)
					continue;
				List<LinkDesc> l = rs.list;
				System.out.println("列表数：" + l.size());
				for (LinkDesc link : l) {
					if (null == link.url) {
						continue;					
					}

					Page page = new PageDetail();
					page.desc = link.title;
					
					page.url = link.url;
					// Check if url was visited
					if (VisitedUrl.visitedDetail.contains(page.url)) {
						System.out.println(page.url + "已访问，过滤...");
						continue;
					}
					System.out.println("判断是否为详细页。。。。。");
					// Check url page(list page or detail page)
					PageType pt = PageTypeFinder.getPageType(page);
					if (pt != PageType.DetailPage) {
						System.out.println("不是详细信息页，过滤 " + pt);
						continue;
					}
					System.out.println("获取网页编码。。。。。");
					// Each page is requested once here for its encoding and again when it is
					// saved.
					String encode = SaveHtml.getEncode(page.url);
					String siteName = "百度搜索_" + String.valueOf(k.getIndustryId());
					// Save detail page as html
					SaveHtml.htmlSourceToFile(page.url, GlobalStatic.filePath+"otherWeb/", encode, 0, siteName);
					// Push url to visited list
					VisitedUrl.visitedDetail.add(page.url);
				
				}
				// The sleep follows every result page, even one that saved nothing. An
				// interruption is logged and the loop goes on.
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
