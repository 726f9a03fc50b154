/*
 * Extracts title and link pairs from a parsed search-result page. Each h3 heading whose first
 * child is a link tag with non-empty text and an http or https target becomes a LinkDesc with only
 * title and url set. getYahooDescs keeps only headings with class "t", while getYahooDescs1 passes
 * null for the attribute name and value. The returned list is empty when nothing matches and is
 * null only for a null parser.
 */
package com.fenrivia.crawler.general.search.yahoo;

import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import java.util.LinkedList;
import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

public class YahooDesc {

    public static List<LinkDesc> getYahooDescs(Parser parser) {
        if (null == parser)
            return null;
        NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, "h3", "class", "t");
        List<LinkDesc> list = new LinkedList<LinkDesc>();
        int n = nList.size();

        Node nodeTemp = null;
        String descTemp = null;
        String linkTemp = null;

        for (int i = 0; i < n; i++) {
            // Only the first child is checked, so a heading whose link comes after any other node
            // is skipped.
            nodeTemp = nList.elementAt(i).getFirstChild();
            if (null != nodeTemp) {
                descTemp = nodeTemp.toPlainTextString();
				// The cast to LinkTag below depends on this check that the child is a link tag.
				if (nodeTemp instanceof LinkTag)
					if (!"" .equals(descTemp) && null != descTemp) {
						linkTemp = ((LinkTag) nodeTemp).extractLink();
						if (linkTemp != null && linkTemp.toLowerCase().startsWith("http")) {
							list.add(new LinkDesc(descTemp, linkTemp, null, null, null));
						}
					}
            }
        }
        return list;
    }


    public static List<LinkDesc> getYahooDescs1(Parser parser) {
        if (null == parser)
            return null;
        NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, "h3", null, null);
        List<LinkDesc> list = new LinkedList<LinkDesc>();
        int n = nList.size();

        Node nodeTemp = null;
        String descTemp = null;
        String linkTemp = null;

        for (int i = 0; i < n; i++) {
            nodeTemp = nList.elementAt(i).getFirstChild();
            if (null != nodeTemp) {
                descTemp = nodeTemp.toPlainTextString();
				if (nodeTemp instanceof LinkTag)
					if (!"" .equals(descTemp) && null != descTemp) {
						linkTemp = ((LinkTag) nodeTemp).extractLink();
						if (linkTemp != null && linkTemp.toLowerCase().startsWith("http")) {
							list.add(new LinkDesc(descTemp, linkTemp, null, null, null));
						}
					}
            }
        }
        return list;
    }
}
