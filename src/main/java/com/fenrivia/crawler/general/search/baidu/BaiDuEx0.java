/*
 * Runs one Baidu crawl pass over the keywords stored under tag 2. For each keyword it builds the
 * search result page URLs through BaiDu and reads each result page into LinkDesc entries. It then
 * saves the HTML of every linked page not yet seen under the otherWeb folder. The shared
 * VisitedUrl.visitedDetail set is checked before each save and extended after it, so a URL saved
 * here is skipped by later passes that use the same set. A pause sized from the number of keywords
 * follows each result page.
 */
package com.fenrivia.crawler.general.search.baidu;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.page.Page;
import com.fenrivia.crawler.general.page.PageDetail;
import com.fenrivia.crawler.general.page.SaveHtml;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

/**
 * 百度搜索
 *
 */
public class BaiDuEx0 {
	
	private static final int DAYMIN = 86400;			//每天的秒数
	private static final int MAXSEARCH = 800;			//最大抓取新闻数
	private static final int MMIN =1000;				//秒与毫秒换算

	
	public static void run()  {
		//查询信息
		DB db = new DB();
		//搜索的关键词，从数据库获取
		List<Keywords> keywordList = db.getkeyword(2);
		if(keywordList==null||keywordList.size()==0){
			System.out.println("数据库信息为空");
			return;
		}

		// This cannot be zero here because an empty list has already returned above, so the
		// division below never divides by zero.
		int sumKey = keywordList.size();//一共keyword的个数
		
		
		for(Keywords k : keywordList){
			String sw = k.getName();
			if(sw ==null||sw.equals("")){
				continue;
			}else{
				//替换
				sw = sw.replace("+", "%20");
			}
			
			//设置sleep 时间
			int maxMin = 108;		//每次最多出现1.8分钟访问
			
			int nowMin = DAYMIN/sumKey;		//24小时一个keyword多长时间刷新一次
			int max = 0;					//每个url之间暂停的时间
			// Example: 100 keywords give nowMin = 86400/100 = 864, and 1728 > 108, so max = 216
			// seconds. nowMin is used only when it is 54 or less, which happens from 1571 keywords
			// up; 2000 keywords give 86400/2000 = 43, so max = 43.
			if(nowMin*2 > maxMin){			//取二倍速度刷新
				max = maxMin*2;
			}else{
				max = nowMin;
			}
			//百度搜索的url
			BaiDu engine = new BaiDu();
			String[] urlList = engine.getUrlArray(sw);
			// A keyword that yields no search URLs is skipped without any pause.
			if(urlList==null||urlList.length==0)
				continue;
			for(int i=0;i<urlList.length;i++){
				RetSearch rs = engine.getRetSearchs(urlList[i]);
				if(rs==null)
					continue;
				List<LinkDesc> l = rs.list;
				System.out.println( "列表数：" +l.size() );
				for( LinkDesc link : l )
				{
					if( null == link.url )
					{
						continue;
					}
					//创建页面
					Page page = new PageDetail();
					page.desc = link.title;
					page.url = link.url;
					// The visited check keeps a URL from being fetched twice across keywords and
					// result pages.
					if( VisitedUrl.visitedDetail.contains(page.url) )
					{
						System.out.println(page.url + "已访问，过滤...");
					}
					else
					{
						//保存html
						String encode = SaveHtml.getEncode(page.url); 
						String path = GlobalStatic.filePath;
						if(!path.endsWith("/")){
							path += "/";
						}
						path += "otherWeb/";
						String siteName = "百度搜索_"+k.getIndustryId();
						SaveHtml.htmlSourceToFile(page.url,path,encode,0,siteName);
						//访问增量新加
						VisitedUrl.visitedDetail.add(page.url);
					}
				}
				//睡眠时间
				try {
					System.out.println("sleep time " +( max * MMIN ));
					// With max = 216 this sleeps 216000 ms after each result page, including the
					// last one of a keyword. An interrupt is only logged, and the loop goes on.
					Thread.sleep(max * MMIN );
				} catch (InterruptedException e) {
					LogException.errLog(" Google采集延时sleep异常");
					LogException.errLog(e);
				}
			}
		}
	}
}
