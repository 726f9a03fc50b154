/*
 * Drives the second search crawler over every type-3 keyword from the database. It expands each
 * keyword into its result-page URLs and fetches and parses each page. Entries that have a link are
 * stored with a fixed source name and added to the shared visited-URL set. It loads the keyword
 * list into the static GlobalStatic.searchWordlList, replacing whatever another run put there.
 */
package com.fenrivia.crawler.general.search.video.ifeng;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

public class IfengEx {
	
	private static final int MMIN = 1000; 
	private static final int DAYMIN = 86400; 
	private static final int MAXSEARCH = 800; 
	public static void run() {
		DB db = new DB();
		GlobalStatic.searchWordlList = db.getkeyword(3);
		if(GlobalStatic.searchWordlList!=null && GlobalStatic.searchWordlList.size()!=0){
			int sumKey = GlobalStatic.searchWordlList.size();
			for(Keywords k : GlobalStatic.searchWordlList){
				String sw = k.getName();
				if(sw!=null && !sw.equals("")){
					// A plus becomes %20 here because searchUrl does not encode, so the space has
					// to be escaped already.
					sw = sw.replace("+", "%20");
					// maxMin is always 108. With 400 keywords nowMin is 216, and 432 > 108 gives
					// max = 216 seconds. Only 1600 keywords or more bring nowMin to 54 or below,
					// so that max = nowMin.
					int maxMin = DAYMIN/MAXSEARCH;
					int nowMin = DAYMIN/sumKey;
					int max = 0;
					if(nowMin*2>maxMin){
						max = maxMin*2;
					}else{
						max = nowMin;
					}
					Ifeng engine = new Ifeng();
					String[] urlList = engine.getUrlArray(sw);//根据关键词找到所有的URL
					if(urlList==null || urlList.length==0){
						continue;
					}
					for(int urlIndex=0;urlIndex<urlList.length;urlIndex++){
						RetSearch rs = engine.getRetSearchs(urlList[urlIndex]);
						if(rs!=null){
							List<LinkDesc> l = rs.list;
							System.out.println("列表数："+l.size());
							for(LinkDesc link : l){
								if(null==link.url) continue;
								// Entries without a URL were skipped above, so every stored entry
								// also gets a visited-set entry.
								db.insertArticle(link,"凤凰网");
								VisitedUrl.visitedDetail.add(link.url);//遍历过的VisitedUrl
							}
					        try {
					        	System.out.println("sleep time "+max*1000);
					        	// The pause follows every page that returned a result, even when
					        	// that page produced no entries.
					        	Thread.sleep(max*1000);
							} catch (InterruptedException e) {
								LogException.errLog(" Google采集延时sleep异常");
								LogException.errLog(e);
							}
						}
					}
				}
			}
		}else{
			System.out.println("数据库信息为空");
		}
	}
	public static void main(String[] args) {
	}
}
