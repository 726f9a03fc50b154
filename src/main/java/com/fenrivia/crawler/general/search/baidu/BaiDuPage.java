/*
 * Collects the page-number links from a parsed Baidu result page as absolute URLs. getBaiDuPaging
 * reads the children of the first p element with id page and keeps every link. getBaiDuPaging1
 * reads the first div with class pg and drops the last link. Both resolve relative hrefs against
 * BaiDu.url, return null when the parser, the container or its children are missing, and log an
 * error when more than one container matches.
 */
package com.fenrivia.crawler.general.search.baidu;

import com.fenrivia.crawler.fun.GetLink;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

/**
 * 百度翻页工具类
 *
 */
public class BaiDuPage {
	
	//获取页面上的分页链接地址
	public static String[] getBaiDuPaging( Parser parser ) {
		if( null == parser )
            return null;
        //分页节点列表
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "p", "id", "page");
        
        int linkSize = linkList == null ? 0 : linkList.size();
        if( null == linkList || 0 == linkSize )
        {
            LogException
                    .errLog( "Get BaiDu PagingNode Error! list = 0 or null" );
            return null;
        }
        else
        {
            if( 1 < linkSize )
            {
                LogException.errLog( "Get BaiDu PagingNode Error! list > 1" );
            }
           // Only the first matching container is read, even when several exist.
           Node node = linkList.elementAt(0);
           NodeList linkNodelist = node.getChildren();
           if(linkNodelist==null||linkNodelist.size()==0)
        	   return null;
           
           int childCount = linkNodelist.size();
           String[] pageUrls = new String[childCount];
           int j = 0;
           for(int i =0;i < childCount;i++){
        	   // Only link tags are read.
        	   if(linkNodelist.elementAt(i) instanceof LinkTag){
	   					// Removing "amp;" turns "&amp;" back into "&" in the query string.
	   					String url = ((LinkTag)linkNodelist.elementAt(i)).extractLink().replace( "amp;", "" );
	                    //相对路径变绝对路径
	                    url = GetLink.getRealURL( BaiDu.url, url );
	                   // pageUrls is indexed by child position, so slots for text or other
	                   // non-link children stay null, while j counts only the links. Example:
	                   // children [text, a, text, a] give pageUrls [null, u1, null, u2] and j = 2.
	                   pageUrls[i]=url;
	                    j++;
        	   	}
            }
            // The second pass copies the non-null slots in order, so the example yields [u1, u2].
            // A container with children but no links gives an empty array, not null.
            String[] urls=new String[j];
            j=0;
            for(int i=0;i<pageUrls.length;i++){
            	if(pageUrls[i]!=""&&pageUrls[i]!=null){
            		urls[j]=pageUrls[i];
            		j++;
            	}
            }
            return urls;
        }
	}
	
	
	//分页节点为 <div class="pg">，最后一个链接是“下一页”，不计入结果
	public static String[] getBaiDuPaging1( Parser parser ) {
		if( null == parser )
            return null;
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "div", "class", "pg");
		
        int linkSize = linkList == null ? 0 : linkList.size();
        if( null == linkList || 0 == linkSize )
        {
            LogException
                    .errLog( "Get BaiDu PagingNode Error! list = 0 or null" );
            return null;
        }
        else
        {
            if( 1 < linkSize )
            {
                LogException.errLog( "Get BaiDu PagingNode Error! list > 1" );
            }
           Node node = linkList.elementAt(0);
           NodeList linkNodelist = node.getChildren();
           if(linkNodelist==null||linkNodelist.size()==0)
        	   return null;
           
           int childCount = linkNodelist.size();
           String[] pageUrls = new String[childCount];
           int j = 0;
           for(int i =0;i < childCount;i++){
        	   if(linkNodelist.elementAt(i) instanceof LinkTag){
	   					String url = ((LinkTag)linkNodelist.elementAt(i)).extractLink().replace( "amp;", "" );
	                    //相对路径变绝对路径
	                    url = GetLink.getRealURL( BaiDu.url, url );
	                   // This fills slots by child position, as in getBaiDuPaging, so non-link
	                   // children leave null gaps.
	                   pageUrls[i]=url;
	                    j++;
        	   	}
            }
           String[] urls=null;
           // Fewer than two links yields null. Otherwise the result has j-1 slots and the links
           // are copied in order until it is full, which drops the trailing next-page link.
           if(j>=2){
        	   // Example: links u1, u2 and a next-page link give j = 3, so urls holds u1 and u2.
        	   urls=new String[j-1];
        	   j=0;
        	   for(int i=0;i<pageUrls.length && j<urls.length;i++){
               	if(pageUrls[i]!=""&&pageUrls[i]!=null){
               		urls[j]=pageUrls[i];
               		j++;
               	}
               }
           }
           
           // Returns null both when the container is missing and when it holds fewer than two
           // links, so callers cannot tell these cases apart.
           return urls;
        }
	}
	
	
	
}
