/*
 * Same crawl loop as YahooEx, with these differences: the keyword is unquoted, the "1" variants
 * build the URL list and parse results, there is no page-type check, and output goes under
 * otherWeb1/. Keywords of type 1 are held in the private keyWordList field instead of
 * GlobalStatic. Links already in VisitedUrl.visitedDetail are skipped, and each saved link is
 * added to that set. The pause after each parsed result page uses the same formula as YahooEx.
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
import com.fenrivia.crawler.general.page.SaveHtml;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.util.List;

public class YahooEx2 {
    private static final int MMIN = 1000;
    private static final int MAXSEARCH = 800;

    private static final int DAYMIN = 24 * 60 * 60;

    /**
     * Filled by run() from db.getkeyword(1); null until then.
     */
    private static List<Keywords> keyWordList = null;

    public static void run() {
        VisitedUrl.visitedDetail.readBit("detaillink.lt");

        DB db = new DB();
        keyWordList = db.getkeyword(1);
        if (keyWordList == null || keyWordList.size() == 0) {
            System.out.println("数据库信息为空");
            return;
        }
        int sumKey = keyWordList.size();
        String keyWord = "";
        for (Keywords k : keyWordList) {
            String sw = k.getName();
            if (sw == null || sw.equals(""))
                continue;

            // No quotes are added here, so searchUrl1 encodes the bare keyword.
            keyWord = sw;
            int maxMin = 108;
            // 休眠时间
            int nowMin = DAYMIN / sumKey;
            int max = 0;
            // Example: 500 keywords give 86400 / 500 = 172, and 344 > 108, so each pause is 216
            // seconds (216000 ms).
            if (nowMin * 2 > maxMin) {
                max = maxMin * 2;
            } else {
                max = nowMin;
            }

            Yahoo engine = new Yahoo();
            String urlList[] = engine.getUrlArray1(keyWord);
            if (urlList == null || urlList.length == 0)
                continue;

            for (int urlIndex = 0; urlIndex < urlList.length; urlIndex++) {
                RetSearch rs = engine.getRetSearchs1(urlList[urlIndex]);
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

                    // Visited links are skipped before any fetch. With no page-type filter, every
                    // other link is saved.
                    if (VisitedUrl.visitedDetail.contains(page.url)) {
                        System.out.println(page.url + "已访问，过滤...");
                        continue;
                    }
                    // The encoding found here is passed to htmlSourceToFile along with the folder
                    // and a site label built from the industry id.
                    String encode = SaveHtml.getEncode(page.url);
                    String path = GlobalStatic.filePath;
                    if (!path.endsWith("/"))
                        path = path + "/";
                    path = path + "otherWeb1/";
                    String siteName = "雅虎搜索_" + k.getIndustryId();
                    SaveHtml.htmlSourceToFile(page.url, path, encode, 0, siteName);
                    // Recording the URL keeps later result pages in this run from saving it again.
                    VisitedUrl.visitedDetail.add(page.url);

                }

                // The pause follows every result page that parsed, including pages with zero
                // links.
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
        InitData.init();
    }

}
