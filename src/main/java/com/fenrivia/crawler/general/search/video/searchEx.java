/*
 * Starts the crawler process. It prepares data and the connection pool and loads the set of
 * visited detail links from a file. It then schedules one java.util.Timer per source, each
 * rerunning that source's crawl every hour, plus a timer that writes the visited set back to the
 * same file every five minutes. Each Timer has its own thread, so different sources crawl
 * concurrently while one source never overlaps itself; start delays of 0 to 60 seconds stagger the
 * first runs. The Baidu and save tasks share VisitedUrl.visitedDetail.
 */
package com.fenrivia.crawler.general.search.video;

import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.db.PoolManager;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.search.video.baidu.BaiduEx;
import com.fenrivia.crawler.general.search.video.bing.BingEx;
import com.fenrivia.crawler.general.search.video.cnblogs.CnblogsEx;
import com.fenrivia.crawler.general.search.video.cnr.CnrEx;
import com.fenrivia.crawler.general.search.video.hexun.HexunEx;
import com.fenrivia.crawler.general.search.video.ifeng.IfengEx;
import com.fenrivia.crawler.general.search.video.mop.MopEx;
import com.fenrivia.crawler.general.search.video.s163.S163Ex;
import com.fenrivia.crawler.general.search.video.sina.SinaEx;
import com.fenrivia.crawler.general.search.video.sogou.SogouEx;
import com.fenrivia.crawler.general.search.video.soso.SosoEx;
import com.fenrivia.crawler.general.search.video.tianya.TianyaEx;
import com.fenrivia.crawler.general.search.video.yahoo.YahooEx;
import com.fenrivia.crawler.general.search.video.zol.ZolEx;
import com.fenrivia.crawler.urlvisite.VisitedUrl;
import com.fenrivia.crawler.webparser.entity.WebInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class searchEx {

	public static void main(String[] args) {
		/*
		 * 初始化数据与连接池，读取已访问链接
		 */
		InitData.init();
		PoolManager.StartPool();
		VisitedUrl.visitedDetail.readBit("detaillink.lt");		
		/*
		 * 百度站内搜索定时
		 */
		TimerTask baiduTask = new TimerTask() {
			// Each run builds a fresh site list and visits the sites in order. BaiduEx pauses up
			// to 216 s after each result page, so 10 keywords with one page each over 22 sites
			// mean 220 pauses, about 13 hours, well past the hourly period.
			public void run() {
				try{
			    searchEx searchex = new searchEx();
				List<WebInfo> weList = searchex.webInit();
				for(int i = 0;i <weList.size();i++) {
					WebInfo webInfo = weList.get(i);
					// Each site is a full BaiduEx.run, which reloads the keyword list from the
					// database first.
					BaiduEx.run(webInfo.getDomain(),webInfo.getSource(),webInfo.getTag());
				}
				}catch(Exception e){
					// Logging instead of rethrowing keeps the Timer alive; an exception escaping
					// run would cancel this Timer and all its later runs.
					LogException.errLog(e);
				}
			}
		};
		// new Timer() starts a non-daemon thread, so the process keeps running after main returns.
		Timer timer = new Timer();
		// At a fixed rate, runs are timed from the first start, so after a run that overran the
		// hour the missed runs fire back to back until the schedule catches up.
		timer.scheduleAtFixedRate(baiduTask, 0, 3600000); // 三个参数，最后一个是指抓取数据的周期，单位是毫秒。 也就是1个小时为周期
		
		/**
		 * Bing搜索
		 */
		TimerTask BingTask = new TimerTask() {				
			public void run() {
				try{
				BingEx.run();
				}catch(Exception e){
					LogException.errLog(e);
				}
			}
		};
		Timer timer1 = new Timer();
		timer1.scheduleAtFixedRate(BingTask, 10000, 3600000);
		
		/**
		 * 中国广播网
		 */
		TimerTask CnrTask = new TimerTask() {			
			public void run() {
				try{
				CnrEx.run();
				}catch(Exception e){
					LogException.errLog(e);
				}
			}
		};
		Timer timer2 = new Timer();
		timer2.scheduleAtFixedRate(CnrTask, 20000, 3600000);
		
		
		/**
		 * 凤凰网
		 */
		TimerTask IfengTask = new TimerTask() {			
			public void run() {
				try{
					IfengEx.run();
				}catch(Exception e){
					LogException.errLog(e);
				}
			}
		};
		Timer timer3 = new Timer();
		timer3.scheduleAtFixedRate(IfengTask, 30000, 3600000);
		
		/**
		 * 163新闻
		 */
		TimerTask s163Task = new TimerTask() {			
			public void run() {
				try{
					S163Ex.run();
				}catch(Exception e){
					LogException.errLog(e);			
				}
			}
		};
		Timer timer4 = new Timer();
		timer4.scheduleAtFixedRate(s163Task, 40000, 3600000);
		
		/**
		 * 新浪博客
		 */
		TimerTask SinaTask = new TimerTask() {			
			public void run() {
				try{
					// Both variants run in sequence on one thread; if run(0) throws, run(1) is
					// skipped until the next hour.
					SinaEx.run(0);
					SinaEx.run(1);
				}catch(Exception e){
					LogException.errLog(e);
				}
			}
		};
		Timer timer5 = new Timer();
		timer5.scheduleAtFixedRate(SinaTask, 50000, 3600000);
		
		/**
		 * 搜狗搜索
		 */
		TimerTask SohuTask = new TimerTask() {			
			public void run() {
				try{
					SogouEx.run(0);
					
				}catch(Exception e){
					LogException.errLog(e);
				}
				
			}
		};
		Timer timer6 = new Timer();
		timer6.scheduleAtFixedRate(SohuTask, 60000, 3600000);
		
		
		/**
		 * 搜搜
		 */
		TimerTask QQTask = new TimerTask() {			
			public void run() {
				try{
					// As with Sina, a failure in run(0) skips run(1) for this cycle.
					SosoEx.run(0);
				    SosoEx.run(1);
				}catch(Exception e){
					LogException.errLog(e);
				}
			}
		};
		Timer timer7 = new Timer();
		// Soso shares Bing's 10-second start delay, and later tasks likewise reuse offsets from 0
		// to 50 seconds, but each still runs on its own Timer thread.
		timer7.scheduleAtFixedRate(QQTask, 10000, 3600000);
		/**
		 * yahoo搜索
		 */
		TimerTask YahooTask = new TimerTask() {			
			public void run() {
				try{
					YahooEx.run();
				}catch(Exception e){
					LogException.errLog(e);
				}
			}
		};
		Timer timer8 = new Timer();
		timer8.scheduleAtFixedRate(YahooTask, 20000, 3600000);

		
		/*
		 * zol
		 */
		TimerTask ZolTask = new TimerTask() {			
			public void run() {
				try{
					ZolEx.run();
				}catch(Exception e){
					LogException.errLog(e);
				}
			}
		};
		Timer timer9 = new Timer();
		timer9.scheduleAtFixedRate(ZolTask, 30000, 3600000);
		
		/*
		 * tianya
		 */
		TimerTask TianyaTask = new TimerTask() {			
			public void run() {
				try{
					TianyaEx.run();
				}catch(Exception e){
					LogException.errLog(e);
				}
			}
		};
		Timer timer10 = new Timer();
		timer10.scheduleAtFixedRate(TianyaTask, 40000, 3600000);
		
		/*
		 * mop
		 */
		
		TimerTask MopTask = new TimerTask() {			
			public void run() {
				try{
					MopEx.run();
				}catch(Exception e){
					LogException.errLog(e);
				}
			}
		};
		Timer timer11 = new Timer();
		timer11.scheduleAtFixedRate(MopTask, 50000, 3600000);
		
		
		/*
		 * cnblogs
		 */
		TimerTask CnblogsTask = new TimerTask() {			
			public void run() {
				try{
					CnblogsEx.run();
				}catch(Exception e){
					LogException.errLog(e);
				}
			}
		};
		Timer timer12 = new Timer();
		timer12.scheduleAtFixedRate(CnblogsTask, 0, 3600000);
		
		
		/*
		 * 和讯
		 */
		TimerTask HexunTask = new TimerTask() {			
			public void run() {
				try{
					HexunEx.run();
				}catch(Exception e){
					LogException.errLog(e);
				}
			}
		};
		Timer timer13 = new Timer();
		timer13.scheduleAtFixedRate(HexunTask, 1000, 3600000);
		
		/*
		 * 保存下去的队列
		 */
		TimerTask saveDetailnow = new TimerTask() {			
			public void run() {
				try {
					// The pause runs on this Timer's own thread and delays only the save, so the
					// first write comes about 20 seconds after start. After that, the visited set
					// goes to the file read at startup every 300000 ms, five minutes.
					Thread.sleep(1000*10);
				} catch (InterruptedException e) {
					LogException.errLog(e);
				}
				VisitedUrl.visitedDetail.saveBit("detaillink.lt");
			}
		};
		Timer timer0 = new Timer();
		timer0.scheduleAtFixedRate(saveDetailnow, 10000, 300000);		
		
	}
	
	
	
	
	/**
	 * 站点列表初始化
	 */
	public List<WebInfo> webInit() {
		// A new list is built on each call; BaiduEx.run searches tag 1 entries through BaiduWeb
		// and tag 0 entries through Baidu, and stores the source name with each article. Of the 22
		// entries, 14 have tag 1 and 8 have tag 0, and they are visited in list order.
		List<WebInfo> weList = new ArrayList<WebInfo>();
		WebInfo webInfo = null;
		//金融博客，标签tag==1
		webInfo = new WebInfo();
		webInfo.setDomain("blog.sohu.com");
		webInfo.setSource("搜狐网");
		webInfo.setTag(1);
		weList.add(webInfo);
		webInfo = new WebInfo();
		webInfo.setDomain("blog.ifeng.com");
		webInfo.setSource("凤凰网");
		webInfo.setTag(1);
		weList.add(webInfo);
		webInfo = new WebInfo();
		webInfo.setDomain("bokee.com");
		webInfo.setSource("博客网");
		webInfo.setTag(1);
		weList.add(webInfo);
		webInfo = new WebInfo();
		webInfo.setDomain("blog.donews.com");
		webInfo.setSource("donews");
		webInfo.setTag(1);
		weList.add(webInfo);
		//媒体标签为tag==0
		webInfo = new WebInfo();
		webInfo.setDomain("xinhuanet.com");
		webInfo.setSource("新华网");
		webInfo.setTag(0);
		weList.add(webInfo);
		webInfo = new WebInfo();
		webInfo.setDomain("people.com.cn");
		webInfo.setSource("人民网");
		webInfo.setTag(0);
		weList.add(webInfo);
		webInfo = new WebInfo();
		webInfo.setDomain("huanqiu.com");
		webInfo.setSource("环球网");
		webInfo.setTag(0);
		weList.add(webInfo);
		webInfo = new WebInfo();
		webInfo.setDomain("chinanews.com");
		webInfo.setSource("中国新闻网");
		webInfo.setTag(0);
		weList.add(webInfo);	
		//金融论坛标签，1
		webInfo = new WebInfo();
		webInfo.setDomain("19lou.com");
		webInfo.setSource("19楼");
		webInfo.setTag(1);
		weList.add(webInfo);
		//媒体标签，0
		webInfo = new WebInfo();
		webInfo.setDomain("eastday.com");
		webInfo.setSource("东方网");
		webInfo.setTag(0);
		weList.add(webInfo);
		webInfo = new WebInfo();
		webInfo.setDomain("chinadaily.com.cn");
		webInfo.setSource("中国日报网");
		webInfo.setTag(0);
		weList.add(webInfo);
		//综合论坛标签，1
		webInfo = new WebInfo();
		webInfo.setDomain("gongchang.com");
		webInfo.setSource("世界工厂网");
		webInfo.setTag(1);
		weList.add(webInfo);
		//媒体标签，0
		webInfo = new WebInfo();
		webInfo.setDomain("artxun.com");
		webInfo.setSource("博宝网");
		webInfo.setTag(0);
		weList.add(webInfo);
		webInfo = new WebInfo();
		webInfo.setDomain("cri.cn");
		webInfo.setSource("国际在线");
		webInfo.setTag(0);
		weList.add(webInfo);
		//综合论坛标签，1
		webInfo = new WebInfo();
		webInfo.setDomain("zaobao.com");
		webInfo.setSource("联合早报网");
		webInfo.setTag(1);
		weList.add(webInfo);
		//金融论坛标签，1
		webInfo = new WebInfo();
		webInfo.setDomain("kdnet.net");
		webInfo.setSource("凯迪网络");
		webInfo.setTag(1);
		weList.add(webInfo);
		//金融论坛标签，1
		webInfo = new WebInfo();
		webInfo.setDomain("tieba.baidu.com");
		webInfo.setSource("百度贴吧");
		webInfo.setTag(1);
		weList.add(webInfo);
		//金融论坛标签，1
		webInfo = new WebInfo();
		webInfo.setDomain("club.china.com");
		webInfo.setSource("中华网论坛");
		webInfo.setTag(1);
		weList.add(webInfo);
		//综合论坛标签，1
		webInfo = new WebInfo();
		webInfo.setDomain("bbs.chinaz.com");
		webInfo.setSource("站长之家");
		webInfo.setTag(1);
		weList.add(webInfo);
		//综合论坛标签，1
		webInfo = new WebInfo();
		webInfo.setDomain("csdn.net");
		webInfo.setSource("CSDN");
		webInfo.setTag(1);
		weList.add(webInfo);
		//综合论坛标签，1
		webInfo = new WebInfo();
		webInfo.setDomain("xilu.com");
		webInfo.setSource("西陆网");
		webInfo.setTag(1);
		weList.add(webInfo);
		//综合论坛标签，1
		webInfo = new WebInfo();
		webInfo.setDomain("phpwind.net");
		webInfo.setSource("phpwind");
		webInfo.setTag(1);
		weList.add(webInfo);
		return weList;
	}
}
