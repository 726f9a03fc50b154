/*
 * Turns parsed Baidu result pages into lists of LinkDesc entries, each method matching a different
 * result layout by tag and class attribute. Each resets the parser, selects the matching nodes,
 * looks only at each node's first child, and keeps it when it is a link with non-empty text and an
 * absolute http or https target. A null parser gives null, and no matches give an empty list. The
 * news variant also pulls a source name, a date and a similar-news link out of each cell's HTML.
 */
package com.fenrivia.crawler.general.search.baidu;

import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

/**
 * All Baidu results parse functions
 */
public class BaiDuDesc {

	/**
	 * Parse result links from td cells with class "f"
	 * @param parser
	 * @return List<LinkDesc>
	 */
	public static List<LinkDesc> getBaiduDesc(Parser parser) {
		// Only a cell whose first child is a link tag gives an entry.
		if(null==parser) return null;
		String tag ="td";
		String attr = "class";
		String value ="f";
		// Rewinds the parser so the node search scans the whole page even if the parser was
		// already read by an earlier call.
		parser.reset();		
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr, value);		
		List<LinkDesc> list =new LinkedList<LinkDesc>();		
		Node nodeTemp = null;
		String descTemp =null;
		String linkTemp = null;
		int n=nList.size();

		for(int i=0;i<n;i++){
			nodeTemp = nList.elementAt(i).getFirstChild();				
			if(null!=nodeTemp){
				descTemp = nodeTemp.toPlainTextString();
				if(nodeTemp instanceof LinkTag && null !=descTemp && !"".equals(descTemp)){	
					linkTemp = ((LinkTag)nodeTemp).extractLink();
					if(linkTemp!=null && linkTemp.toLowerCase().startsWith("http")) {
						// Plain results carry no source, date or similar-news link, so those stay
						// null.
						list.add(new LinkDesc(descTemp, linkTemp, null,null,null));
					}
				}
			}			
		}		
		return list;		
	}
	
	
	public static List<LinkDesc> getBaiduDescs(Parser parser) {
		if(null==parser) return null;
		
		String tag ="h3";
		String attr = "class";
		String value ="t";
		
		parser.reset();		
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr, value);		
		List<LinkDesc> list =new LinkedList<LinkDesc>();		
		Node nodeTemp = null;
		String descTemp =null;
		String linkTemp = null;
		int n=nList.size();

		for(int i=0;i<n;i++){
			nodeTemp = nList.elementAt(i).getFirstChild();				
			if(null!=nodeTemp){
				descTemp = nodeTemp.toPlainTextString();
				// Only link tags, whatever the case of their name, reach the LinkTag cast.
				if(nodeTemp instanceof LinkTag)
				{
					if(null !=descTemp && !"".equals(descTemp)){	
						linkTemp = ((LinkTag)nodeTemp).extractLink();
						if(linkTemp!=null && linkTemp.toLowerCase().startsWith("http")) {
							list.add(new LinkDesc(descTemp, linkTemp, null,null,null));
						}
					}
				}
			}			
		}		
		return list;		
	}
	
	public static List<LinkDesc> getBaiduDescs1(Parser parser) {
		if(null==parser) return null;
		
		String tag ="td";
		String attr = "class";
		String value ="text";
	
		// A new formatter per call. parse reads only the leading date, so "2010-5-3 14:20" parses
		// to 3 May 2010 and the time is ignored.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		parser.reset();		
		NodeList nList = GetNodebyAttr.getNodeByAttribute(parser, tag, attr, value);	
		
		List<LinkDesc> list =new LinkedList<LinkDesc>();		
		Node nodeTemp = null;
		int n=nList.size();

		for(int i=0;i<n;i++){
			nodeTemp = nList.elementAt(i).getFirstChild();				
			if(null!=nodeTemp){
				String descTemp = nodeTemp.toPlainTextString();
				if(nodeTemp instanceof LinkTag){
					if(null !=descTemp && !"".equals(descTemp)){	
						String source = null;
						Date date = null;
						String sameLink = null;
						String linkTemp = ((LinkTag)nodeTemp).extractLink();
						if(linkTemp!=null && linkTemp.toLowerCase().startsWith("http")) {		
							
							// Group 1 starts at the date after the first whitespace inside nobr.
							// For "<nobr>Sina 2010-5-3 14:20</nobr>" it gives "2010-5-3 14:20".
							Pattern pattern = Pattern.compile("<nobr>.*?\\s(\\d{4}-\\d{1,}-\\d{1,}.*?)</nobr>",Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);
							Matcher matcher=pattern.matcher(nList.elementAt(i).toHtml());			
							if(matcher.find())
							{
								try {
									date = sdf.parse(matcher.group(1));
								} catch (ParseException e) {
									// A bad date leaves date null, and the entry is still added.
									e.printStackTrace();
								}
							}
							// Group 1 is the text before that date. The same example gives "Sina".
							pattern=Pattern.compile("<nobr>(.*?)\\s\\d{4}-\\d{1,}-\\d{1,}.*?</nobr>",Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);
							matcher=pattern.matcher(nList.elementAt(i).toHtml());
							if(matcher.find())
							{
								source = matcher.group(1);
							}
							// Captures the site-relative /ns href of the green similar-news count
							// link.
							pattern=Pattern.compile("<a href=\"(/ns.*?)\"><font color=\"#008000\">\\d{1,}条相同新闻",Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE);
							matcher=pattern.matcher(nList.elementAt(i).toHtml());
							if(matcher.find())
							{
								sameLink = "http://news.baidu.com" + matcher.group(1);
							}
							// Added even when source, date or sameLink were not found, so those
							// fields may be null.
							list.add(new LinkDesc(descTemp, linkTemp, source,date,sameLink));
						}
					}
				}
			}			
		}		
		return list;		
	}
}
