/*
 * Runs one pass of the cnr.cn search over keywords loaded from the database and stores each result
 * link as an article. run fills the shared GlobalStatic.searchWordlList, gets each keyword's page
 * URLs from Cnr.getUrlArray, and parses every page with getRetSearchs. It inserts links that have
 * a URL, records them in VisitedUrl.visitedDetail, and sleeps after each page that produced a
 * list.
 */
package com.fenrivia.crawler.general.search.video.cnr;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

public class CnrEx {
	/**
		 * 中国广播网搜索
		 */
	//规定具体搜索词搜索时间总时长
	private static final int DAYMIN=60*60*24;
	//最大搜索词数
	private static final int MAXSEARCH=800;
	//每秒毫秒数
	private static final int MMIN=1000;
		public static void run(){
			DB db=new DB();
			GlobalStatic.searchWordlList=db.getkeyword(3);
			if(GlobalStatic.searchWordlList==null||GlobalStatic.searchWordlList.size()==0){
				System.out.println("数据库信息为空");
				return;
			}
			int sumKey=GlobalStatic.searchWordlList.size();
			for(Keywords k:GlobalStatic.searchWordlList){
				String sw=k.getName();
				if(sw==null||sw.equals("")){
					continue;
				}
				// Stored plus signs become spaces. Cnr.searchUrl then encodes them as + in GBK
				// form.
				sw=sw.replace("+"," ");
				//两个关键词的最大搜索间隔
				int maxMin=108;
				//计算秒数
				int nowMin=DAYMIN/sumKey;
				int max =0;
				if(nowMin*2>maxMin){
					max=2*maxMin;
				}else{
					max=nowMin;
				}
				//继续导入data库中数据
				Cnr engine=new Cnr();
				String[] urlList=engine.getUrlArray(sw);
				if(urlList==null||urlList.length==0){
					continue;
				}
				// The first URL is the unpaged search, and the rest are pager links read from that
				// page.
				for(int urlIndex=0;urlIndex<urlList.length;urlIndex++){
					RetSearch rs=engine.getRetSearchs(urlList[urlIndex]);
					if(rs==null){
						continue;
					}
					List<LinkDesc> l=rs.list;
					// getDescs returns null when no result block matches. Such pages are
					// skipped without a pause.
					if(l!=null){
						System.out.println("列表数："+l.size());
						for(LinkDesc link:l){
							// Entries whose block had no matching href are neither stored nor
							// marked visited.
							if(null==link.url){
								continue;
							}
							db.insertArticle(link, "中国广播网");
							VisitedUrl.visitedDetail.add(link.url);
						}
						//休息max秒
						try {
							System.out.println("sleep time "+max*MMIN);
							// Seconds are converted to milliseconds, e.g. 216 s becomes 216000 ms.
							Thread.sleep(max*MMIN);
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
