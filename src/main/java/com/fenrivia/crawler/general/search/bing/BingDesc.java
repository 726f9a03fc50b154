/*
 * Extracts result links from a parsed Bing page as LinkDesc items, each holding the anchor's plain
 * text and its href. The three methods share one filter and differ only in which containers they
 * search: td with class f, h3 with class t, or div with class sn_hd inside the first div with
 * class ResultsArea. A container counts only when its first child is a link with non-empty text
 * and an href starting with http in any letter case. Other containers are skipped silently, so the
 * list may be empty.
 */
package com.fenrivia.crawler.general.search.bing;

import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import java.util.LinkedList;
import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

public class BingDesc {
	public static List<LinkDesc> getBingDesc(Parser parser){
		if(null == parser){
			return null;
		}
		String tag = "td";
		String attr = "class";
		String value = "f";
		// Rewinds the parser so that one already scanned by an earlier search starts again from
		// the top of the page.
		parser.reset();
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr, value);
		List<LinkDesc> list = new LinkedList<LinkDesc>();
		int n = nList.size();
		Node nodeTemp = null;
		String descTemp = null;
		String linkTemp = null;
		for(int i = 0; i < n; i++){
			// Only the first child is examined, so a container whose link comes after any other
			// node yields nothing.
			nodeTemp = nList.elementAt(i).getFirstChild();
			if(null == nodeTemp){
				continue;
			}
			descTemp = nodeTemp.toPlainTextString();
			if(!(nodeTemp instanceof LinkTag)||null==descTemp||"".equals(descTemp)){
				continue;
			}
			linkTemp = ((LinkTag)nodeTemp).extractLink();
			// Relative links and links such as javascript: or # are dropped; both http and https
			// pass this case-insensitive prefix test.
			if(linkTemp!=null&&linkTemp.toLowerCase().startsWith("http")){
				list.add(new LinkDesc(descTemp, linkTemp, null, null, null));
			}
		}
		return list;
	}
	public static List<LinkDesc> getBingDescs(Parser parser){
		if(null == parser){
			return null;
		}
		String tag = "h3";
		String attr = "class";
		String value = "t";
		parser.reset();
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr, value);
		List<LinkDesc> list = new LinkedList<LinkDesc>();
		int n = nList.size();
		Node nodeTemp = null;
		String descTemp = null;
		String linkTemp = null;
		for(int i = 0; i < n; i++){
			nodeTemp = nList.elementAt(i).getFirstChild();
			if(null == nodeTemp){
				continue;
			}
			descTemp = nodeTemp.toPlainTextString();
			// Only a first child that is a link tag gets cast to LinkTag below.
			if(!(nodeTemp instanceof LinkTag)||null==descTemp||"".equals(descTemp)){
				continue;
			}
			linkTemp = ((LinkTag)nodeTemp).extractLink();
			if(linkTemp!=null&&linkTemp.toLowerCase().startsWith("http")){
				list.add(new LinkDesc(descTemp, linkTemp, null, null, null));
			}
		}
		return list;
	}
	
	public static List<LinkDesc> getBingDescs1(Parser parser){
		if(null == parser){
			return null;
		}
		// The sn_hd search is limited to the first ResultsArea div, so headings elsewhere on the
		// page are ignored. Without that div, the method returns null rather than an empty list.
		NodeList nodeList1 =GetNodebyAttr.getNodeByAttribute(parser, "div", "class", "ResultsArea");
			if (nodeList1!=null&&nodeList1.size()!=0) {
				Node node = nodeList1.elementAt(0);
				String tag = "div";
				String attr = "class";
				String value = "sn_hd";
				NodeList nList = GetNodebyAttr.getNodeByAttribute(node, tag, attr, value);
				List<LinkDesc> list = new LinkedList<LinkDesc>();
				int n = nList.size();
				Node nodeTemp = null;
				String descTemp = null;
				String linkTemp = null;
				for(int i = 0; i < n; i++){
					nodeTemp = nList.elementAt(i).getFirstChild();
					if(null == nodeTemp){
						continue;
					}
					descTemp = nodeTemp.toPlainTextString();
					if(!(nodeTemp instanceof LinkTag)||null==descTemp||"".equals(descTemp)){
						continue;
					}
					linkTemp = ((LinkTag)nodeTemp).extractLink();
					if(linkTemp!=null&&linkTemp.toLowerCase().startsWith("http")){
						list.add(new LinkDesc(descTemp, linkTemp, null, null, null));
					}
				}
				return list;
			} else {
				return null;
			}
		
	}
}
