/*
 * Finds HTML nodes that satisfy a tag name and attribute/value conditions together, by packing
 * htmlparser TagNameFilter and HasAttributeFilter instances into one AndFilter. The Parser-based
 * methods scan the parser's whole input and return null, after logging, if parsing fails. The
 * Node-based overload searches one node and its descendants instead. No state is kept between
 * calls.
 */
package com.fenrivia.crawler.general.ie;

import com.fenrivia.crawler.fun.LogException;

import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class GetNodebyAttr {
	/**
	 * Each map entry adds one required attribute, so a tag plus two entries yields three filters
	 * that must all match.
	 */
	public static NodeList getAndNode(Parser parser,String tag,Map<String,String> atrAndMap){
		if(null==parser){
			return null;
		}
		try{
			int n=0;
			int mapsize=0;
			if(null!=tag)n++;
			if(null!=atrAndMap){
				mapsize=atrAndMap.size();
				n+=mapsize;			
			}
			if(n==0){
				return parser.extractAllNodesThatMatch(new AndFilter());
			}
			NodeFilter[] filters= new NodeFilter[n];
			int cur=0;
			if(null!=tag){
				filters[cur]=new TagNameFilter(tag);
				cur++;
			}
			if(mapsize!=0){
				for(Map.Entry<String, String> entry:atrAndMap.entrySet()){
					filters[cur]=new HasAttributeFilter(entry.getKey(),entry.getValue());
					cur++;
				}				
			}
			return parser.extractAllNodesThatMatch(new AndFilter(filters));
		} catch (ParserException e) {
			LogException.errLog(e);
		}
		return null;
				
	}
	/**
	 * The attribute test is used only when attr and value are both non-null; if the tag is also
	 * null, null is returned without parsing.
	 */
	public static NodeList getNodeByAttribute(Parser parser, String tag,String attr, String value){
		if(null==parser){
			return null;
		}
		try {
			NodeFilter filterTag=null;
			if(null!=tag)filterTag = new TagNameFilter(tag);
			HasAttributeFilter filter = null;
			if(null!=attr&&null!=value){
				filter = new HasAttributeFilter(attr, value);
			}
			NodeFilter andFilter=null;
			if(null==filterTag){
				if(null==filter) return null;
				andFilter=new AndFilter(new NodeFilter[]{filter});
			}else{
				if(null==filter) andFilter=new AndFilter(new NodeFilter[]{filterTag});
				else andFilter=new AndFilter(filterTag,filter);
			}
			return parser.extractAllNodesThatMatch(andFilter);
		} catch (ParserException e) {
			LogException.errLog(e);
		}
		return null;
	}
	/**
	 * Same filter rules as the Parser overload, but collectInto gathers the matches from the node
	 * and its children into a new list.
	 */
	public static NodeList getNodeByAttribute(Node node, String tag,String attr, String value){
		if(null==node){
			return null;
		}
		NodeFilter filterTag=null;
		if(null!=tag)filterTag = new TagNameFilter(tag);
		HasAttributeFilter filter = null;
		if(null!=attr&&null!=value){
			filter = new HasAttributeFilter(attr, value);
		}
		NodeFilter andFilter=null;
		if(null==filterTag){
			if(null==filter) return null;
			andFilter=new AndFilter(new NodeFilter[]{filter});
		}else{
			if(null==filter) andFilter=new AndFilter(new NodeFilter[]{filterTag});
			else andFilter=new AndFilter(filterTag,filter);
		}
		NodeList nodeList = new NodeList();
		node.collectInto(nodeList, andFilter);
		return nodeList;
	}
}
