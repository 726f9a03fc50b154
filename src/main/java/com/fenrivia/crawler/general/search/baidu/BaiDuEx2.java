/*
 * Runs a Baidu crawl pass for the keywords of a given tag through the getUrlArray1 and
 * getRetSearchs1 variants of BaiDu, and saves each unseen result link under otherWeb. When a
 * result carries a non-empty sameLink, getSameNews fetches and parses that page, and every listed
 * link other than the original is saved too. VisitedUrl.visitedDetail is read before each save and
 * grows only when the save reports status 1. Main loads the visited history from detaillink.lt
 * before crawling. main runs InitData.init first and does not read that history.
 */
package com.fenrivia.crawler.general.search.baidu;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.Encode;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.fun.CharSetFilter;
import com.fenrivia.crawler.general.page.Page;
import com.fenrivia.crawler.general.page.PageDetail;
import com.fenrivia.crawler.general.page.SaveHtml;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.text.ParseException;
import java.util.List;

import org.htmlparser.Parser;
import org.htmlparser.util.ParserException;

/**
 * 百度搜索
 *
 */
public class BaiDuEx2 {
	
	private static final int DAYMIN = 86400;			//每天的秒数
	private static final int MAXSEARCH = 800;			//最大抓取新闻数
	private static final int MMIN =1000;				//秒与毫秒换算

	/**
	 * @param tag 搜索关键字标签
	 */
	public static void run(int tag)  {
		//查询信息
		DB db = new DB();
		//搜索的关键词，从数据库获取
		// The tag is passed to getkeyword unchanged; main and Main both use 0.
		List<Keywords> keyWordList = db.getkeyword(tag);
		if(keyWordList==null||keyWordList.size()==0){
			System.out.println("数据库信息为空");
			return;
		}

		// This is never zero here, since an empty list has already returned.
		int sumKey = keyWordList.size();//一共keyword的个数
		
		
		for(Keywords k : keyWordList){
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
			// The pacing matches the other runners: up to 1570 keywords max is 216 seconds, and
			// from 1571 on it is 86400/sumKey seconds.
			if(nowMin*2 > maxMin){			//取二倍速度刷新
				max = maxMin*2;
			}else{
				max = nowMin;
			}
			//百度搜索的url
			BaiDu engine = new BaiDu();
			String[] urlList = engine.getUrlArray1(sw);
			if(urlList==null||urlList.length==0)
				continue;
			int breakTag = 0;
			for(int i=0;i<urlList.length;i++){
				if(breakTag==1){
					break;
				}
				RetSearch rs = engine.getRetSearchs1(urlList[i]);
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
					if( VisitedUrl.visitedDetail.contains(page.url) )
					{
						System.out.println(page.url + "已访问，过滤...");
					}
					else
					{
						//保存html
						String encode = new Encode().getEncode(page.url,true); 
						String siteName = "百度搜索_"+String.valueOf(k.getIndustryId());
						// The path is joined without a separator check, so GlobalStatic.filePath
						// must already end in a slash for files to land under otherWeb/.
						int status = 
						SaveHtml.htmlSourceToFile(page.url,GlobalStatic.filePath+"otherWeb/",encode,0,siteName);
						//访问增量新加
						if(status==1){
							// Only a status of 1 marks the URL visited, so a link whose save
							// returned anything else is tried again on a later pass.
							VisitedUrl.visitedDetail.add(page.url);
						}
						if(link.sameLink!=null&&!link.sameLink.equals("")){
							// A non-empty sameLink is fetched and parsed by getSameNews into
							// further links, which are saved under the same siteName.
							List<LinkDesc> list=getSameNews(link.sameLink);
							if(list!=null&&list.size()>0){
								// The printed count subtracts one for the original link, which the
								// loop below skips by exact URL match.
								System.out.println("共"+(list.size()-1)+"个相同文章");
								for(int num=0;num<list.size();num++){
									String url=list.get(num).url;
									if(!url.equals(link.url)){
										// These copies use the overload that takes no encoding and
										// are never added to visitedDetail, so later passes can
										// save them again.
										SaveHtml.htmlSourceToFile(url,GlobalStatic.filePath+"otherWeb/",0,siteName);
									}
								}
								System.out.println("相同文章保存结束");
							}
						}
					}
				}
				//睡眠时间
				try {
					if(breakTag!=1){
						System.out.println("sleep time " +( max * MMIN ));
						// This pauses max seconds after each result page. An interrupt is logged,
						// and the crawl continues.
						Thread.sleep(max * MMIN );
					}
				} catch (InterruptedException e) {
					LogException.errLog(" Google采集延时sleep异常");
					LogException.errLog(e);
				}
			}
			try {
				if(breakTag==1){
					System.out.println("sleep time " +( max * MMIN ));
					Thread.sleep(max * MMIN );
				}
			} catch (InterruptedException e) {
				LogException.errLog(" Google采集延时sleep异常");
				LogException.errLog(e);
			}
			
		}
	}
	
	 public static List<LinkDesc> getSameNews(String sameLink) {
	        List<LinkDesc> linkList = null;
	        // Returns null when the page source cannot be fetched. A parse failure is logged and
	        // also yields null, because linkList keeps its initial value.
	        StringBuffer sb = new CharSetFilter().getHtmlSource( sameLink );
	        if( null == sb )
	            return null;
	        Parser parser = null;
	        try {
	            parser = new Parser( sb.toString() );
	            linkList = BaiDuDesc.getBaiduDescs1( parser );
	        } catch ( ParserException e ) {
	            LogException.errLog( e );
	        }
	        return linkList;
	    }
	 
	
	/**
	 * Instance entry point that reads the visited-URL history from detaillink.lt before crawling
	 * tag 0, so links saved in earlier runs are filtered out.
	 */
	public void Main(){
		//加载url历史表
		VisitedUrl.visitedDetail.readBit("detaillink.lt");
		//抓取
		run(0);
	}

	/**
	 * Command-line entry point: InitData.init prepares the directories, then tag 0 is crawled
	 * without loading the visited-URL history file.
	 */
	public static void main(String[] args) throws ParseException {
		//创建目录
		InitData.init();
		//抓取
		run(0);
	}

}
