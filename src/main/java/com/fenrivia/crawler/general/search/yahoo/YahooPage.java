/*
 * Reads the paging block of a parsed search-result page and returns the page URLs it links to.
 * getYahooPaging looks for the p with id "page" and returns every link child. getYahooPaging1
 * looks for the div with id "page" and skips the first and last child positions. Both strip "amp;"
 * from each link, resolve it with GetLink.getRealURL against Yahoo.url, and return null when no
 * block or no children are found. If several blocks match, this is logged and only the first is
 * used.
 */
package com.fenrivia.crawler.general.search.yahoo;

import com.fenrivia.crawler.fun.GetLink;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

public class YahooPage {

    public static String[] getYahooPaging(Parser parser) {
        if (null == parser)
            return null;
        NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "p", "id", "page");

        int linkSize = linkList.size();
        if (null == linkList || linkSize == 0) {
            LogException.errLog("Get BaiDu PagingNode Error! list = 0 or null");
            return null;
        }

        if (linkSize > 1) {
            LogException.errLog("Get BaiDu PagingNode Error! list > 1");
        }

        Node node = linkList.elementAt(0);

        NodeList linkNodelist = node.getChildren();
        if (linkNodelist == null || linkNodelist.size() == 0) {
            return null;
        }
        int childCount = linkNodelist.size();
        // Slots are indexed by child position, so non-link children leave null gaps, and j counts
        // the filled slots.
        String[] pageUrls = new String[childCount];
        int j = 0;
        for (int i = 0; i < childCount; i++) {
            // Only link tags count.
            if (linkNodelist.elementAt(i) instanceof LinkTag) {
                // Removing "amp;" turns HTML-escaped "&amp;" separators into plain "&".
                String url = ((LinkTag) linkNodelist.elementAt(i)).extractLink().replace("amp;", "");
                url = GetLink.getRealURL(Yahoo.url, url);
                pageUrls[i] = url;
                j++;
            }
        }

        // Example: children [text, link, text, link] fill pageUrls as [null, u1, null, u2] with j
        // = 2, so urls becomes [u1, u2].
        String[] urls = new String[j];
        j = 0;
        for (int i = 0; i < pageUrls.length; i++) {
            if (pageUrls[i] != "" && pageUrls[i] != null) {
                urls[j] = pageUrls[i];
                j++;
            }
        }

        return urls;
    }


    public static String[] getYahooPaging1(Parser parser) {
        if (null == parser)
            return null;
        NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "div", "id", "page");

        int linkSize = linkList.size();
        if (null == linkList || linkSize == 0) {
            LogException.errLog("Get Bing PagingNode Error! list = 0 or null");
            return null;
        }

        if (linkSize > 1) {
            LogException.errLog("Get Bing PagingNode Error! list > 1");
        }

        Node node = linkList.elementAt(0);

        NodeList linkNodelist = node.getChildren();
        if (linkNodelist == null || linkNodelist.size() == 0) {
            return null;
        }
        int childCount = linkNodelist.size();
        String[] pageUrls = new String[childCount];
        int j = 0;
        for (int i = 0; i < childCount; i++) {
            if (linkNodelist.elementAt(i) instanceof LinkTag) {
                String url = ((LinkTag) linkNodelist.elementAt(i)).extractLink().replace("amp;", "");
                url = GetLink.getRealURL(Yahoo.url, url);
                pageUrls[i] = url;
                j++;
            }
        }

        // Stays null unless more than two links were found, in which case getUrlArray1 falls back
        // to the first search URL alone.
        String[] urls = null;
        if (j > 2) {
            // Example: children [text, link, text, link, text, link, text] give j = 3 and a
            // two-slot result. The loop fills it with the links at positions 1 and 3, leaving out
            // the one at 5.
            urls = new String[j - 1];
            j = 0;
            // The first and last child positions are skipped, and non-null slots between them are
            // copied until the result is full.
            for (int i = 1; i < pageUrls.length - 1 && j < urls.length; i++) {
                if (pageUrls[i] != "" && pageUrls[i] != null) {
                    urls[j] = pageUrls[i];
                    j++;
                }
            }
        }

        return urls;
    }
}
