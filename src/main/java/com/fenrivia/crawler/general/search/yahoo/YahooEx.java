/*
 * Runs one crawl over the database keywords of type 1. Each name is quoted, expanded into
 * result-page URLs with Yahoo.getUrlArray, and each result page is parsed into links. Links
 * already in VisitedUrl.visitedDetail are skipped, and the rest are classed by PageTypeFinder.
 * Only detail pages are saved under otherWeb/ with SaveHtml, but every classified link is added to
 * the visited set. The loop pauses after each parsed result page.
 */
package com.fenrivia.crawler.general.search.yahoo;

import com.fenrivia.crawler.db.DB;
import com.fenrivia.crawler.db.InitData;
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

public class YahooEx {
    /**
     * Milliseconds per second; turns the pause value into a Thread.sleep argument.
     */
    private static final int MMIN = 1000;
    private static final int MAXSEARCH = 800;

    /**
     * Seconds in a day (86400), divided among the keywords to pace requests.
     */
    private static final int DAYMIN = 24 * 60 * 60;

    public static void run() {
        // Loads the visited-URL set from detaillink.lt before any link is tested against it.
        VisitedUrl.visitedDetail.readBit("detaillink.lt");

        DB db = new DB();
        GlobalStatic.searchWordlList = db.getkeyword(1);
        if (GlobalStatic.searchWordlList == null || GlobalStatic.searchWordlList.size() == 0) {
            System.out.println("数据库信息为空");
            return;
        }
        int sumKey = GlobalStatic.searchWordlList.size();
        String keyWord = "";
        for (Keywords k : GlobalStatic.searchWordlList) {
            String sw = k.getName();
            if (sw == null || sw.equals(""))
                continue;

            // The quotes ask for the exact phrase; searchUrl encodes them with the keyword.
            keyWord = "\"" + sw + "\"";
            int maxMin = 108;
            // 休眠时间
            int nowMin = DAYMIN / sumKey;
            int max = 0;
            // Example: 100 keywords give nowMin = 86400 / 100 = 864, and 1728 > 108, so max is 216
            // seconds. 2000 keywords give 43, and 86 is not above 108, so max stays 43. Above
            // 86400 keywords the integer division gives 0 and there is no pause.
            if (nowMin * 2 > maxMin) {
                max = maxMin * 2;
            } else {
                max = nowMin;
            }

            Yahoo engine = new Yahoo();
            String urlList[] = engine.getUrlArray(keyWord);
            if (urlList == null || urlList.length == 0)
                continue;

            for (int urlIndex = 0; urlIndex < urlList.length; urlIndex++) {
                RetSearch rs = engine.getRetSearchs(urlList[urlIndex]);
                if (rs == null)
                    continue;
                List<LinkDesc> l = rs.list;
                System.out.println("列表数：" + l.size());

                for (LinkDesc link : l) {
                    if (null == link.url)
                        continue;
                    Page page = new PageDetail();
                    page.desc = link.title;
                    page.url = link.url;

                    if (VisitedUrl.visitedDetail.contains(page.url)) {
                        System.out.println(page.url + "已访问，过滤...");
                        continue;
                    }
                    PageType pt = PageTypeFinder.getPageType(page);
                    if (pt != PageType.DetailPage) {
                        System.out.println("不是详细信息页，过滤 " + pt);

                        // Non-detail links are still marked visited, so they are not classified
                        // again.
                        VisitedUrl.visitedDetail.add(page.url);
                        continue;
                    }
                    String encode = SaveHtml.getEncode(page.url);
                    String path = GlobalStatic.filePath;
                    // Adds a slash only when missing so the subfolder joins cleanly.
                    if (!path.endsWith("/"))
                        path = path + "/";
                    path = path + "otherWeb/";
                    String siteName = "雅虎搜索_" + k.getIndustryId();
                    SaveHtml.htmlSourceToFile(page.url, path, encode, 0, siteName);
                    VisitedUrl.visitedDetail.add(page.url);

                }

                // Reached only for result pages that parsed, because a null RetSearch continues
                // before this point.
                try {
                	// 睡眠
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
        // Initialization runs before run(), which reads GlobalStatic.filePath and the database.
        InitData.init();
        run();
    }

}
