/*
 * Starts the whole crawler. After loading settings, the thread pool and the visited-detail set, it
 * reads sites grouped by key from the database. Each group gets its own timer that runs its sites
 * in order every loopTime hours, through IndexSearch for spider way 1 or BFSofDownload for way 2.
 * A separate timer saves visitedDetail every five minutes, so all group timers and the saver share
 * that set.
 */
package com.fenrivia.crawler.indexspider;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.db.PoolManager;
import com.fenrivia.crawler.entity.Gather;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WebsiteSpider {

	public static void main(String[] args) {

		InitData.init();// 初始化参数
		
		//启动线程池
		PoolManager.StartPool();
				
		VisitedUrl.visitedDetail.readBit("detaillink.lt");// 信息页集合：初始化
		
		DB db = new DB();
		HashMap<String, List<Gather>> siteMap = db.getWebSit();

		Iterator<Map.Entry<String, List<Gather>>> iter = siteMap.entrySet().iterator();
		// count staggers the group start times: group 0 starts at 0 ms, group 1 at 100,000 ms,
		// group 2 at 200,000 ms.
		int count = 0;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while (iter.hasNext()) {
			final Map.Entry<String, List<Gather>> entry = iter.next();

			TimerTask down = new TimerTask() {

				@Override
				public void run() {
					try {						
						System.out.println(entry.getKey() + " start  at " + sdf.format(new Date()));
	
						for (Gather webSite : entry.getValue()) {
							// Sites with any other spider way are skipped.
							if (webSite.getSpiderWay() == 1)// "首页+索引+详细页"
								// 抓取
								new IndexSearch().indexPageDownLoad(webSite);
							else if (webSite.getSpiderWay() == 2)
								// 广度搜索方式爬取
								new BFSofDownload().Ex(webSite);
						}
						System.out.println(entry.getKey() + " end  at " + sdf.format(new Date()));					
					} catch (Exception e) {
						LogException.errLog(e);
					}
				}
			};

			Timer timer = new Timer();// 每隔 loopTime 小时循环一次
			timer.scheduleAtFixedRate(down, count * 100000, GlobalStatic.loopTime
					* 60 * 60 * 1000);
			count++;
		}
		
		TimerTask saveDetailnow = new TimerTask(){
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					LogException.errLog(e);
				}
				VisitedUrl.visitedDetail.saveBit("detaillink.lt");// 保存
			}
			
		};
		
		Timer saveTimer = new Timer();
		saveTimer.scheduleAtFixedRate(saveDetailnow, 10000,300000);
	}
}
