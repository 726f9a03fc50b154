/*
 * Selects HTML nodes with htmlparser filters. getAndNode needs a tag name and every attribute
 * pair, getOrNode needs the tag and at least one pair, and getNodeByAttribute needs a tag and/or a
 * single pair, searched over a whole Parser or from one Node. getMetaInfo returns the CONTENT of
 * the first meta tag whose HTTP-EQUIV matches, and replaceHTML strips tags from markup. The
 * Parser-based methods swallow ParserException and return null, or "" for getMetaInfo.
 */
package com.fenrivia.crawler.indexspider.fun;

import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.MetaTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class GetNodebyAttr
{

    /**
     * Map keys are attribute names and values are the required values. The array holds one filter
     * for the tag plus one per entry: tag "div" with {class=endContent} gives [TagNameFilter,
     * HasAttributeFilter], and a node must pass both.
     */
    public static NodeList getAndNode(Parser parser, String tag, Map<String, String> atrAndMap)
    {
        if (null == parser)
            return null;

        try
        {
            int n = 0;

            int mapsize = 0;
            if (null != tag)
                n++;
            if (null != atrAndMap) {
                mapsize = atrAndMap.size();
                n += mapsize;
            }

            // With no tag and a null or empty map, the parser is run with an AndFilter that has no
            // conditions.
            if (n == 0) {
                return parser.extractAllNodesThatMatch(new AndFilter());
            }

            NodeFilter[] filters = new NodeFilter[n];
            int cur = 0;
            if (null != tag)
            {
                filters[cur] = new TagNameFilter(tag);
                cur++;
            }

            if (mapsize != 0) {
                for (Map.Entry<String, String> entry : atrAndMap.entrySet()) {
                    filters[cur] = new HasAttributeFilter(entry.getKey(), entry.getValue());
                    cur++;
                }
            }

            return parser.extractAllNodesThatMatch(new AndFilter(filters));
        } catch (ParserException e) {
        }
        return null;
    }

    /**
     * A node matches when it has the tag and at least one pair from the map. For example, tag "a"
     * with {"nav"="class", "menu"="id"} matches an a tag whose class is nav or whose id is menu.
     */
    public static NodeList getOrNode(Parser parser, String tag, Map<String, String> atrAndMap)
    {
        if (null == parser)
            return null;

        try
        {
            int n = 0;

            int mapsize = 0;
            if (null != tag)
                n++;
            if (null != atrAndMap) {
                mapsize = atrAndMap.size();
                n += mapsize;
            }

            if (n == 0) {
                return parser.extractAllNodesThatMatch(new AndFilter());
            }

            // The array has two fixed slots: slot 0 holds the tag filter and slot 1 the OrFilter.
            // So cur only counts positions in orFilters.
            NodeFilter[] filters = new NodeFilter[2];
            int cur = 0;

            if (null != tag)
            {
                filters[cur] = new TagNameFilter(tag);
            }

            NodeFilter[] orFilters = new NodeFilter[mapsize];
            if (mapsize != 0) {
                // here the map value is the attribute name and the key is the attribute value
                for (Map.Entry<String, String> entry : atrAndMap.entrySet()) {
                    orFilters[cur] = new HasAttributeFilter(entry.getValue(), entry.getKey());
                    cur++;
                }
            }

            // The OrFilter is built even from an empty array. The selection below uses it only
            // when the map has entries, because the case with no tag and no map already returned
            // above.
            filters[1] = new OrFilter(orFilters);

            // without a tag only the attributes count, and without attributes only the tag
            NodeFilter filter = null == tag ? filters[1] : mapsize == 0 ? filters[0] : new AndFilter(filters);

            return parser.extractAllNodesThatMatch(filter);
        } catch (ParserException e) {
        }
        return null;
    }

    /**
     * Returns null without parsing when neither a tag nor a complete attr/value pair is given.
     * attr is ignored unless value is also non-null.
     */
    public static NodeList getNodeByAttribute(Parser parser, String tag, String attr, String value)
    {
        if (null == parser)
            return null;

        try
        {
            NodeFilter filterTag = null;
            if (null != tag) {
                filterTag = new TagNameFilter(tag);
            }

            HasAttributeFilter filter = null;
            if ((null != attr) && (null != value)) {
                filter = new HasAttributeFilter(attr, value);
            }

            NodeFilter andFilter = null;
            if (null == filterTag) {
                if (null == filter)
                    return null;

                andFilter = new AndFilter(new NodeFilter[] { filter });
            }
            else if (null == filter) {
                andFilter = new AndFilter(new NodeFilter[] { filterTag });
            }
            else {
                andFilter = new AndFilter(new NodeFilter[] { filterTag, filter });
            }

            return parser.extractAllNodesThatMatch(andFilter);
        } catch (ParserException e) {
        }
		return null;
    }

    /**
     * Applies the same filter rules, but gathers matches through node.collectInto into a new
     * NodeList, so no Parser is used and no ParserException can occur.
     */
    public static NodeList getNodeByAttribute(Node node, String tag, String attr, String value)
    {
        if (null == node) {
            return null;
        }

        NodeFilter filterTag = null;
        if (null != tag) {
            filterTag = new TagNameFilter(tag);
        }

        HasAttributeFilter filter = null;
        if ((null != attr) && (null != value)) {
            filter = new HasAttributeFilter(attr, value);
        }

        NodeFilter andFilter = null;
        if (null == filterTag) {
            if (null == filter)
                return null;

            andFilter = new AndFilter(new NodeFilter[] { filter });
        }
        else if (null == filter) {
            andFilter = new AndFilter(new NodeFilter[] { filterTag });
        }
        else {
            andFilter = new AndFilter(new NodeFilter[] { filterTag, filter });
        }

        NodeList nodeList = new NodeList();
        node.collectInto(nodeList, andFilter);
        return nodeList;
    }

    /**
     * Walks every MetaTag returned by parser.parse and compares HTTP-EQUIV without regard to case,
     * so keytype "content-type" matches HTTP-EQUIV="Content-Type". If no tag matches or parsing
     * fails, the result is "".
     */
    public static String getMetaInfo(Parser parser, String keytype)
    {
        String metaInfo = "";
        try {
            NodeFilter filter = new NodeClassFilter(MetaTag.class);
            NodeList nodeList = parser.parse(filter);
            for (int i = 0; i < nodeList.size(); i++) {
                MetaTag mt = (MetaTag)nodeList.elementAt(i);
                String cont = mt.getAttribute("HTTP-EQUIV");
                if (cont != null && cont.equalsIgnoreCase(keytype)) {
                    metaInfo = mt.getAttribute("CONTENT");
                    return metaInfo;
                }
            }
            return metaInfo;
        }catch (ParserException e) {
        }
        return metaInfo;
    }

    /**
     * Fetches a page, takes the first div with class endContent and prints its text with tags
     * stripped. Any failure, including no matching node, prints "ERROR!".
     */
    public static void main(String[] args) {
        String url = "http://auto.163.com/10/1221/00/6OCU9J0V00084LMG.html";
        try {
            Parser parser=new Parser(url);
            NodeList nodeList =  getNodeByAttribute(parser, "div", "class", "endContent");
            Node node = nodeList.elementAt(0);
            System.out.println(replaceHTML(node.toHtml()).trim());
        } catch (Exception e) {
            System.out.println("ERROR!");
        }
    }

    /**
     * Deletes every <...> span, since the character class stops at the first ">". For example,
     * "<p>Hi <b>x</b></p>" becomes "Hi x". A lone "<" with no ">" after it is left in place.
     */
    public static String replaceHTML(String str) {
        return str.replaceAll("<([^>])*>", "");
    }
}
