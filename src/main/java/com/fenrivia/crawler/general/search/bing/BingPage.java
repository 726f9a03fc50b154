/*
 * Reads the paging bar of a parsed Bing page and returns absolute URLs for the other result pages.
 * getBingPaging reads the children of the p with id page. getBingPaging1 reads the items under the
 * second child of the div with class sb_pag and drops the end positions. Each href has amp;
 * removed and is resolved against Bing.url with GetLink.getRealURL. A missing bar returns null,
 * which Bing's callers treat as a single page.
 */
package com.fenrivia.crawler.general.search.bing;

import com.fenrivia.crawler.fun.GetLink;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

public class BingPage {

	/**
	 * 根据第一页的Node得到分页信息
	 * @param parser
	 * @return
	 */
	public static String[] getBingPaging(Parser parser){
		if(null == parser){
			return null;
		}
		NodeList linkList = GetNodebyAttr.getNodeByAttribute(parser, "p", "id", "page");
		int linkSize = linkList.size();
		if(null == linkList || linkSize == 0){
			LogException.errLog("Get BaiDu PagingNode Error! list = 0 or null");
			return null;
		}
		if(linkSize > 1){
			LogException.errLog("Get BaiDu PagingNode Error! list > 1");
		}
		Node node = linkList.elementAt(0);
		NodeList linkNodelist = node.getChildren();
		if(null == linkNodelist || linkNodelist.size() == 0){
			return null;
		}
		int childCount = linkNodelist.size();

			String[] pageUrls = new String[childCount];
			int j = 0;
			for(int i = 0; i < childCount; i++){
				// A child is taken as a link when its tag text starts with a, the first letter of
				// the tag name.
				String tagName = linkNodelist.elementAt(i).getText().substring(0,1).toLowerCase();
			    if(tagName.equals("a")){
					// Removing "amp;" turns "&amp;" in the href into "&". The relative link is
					// then resolved against Bing.url.
					String url = ((LinkTag)linkNodelist.elementAt(i)).extractLink().replace("amp;", "");
					// 生成绝对路径
					url = GetLink.getRealURL(Bing.url, url);
					// Each URL is stored at the child's own index, so text nodes leave null gaps
					// that the second pass removes; j counts only the links.
					pageUrls[i] = url;
					j++;
				}
			}
			String[] urls = new String[j];
			j = 0;
			for(int i = 0; i < pageUrls.length; i++){
				if(pageUrls[i] != "" && pageUrls[i] != null){
					urls[j] = pageUrls[i];
					j++;
				}
			}
			return urls;
	}
	
	
	/**
	 * 根据第一页的Node得到bing分页信息
	 * @param parser
	 * @return
	 */
	public static String[] getBingPaging1(Parser parser){
		if(null == parser){
			return null;
		}
		 NodeList linkList =GetNodebyAttr.getNodeByAttribute(parser, "div", "class", "sb_pag");
		 int linkSize = linkList.size();
		 if(null == linkList || linkSize == 0){
				LogException.errLog("Get Bing PagingNode Error! list = 0 or null");
				return null;
			}
			if(linkSize > 1){
				LogException.errLog("Get Bing PagingNode Error! list > 1");
			}
			Node node = linkList.elementAt(0);
			NodeList linkNodelist = node.getChildren();
			if(null == linkNodelist || linkNodelist.size() == 0){
				return null;
			}
			int childCount = linkNodelist.size();
			// The page links are expected under the second child, so fewer than two children means
			// there is no page list.
			if(childCount < 2){
				return null;
			}
			linkNodelist = linkNodelist.elementAt(1).getChildren();
			childCount = linkNodelist.size();
			String[] pageUrls = new String[childCount];
			int j = 0;
			for(int i = 0; i < childCount; i++){
				// Each item's first child is cast to LinkTag, so every item is expected to wrap a
				// link.
				LinkTag linkTag = (LinkTag)linkNodelist.elementAt(i).getChildren().elementAt(0);
				String tagName = linkTag.getText().substring(0,1).toLowerCase();
				
				if(tagName.equals("a")){
					String text = linkTag.getLinkText().trim();
					if (text.equals("下一页")) {
						// The next-page link is skipped, so its slot stays null and it is not
						// counted in j.
						continue;
					}
					String url = linkTag.getLink().replace("amp;", "");
					// 生成绝对路径
					url = GetLink.getRealURL(Bing.url, url);
					pageUrls[i] = url;
					j++;
				}
			}
			String[] urls = null;
			// Positions 0 and childCount-1 are dropped. With items 1,2,3,4,5,下一页: j = 5, and
			// positions 1–4 give 4 URLs. When j ≤ 2, the method returns null and callers fall back
			// to the first page alone.
			if (j>2) { // 去掉首尾两项
				urls = new String[j-1];
				j = 0;
				for(int i = 1; i < pageUrls.length-1; i++){
					if(pageUrls[i] != "" && pageUrls[i] != null){
						urls[j] = pageUrls[i];
						j++;
					}
				}
				return urls;
			} else {
				return null;
			}
			
	}
	
	
}
