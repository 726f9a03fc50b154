package com.fenrivia.crawler.general.page;

import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.fun.CharSetFilter;
import com.fenrivia.crawler.general.fun.PageNode;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class PageTypeFinder {

	
	public static PageType getPageType(TypeExtractor ce){
		// Pages with ce.lineCount above 300 are settled before any links are collected.
		if(ce.lineCount>300) return PageType.UnknowPage;
		ArrayList<LinkDesc> detailLinks=new ArrayList<LinkDesc>();
		ce.getDetailLinks(ce.mBodyNode, detailLinks);
		String textWords=ce.getTextWords(ce.mBodyNode).replaceAll("[^\u4e00-\u9fa5]|年|月|日", "");
		String linkWords=ce.getLinkWords(ce.mBodyNode).replaceAll("[^\u4e00-\u9fa5]","");
		if(null!=ce.listNode){			
			// Treated as detail-like when textWords has at least 100 characters, is at least
			// 2*ce.lineCount long, and the listNode words lack 共. It is also detail-like when link
			// text is no longer than plain text. Otherwise the page is a ListPage.
			if((textWords.length()>=100&&textWords.length()>=ce.lineCount*2&&!TypeExtractor.getWords(ce.listNode).contains("共"))
					||(linkWords.length()<=textWords.length())){
				if(detailLinks.size()>100){
					return PageType.ListPage;
				}
				if(null != ce.bodyNode)return PageType.DetailPage;
				if(ce.hasImg&&detailLinks.size()<40&&ce.lineCount<80){
					return PageType.DetailPage;
				}
				//正文长度大于60，行数大于10，linkCount<40
				if(textWords.length()>60&&ce.lineCount>10&&ce.linkCount<40){
					return PageType.DetailPage;
				}
				if(detailLinks.size()>= 10){
					return PageType.ListPage;
				}
				return PageType.DetailPage;
			}
			return PageType.ListPage;
		}else{
			if(detailLinks.size()>100){
				return PageType.ListPage;
			}
			if(null != ce.bodyNode)return PageType.DetailPage;
			if(ce.hasImg&&detailLinks.size()<40&&ce.lineCount<80){
				return PageType.DetailPage;
			}
			if(textWords.length()>60&&ce.lineCount>10&&ce.linkCount<40){
				return PageType.DetailPage;
			}
			if(detailLinks.size()>= 10){
				return PageType.ListPage;
			}
			// Without a listNode, the final fallback is UnknowPage rather than DetailPage.
			return PageType.UnknowPage;
		}
	}
	/**
	 * 对网页进行分析，得到页面类型
	 * 网络访问代码在这里
	 * 
	 * @param page
	 * @return
	 */
	public static PageType getPageType(Page page){	
		if(null==page||null==page.url){
			return null;
		}
		// The page is always fetched and page.httpsource is overwritten. Returns null when the
		// fetch yields no node.
		Node node=new CharSetFilter().getURLDocument(page.url);
		if(null==node){
			return null;
		}
		page.httpsource = PageNode.prettyPrint(node).toString();
		TypeExtractor ce=new TypeExtractor();
		ce.extractContent(node);
		return getPageType(ce);
	}
}
