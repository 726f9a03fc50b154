/*
 * Builds news-search query URLs, expands them into the list of result-page URLs, and turns each
 * result page into a RetSearch of links. Callers first pass a keyword to getUrlArray or
 * getUrlArray1. They then pass each returned URL to getRetSearchs or getRetSearchs1. The plain and
 * "1" methods pair with the matching YahooPage and YahooDesc parsers. The static url prefix is
 * shared with YahooPage, which uses it when resolving paging links.
 */
package com.fenrivia.crawler.general.search.yahoo;

import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.fun.CharSetFilter;
import com.fenrivia.crawler.general.fun.Print;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.htmlparser.Parser;
import org.htmlparser.util.ParserException;

public class Yahoo {

    /**
     * Query prefix. The encoded keyword and end are appended to it, and YahooPage also reads it as
     * the base for paging links.
     */
    public static String url = "http://news.yahoo.cn/s?q=";

    public String end = "&x=0-2-2-0";

    /**
     * Returns null for a null keyword. The keyword, with any quotes added by the caller, is
     * UTF-8 URL-encoded as in searchUrl1.
     */
    public String searchUrl(String seachtext) {
        if (seachtext != null && seachtext != "") {
            return searchUrl1(seachtext);
        } else
            return null;
    }

    /**
     * The keyword is UTF-8 URL-encoded first. If encoding throws,
     * the unencoded keyword is used and a URL is still returned.
     */
    public String searchUrl1(String seachtext) {
        if (seachtext != null && seachtext != "") {
            try {
                seachtext = URLEncoder.encode(seachtext, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return url + seachtext + end;
        } else
            return null;
    }

    /**
     * Fetches the page source through CharSetFilter and parses it from memory. Returns null for a
     * null URL, a null source or a ParserException, which is logged. Otherwise returns a RetSearch
     * whose list holds the links found by YahooDesc.getYahooDescs.
     */
    public RetSearch getRetSearchs(String strurl) {
        if (null == strurl)
            return null;
        RetSearch rs = new RetSearch();
        try {
            Print.printoutln(strurl);
            StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);

            if (null == sb)
                return null;

            Parser parser = new Parser(sb.toString());
            rs.list = YahooDesc.getYahooDescs(parser);

            return rs;
        } catch (ParserException e) {
            LogException.errLog(e);
            return null;
        }
    }

    /**
     * Same as getRetSearchs, except that the links come from YahooDesc.getYahooDescs1.
     */
    public RetSearch getRetSearchs1(String strurl) {
        if (null == strurl)
            return null;
        RetSearch rs = new RetSearch();
        try {
            Print.printoutln(strurl);
            StringBuffer sb = new CharSetFilter().getHtmlSource(strurl);

            if (null == sb)
                return null;

            Parser parser = new Parser(sb.toString());
            rs.list = YahooDesc.getYahooDescs1(parser);

            return rs;
        } catch (ParserException e) {
            LogException.errLog(e);
            return null;
        }
    }

    /**
     * The result always starts with the first search URL, followed by the paging URLs; for
     * example, two paging links give a three-element array. If no paging URLs are found, the array
     * holds just the first URL. A ParserException is logged and yields null.
     */
    public String[] getUrlArray(String seachText) {
        if (null == seachText)
            return null;
        String strurl = searchUrl(seachText);
        try {
            // The parser gets the URL itself rather than fetched source, so it loads the first
            // result page on its own.
            Parser parser = new Parser(strurl);

            String[] urls = YahooPage.getYahooPaging(parser);
            if (urls == null) {
                String[] lastUrls = { strurl };
                return lastUrls;
            }

            String[] lastUrls = new String[urls.length + 1];
            lastUrls[0] = strurl;
            for (int i = 0; i < urls.length; i++) {
                lastUrls[i + 1] = urls[i];
            }

            return lastUrls;
        } catch (ParserException e) {
            LogException.errLog(e);
            return null;
        }

    }

    /**
     * Same as getUrlArray, but uses the "1" paging parser.
     */
    public String[] getUrlArray1(String seachText) {
        if (null == seachText)
            return null;
        String strurl = searchUrl1(seachText);
        try {
            Parser parser = new Parser(strurl);

            String[] urls = YahooPage.getYahooPaging1(parser);
            if (urls == null) {
                String[] lastUrls = { strurl };
                return lastUrls;
            }

            String[] lastUrls = new String[urls.length + 1];
            lastUrls[0] = strurl;
            for (int i = 0; i < urls.length; i++) {
                lastUrls[i + 1] = urls[i];
            }

            return lastUrls;
        } catch (ParserException e) {
            LogException.errLog(e);
            return null;
        }

    }
}
