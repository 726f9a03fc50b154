/*
 * Scans a parsed page for meta tags and returns the content attribute of the first one whose name
 * attribute equals the requested key, ignoring case, for example "keywords".
 */
package com.fenrivia.crawler.general.page;

import com.fenrivia.crawler.fun.LogException;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.MetaTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class MetaInfo {
	/**
	 * Returns the empty string when no meta tag matches or parsing fails, and null if the matching
	 * tag lacks a content attribute.
	 */
	public static String getMetaInfo(Parser p,String keytype){
		String metaInfo="";
		try {
			NodeFilter nt=new NodeClassFilter(MetaTag.class);
			NodeList nodeList=p.parse(nt);
			for(int i=0;i<nodeList.size();i++){
				MetaTag mt=(MetaTag)nodeList.elementAt(i);
				String cont=mt.getAttribute("name");
				if(cont!=null&&cont.equalsIgnoreCase(keytype)){
					metaInfo=mt.getAttribute("content");
					break;
				}
			}
		} catch (ParserException e) {
			LogException.errLog(e);
		}		
		return metaInfo;
	}
	public static void main(String[] args) throws ParserException{
		String url="";
		Parser parser=new Parser(url);
		String metainfo=getMetaInfo(parser,"keywords");
		System.out.println(metainfo);
	}
}
