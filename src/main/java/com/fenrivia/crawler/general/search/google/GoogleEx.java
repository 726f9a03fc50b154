/*
 * Runs Google news searches for every keyword in a list chosen by tag and saves each new result
 * page under filePath/otherWeb1/. After each keyword it sleeps for a delay derived from the
 * keyword count and a daily limit of 800 searches. Main loads the visited-URL state from
 * detaillink.lt and then runs tag 2. main only initialises data and starts no search.
 */
package com.fenrivia.crawler.general.search.google;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.Encode;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.page.SaveHtml;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class GoogleEx {
	private static final int MMIN = 1000;// 毫秒单位
	private static final int DAYMIN = 60 * 60 * 24;// 一天是多少秒
	private static final int MAXSEARCH = 800;// 每天搜索次数上限
	/**
	 * This is static and shared, and a tag other than 1 to 3 leaves it unchanged, so run then
	 * reuses the list from an earlier call, or returns if none was loaded.
	 */
	private static List<Keywords> keyWordList = null;

	public static void run(int tag) {
		
		DB db = new DB();
		if (tag == 1) {
			keyWordList = db.getkeyword(1);
		} else if (tag == 2) {
			keyWordList = db.getkeyword(2);
		}else if (tag == 3) {
			keyWordList = db.getkeyword(3);
		}
		if(keyWordList==null ||keyWordList.size()==0){
			System.out.println("数据库信息为空");
			return;
		}
		//计算每次的sleep时间
		int sumKey=keyWordList.size();
		// Worked numbers: maxMin = 86400/800 = 108. For 100 keywords, nowMin = 864 and 1728 > 108,
		// so max = 216 s. For 2000 keywords, nowMin = 43 and 86 ≤ 108, so max = 43 s.
		int maxMin=DAYMIN/MAXSEARCH;
		int nowMin=DAYMIN/sumKey;
		int max=0;
		if(nowMin*2>maxMin){
			max=maxMin*2;
		}else{
			max=nowMin;
		}
		for (Keywords k:keyWordList) {
			String sw=k.getName();
			if (sw == null || sw.equals("")) {
				continue;
			}
			Google google = new Google();
			List<String> urlList = google.getGoogleResult(sw);

			if (urlList == null || urlList.size() == 0) {
				continue;
			}
			System.out.println("链接数:"+urlList.size());
			for (int i = 0; i < urlList.size(); i++) {
				String url = urlList.get(i);
				if (null == url) {// 去空
					continue;
				}
				if (VisitedUrl.visitedDetail.contains(url)) {
					System.out.println(url+"已访问，过滤...");
					continue;
				}
				String encode = new Encode().getEncode(url, true);
				String path = GlobalStatic.filePath;
				// The trailing slash is added if missing so the subfolder name is appended
				// correctly.
				if (!path.endsWith("/"))
					path += "/";
				path += "otherWeb1/";

				// 爬取网页内容
				String siteName = "GOOLE搜索_"+k.getIndustryId();
				int status = SaveHtml.htmlSourceToFile(url, path, encode, 0, siteName);

				// Only a status of 1 records the URL, so failed saves are retried on later runs.
				if (status == 1) {
					System.out.println("记录url " + url);
					// 移入已搜索数组
					VisitedUrl.visitedDetail.add(url);
				}

			}
			try {
				System.out.println("sleep time " +max*MMIN+"  "+new Date());
				// The sleep happens once per keyword, after all of its result links are processed.
				Thread.sleep(max*MMIN);
			} catch (InterruptedException e) {
				LogException.errLog(" Google采集延时sleep异常");
				LogException.errLog(e);
			}
		}
	}

	/**
	 * 新闻采集
	 */
	public void Main(){
		// The visited state is loaded before run so that URLs saved in earlier sessions are
		// filtered out.
		VisitedUrl.visitedDetail.readBit("detaillink.lt");
		GoogleEx.run(2);
		
	}

	public static void main(String[] args)  throws ParseException {
		InitData.init();
	}
}
