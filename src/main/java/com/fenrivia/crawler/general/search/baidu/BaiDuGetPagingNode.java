/*
 * Finds the Baidu paging block, the div whose id is navcnt, in a parsed page and returns that
 * node. When none exists, it logs an error and returns null.
 */
package com.fenrivia.crawler.general.search.baidu;

import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import java.util.HashMap;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.util.NodeList;

/**
 * 百度自由搜索页码获取节点类
 *
 */
public class BaiDuGetPagingNode {
    public static Node getPagingNode( Parser parser )
    {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put( "id", "navcnt" );
        NodeList nodeList = GetNodebyAttr.getAndNode( parser, "div",
                attributes );
        if( null == nodeList || 0 == nodeList.size() )
        {
            LogException
                    .errLog( "Get Google PagingNode Error! list = 0 or null" );
            return null;
        }
        else
        {
            // Several matches are logged as an error, yet the first one in document order is still
            // returned.
            if( 1 < nodeList.size() )
            {
                LogException.errLog( "Get Google PagingNode Error! list > 1" );
            }
            return nodeList.elementAt( 0 );
        }
    }

}
