/*
 * Runs the Baidu crawl for one site: keywords loaded from the database become site-restricted
 * queries, and tag selects BaiduWeb (1) or Baidu. Every result that has a URL is inserted as an
 * article and added to VisitedUrl.visitedDetail, which searchEx saves on its own timer. The
 * keyword list is rewritten into the shared GlobalStatic.searchWordlList on each call.
 */
package com.fenrivia.crawler.general.search.video.baidu;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

public class BaiduEx {

	private static final int MAXSEARCH = 800;
	private static final int DAYMIN = 86400;
	private static final int MMIN = 1000;

	public static void run(String domain,String source,int tag) {
		 DB db = new DB();
		 GlobalStatic.searchWordlList = db.getkeyword(3);
		 if(GlobalStatic.searchWordlList == null || GlobalStatic.searchWordlList.size() == 0) {
			 System.out.println("数据库信息为空");
			 return;
		 }
		 int sumKey = GlobalStatic.searchWordlList.size();
		 
		 for (Keywords k : GlobalStatic.searchWordlList) {
			 	String sw = k.getName();
			 	if(sw == null || sw.equals("")) {
			 		continue;
			 	}
				// Encoding is done by hand, e.g. keyword a+b with domain blog.sohu.com becomes
				// a%20b%20site:blog.sohu.com.
				sw = sw.replace("+", "%20");
				sw = sw+"%20site:"+domain;
				// 每次请求后的休眠秒数
				int maxMin = 108;
				// One day is spread over all keywords: 100 keywords give nowMin 864, whose double
				// exceeds 108, so max is 216 s; 2000 give 43, so max is 43 s. The empty check
				// above keeps sumKey from being zero.
				int nowMin = (DAYMIN/ sumKey);
				int max = 0;
				if ((nowMin * 2) > maxMin) {
					max = maxMin * 2;
				} else {
					max = nowMin;
				}
				Baidu engine = new Baidu();
				BaiduWeb webEngine = new BaiduWeb();
				
				String[] urlList = null;
				//搜索金融论坛，金融博客
				if(tag == 1) {
					urlList = webEngine.getUrlArray(sw);					
				}
				//搜索媒体，综合类
				else {
					urlList = engine.getUrlArray(sw);					
				}
				
				if (urlList == null || urlList.length == 0) {
					continue;
				}
				
				for (int urlIndex = 0; urlIndex < urlList.length; urlIndex++) {
					RetSearch rs = null;
					if(tag == 1) {
						rs = webEngine.getRetSearchs(urlList[urlIndex]);						
					}
					else {
						rs = engine.getRetSearchs(urlList[urlIndex]);						
					}
					
					// A page that failed to load is skipped without the pause.
					if (rs != null) {
						List<LinkDesc> l = rs.list;
						System.out.println("列表数：" + l.size());
						for (LinkDesc link : l) {
							if (null == link.url) {
								continue;
							}
							db.insertArticle(link, source);
							VisitedUrl.visitedDetail.add(link.url);
						}
						try {
							System.out.println("sleep time " + max * 1000);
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
