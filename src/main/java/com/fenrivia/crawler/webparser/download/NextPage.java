/*
 * Fetches an article page and follows its pagination links, joining the pages into one buffer.
 * getContent is the entry point. It records the URL in visitedDetail and hands qianlong.com URLs
 * to qianlong and online.sh.cn or ifeng.com URLs to twoEncode. Any other URL is fetched through
 * getcon, after which hasNextPage looks for a "next" link and getContent recurses on it. Relative
 * links are resolved by getRealURL against the first page's URL; getLink is a separate
 * string-based resolver. test writes one URL's joined content to a local file.
 */
package com.fenrivia.crawler.webparser.download;

import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.indexspider.fun.GetHtml;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class NextPage {
	
	public void test(String urlStr){
		String filePath = "D:/text1.html";
		PrintWriter pw = null;
		try { 
			System.err.println("保存网页："+urlStr);
			String firstUrl = urlStr;
			// The stream is opened in append mode (true), so each run adds GBK-encoded text to the
			// end of the file rather than replacing it.
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath, true), "gbk"));
			String encode = "gbk";
			int page = 0;
			// Starting with page 0 and firstUrl equal to urlStr makes this the first page of the
			// chain.
			StringBuffer content = getContent(urlStr, firstUrl, encode, page);
			
			pw.println(content);
			pw.close();
			Thread.sleep(2000);
		} catch (IOException ex) {
			ex.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null)
				pw.close();
		}
	}
	
	/**
	 * 获取下一页的具体内容
	 * @param urlStr
	 * @param firstUrl
	 * @param encode
	 * @param page
	 * @throws Exception 
	 */
	public StringBuffer getContent(String urlStr, String firstUrl, String encode,int page) throws Exception{
		// page counts the pages fetched so far in this chain and is incremented after each fetch.
		// Trace: calls with page 0..4 each fetch once, and the fifth fetch raises page to 5 and
		// stops, so at most 5 pages are joined. For tianya.com the third fetch raises page to 3 >
		// 2, giving at most 3 pages.
		StringBuffer content = new StringBuffer();
		StringBuffer tempBuffer = null;
		if(!VisitedUrl.visitedDetail.contains(urlStr)){
			VisitedUrl.visitedDetail.add(urlStr);
		}
		// The site-specific handlers return directly and gather their pages themselves, so
		// hasNextPage and the page limit below do not apply to them.
		if(urlStr.contains("qianlong.com")){
			return qianlong(firstUrl, urlStr, encode);
		}else if(urlStr.contains("online.sh.cn") || urlStr.contains("ifeng.com")){
			return twoEncode(firstUrl, urlStr, encode);
		}
		tempBuffer = getcon(urlStr,encode);
		if(tempBuffer != null){
			content.append(tempBuffer);
		}
		page++;
		if(urlStr.contains("tianya.com") && page>2){
			return content;
		}
		if(page>=5){
			return content;
		}
		// The next link is resolved against firstUrl, not against the current page. The result is
		// "" when no next link is found and null when getRealURL rejects it; both end the chain
		// here.
		String nextUrl = hasNextPage(urlStr, firstUrl,encode);//判断是否存在下一页链接
		
		if(nextUrl != null && !"".equals(nextUrl)){
			tempBuffer = getContent(nextUrl, firstUrl, encode, page);//具体内容
			if(tempBuffer != null && !tempBuffer.equals("")){
				// A separator line is placed before each following page's content.
				content.append("-----------------next page---------------\r\n");
				content.append(tempBuffer);
			}
		}
		return content;
	}
	
	/**
	 * 判断是否存在下一页
	 * 返回link
	 * @param upUrl
	 * @param firstUrl 第一页链接
	 * @return
	 */
	public String hasNextPage(String upUrl,String firstUrl,String encode){
		// Scans every A tag in document order and returns the first one whose trimmed text, with
		// "&gt;" removed, equals one of the fixed next-page labels. Returns "" when none matches
		// or when parsing or URL building fails.
		String link = "";
		
		try {
			Parser parser = new Parser(upUrl);
			parser.setEncoding(encode);
			
			NodeFilter nodeFilter = new TagNameFilter("A");
			NodeList nodeList = parser.extractAllNodesThatMatch(nodeFilter);
			String title = "";
			for(int i=0;i<nodeList.size();i++){
				LinkTag linkTag =  (LinkTag)nodeList.elementAt(i);
				title = linkTag.getLinkText();
				title = title.trim();
				// The &gt; strip is kept only if text remains, so a title made only of &gt; is
				// left unchanged.
				if(!(title.replace("&gt;", "")).trim().equals("")){
					title = title.replace("&gt;", "");
				}
				if(title.equals("下一页") || title.equals("下一页>") || title.equals("[下一页]") || title.equals("后一页") || title.equals("下页") || title.equals(">") || title.equals("next") || title.equals("&rsaquo;&rsaquo;")){
					// The href is resolved against the first page's URL and marked visited before
					// it is returned; a rejected href returns null and stops the scan.
					link = getRealURL(new URL(firstUrl),linkTag.getLink());
					if(link != null && !VisitedUrl.visitedDetail.contains(link)){
						VisitedUrl.visitedDetail.add(link);
					}
					return link;
				}
			}
			
		} catch (ParserException e1) {
			LogException.errLog(e1);
		} catch (MalformedURLException e) {
			LogException.errLog(e);
		}
		return link;
	}
	
	/**
	 * 合成正确的路径
	 * @param link
	 * @param parentUrl
	 * @return
	 */
	public static String getLink(String link,String parentUrl){
		//link处理
		if (link.indexOf("./") == 0) {
			if (parentUrl.charAt(parentUrl.length() - 1) == '/') {
				link = parentUrl + link.substring(2);
			} else {
				// a parent ending in a file name: the link goes into that file's folder
				int li = parentUrl.lastIndexOf("/");
				link = (li > parentUrl.indexOf("://") + 2 ? parentUrl.substring(0, li) : parentUrl) + link.substring(1);
			}
		} else if (link.indexOf("../") == 0) {
			int li = parentUrl.lastIndexOf("/");
			String tmpStr = parentUrl.substring(0, li);

			li = tmpStr.lastIndexOf("/");
			tmpStr = tmpStr.substring(0, li + 1);
			if (li > 0) {
				link = tmpStr + link.substring(3);
			} else {
				link = null;
			}
		} else if (link.indexOf("http:") == 0 || link.indexOf("https:") == 0) {
			// 绝对路径保持不变
		} else if (link.indexOf("/") < link.indexOf(".")) {
			// "/"开头从根目录开始算，否则从父页面所在目录
			int li = link.startsWith("/") ? (parentUrl + "/").indexOf("/", parentUrl.indexOf("://") + 3) : parentUrl.lastIndexOf("/") + 1;
			String tmpStr = parentUrl.substring(0, li);
			link = tmpStr + link;
		}
		return link;
	}
	public static void main(String[] args) throws MalformedURLException {
		String link ="?Page=2&title=%B5%E7%D0%C5&code=BL";
		String parent="http://www.c114.net/job/c114job/news_list.asp?code=BL&title=%B5%E7%D0%C5";
		// Shows the query-only case: the "?" after the last "/" of the parent is replaced, giving
		// ".../news_list.asp?Page=2&title=%B5%E7%D0%C5&code=BL".
		String url = getRealURL(new URL(parent),link);
		System.out.println(url);

	}
	/**
	 * Checks are made in this order. An empty or null href gives null. An absolute http(s) href is
	 * returned unchanged once it parses as a URL. Other schemes and mailto, "#", javascript and
	 * vbscript links give null. A query-only href replaces the base's query or is appended to it.
	 * Anything else is resolved by java.net.URL's relative rules.
	 */
	public static String getRealURL(URL fromURL, String newURL) {
  
        if (newURL == null || newURL.equals(""))
            return null;
  
        if (newURL.startsWith("http://") || newURL.startsWith("https://")) {
            try {
                URL u = new URL(newURL);
                return newURL;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
        }
        
        if (newURL.indexOf("://") != -1
                || newURL.startsWith("mailto:")
                || newURL.startsWith("#")
                || newURL.startsWith("javascript:")
                || newURL.startsWith("vbscript:"))
            return null;

		try {
			if (fromURL == null) {
				return null;
			}
			String furl = fromURL.toString();
			if (newURL.startsWith("?")) {
				int iask = furl.lastIndexOf("/");
				// The query is replaced only when the last "?" comes after the last "/", i.e. it
				// belongs to the file name rather than to a folder.
				if (iask < furl.lastIndexOf("?")) {
					return furl.substring(0, furl.lastIndexOf("?")) + newURL;
				} else {
					return furl + newURL;
				}
			}
			URL u = new URL(fromURL, newURL);
			return u.toString().trim();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * http://bbs.qianlong.com/list-27-1.html
	 * http://bbs.qianlong.com/27_1.htm
	 * @param firstUrl
	 * @param upUrl
	 * @param encode
	 * @return
	 * @throws Exception
	 */
	public static StringBuffer qianlong(String firstUrl, String upUrl, String encode) throws Exception{
		StringBuffer content = new StringBuffer();
		
		String link = "";
		// The stem is the text between the last "/" and the last "." of firstUrl, e.g. "list-27-1"
		// for ".../list-27-1.html". It is placed into the pattern below as is.
		String str = firstUrl.substring(firstUrl.lastIndexOf("/")+1,firstUrl.lastIndexOf("."));
		
		List<String> linkList = new ArrayList<String>();
		// The current page is listed first, and the contains check below drops duplicate hrefs.
		linkList.add(upUrl);

		Pattern pattern = null;
		Matcher matcher = null;
		
		Parser parser = new Parser(upUrl);
		parser.setEncoding(encode);
		
		NodeFilter nodeFilter = new TagNameFilter("A");
		NodeList nodeList = parser.extractAllNodesThatMatch(nodeFilter);
		String title = "";
		for(int i=0;i<nodeList.size();i++){
			LinkTag linkTag =  (LinkTag)nodeList.elementAt(i);
			title = linkTag.getLinkText();
			title = title.trim();
			if(!(title.replace("&gt;", "")).trim().equals("")){
				title = title.replace("&gt;", "");
			}
			pattern = Pattern.compile("^\\[\\d{1,}\\]$");
			matcher = pattern.matcher(title);
			// Only links whose text is a bracketed number like "[2]" and whose href contains stem
			// + "_digits.htm" are collected; the href is used as given, without getRealURL.
			if(matcher.find()){
				link = linkTag.getLink();
				pattern = Pattern.compile(str+"_(\\d{1,})\\.htm");
				matcher = pattern.matcher(link);
				if(matcher.find() && !linkList.contains(link)){
					linkList.add(link);
					if(!VisitedUrl.visitedDetail.contains(link)){
						VisitedUrl.visitedDetail.add(link);
					}
				}
			}
		}
		
		StringBuffer tempBuffer = null;
		// Pages are fetched in list order; a fetch returning null is skipped.
		for(int i=0;i<linkList.size();i++){
			tempBuffer = getcon(linkList.get(i),encode);
			if(tempBuffer != null && !tempBuffer.equals("")){
				content.append(tempBuffer);
			}
		}
		return content;
	}
	
	/**
	 * http://news.ifeng.com/gundong/detail_2014_03/20/34911344_0.shtml
	 * http://news.ifeng.com/gundong/detail_2014_03/20/34911344_1.shtml
	 * 
	 * http://news.online.sh.cn/news/gb/content/2014-03/19/content_6684795.htm
	 * http://news.online.sh.cn/news/gb/content/2014-03/19/content_6684795_1.htm
	 * @param firstUrl
	 * @param urlStr
	 * @param encode
	 * @return
	 * @throws Exception
	 */
	public static StringBuffer twoEncode(String firstUrl, String urlStr, String encode) throws Exception{
		StringBuffer content = new StringBuffer();
		StringBuffer first = getcon(urlStr, encode);
		// a failed fetch gives nothing to save
		if(first == null)
			return content;
		String firstPage = first.toString();
		// The lazy match rewrites each charset value up to the next quote, e.g. charset=utf-8"
		// becomes charset=gbk" when encode is "gbk". The re-parse below then sees a declaration
		// that matches the decoding already applied.
		firstPage = firstPage.replaceAll("charset=.*?\"", "charset="+encode+"\"");
		content.append(firstPage);
		Parser parser = Parser.createParser(firstPage, encode);
		String str = "";
        if(firstUrl.contains("ifeng.com")){
        	// For ifeng URLs with "_", the stem is everything before the last "_". For example,
        	// ".../34911344_0.shtml" gives ".../34911344", so only hrefs containing that full
        	// prefix plus "_digits." match.
        	if(firstUrl.lastIndexOf("_")<0){
        		str = firstUrl.substring(firstUrl.lastIndexOf("/")+1,firstUrl.lastIndexOf("."));
        	}else{
        		str = firstUrl.substring(0,firstUrl.lastIndexOf("_"));
        	}
        }else{
        	// Otherwise the stem is the file name without extension, e.g. "content_6684795" for
        	// ".../content_6684795.htm", which matches the link "content_6684795_1.htm".
        	str = firstUrl.substring(firstUrl.lastIndexOf("/")+1,firstUrl.lastIndexOf("."));
        }
		
		Pattern pattern = null;
		Matcher matcher = null;
		int tag = 0;
		String cont = "";
		
		
		NodeFilter nodeFilter = new TagNameFilter("A");
		NodeList nodeList = parser.extractAllNodesThatMatch(nodeFilter);
		String title = "";
		for(int i=0;i<nodeList.size();i++){
			LinkTag linkTag =  (LinkTag)nodeList.elementAt(i);
			title = linkTag.getLinkText();
			title = title.trim();
			if(!(title.replace("&gt;", "")).trim().equals("")){
				title = title.replace("&gt;", "");
			}
			pattern = Pattern.compile("^\\d{1,}$");
			matcher = pattern.matcher(title);
			// Only links whose text is digits alone are treated as page numbers.
			if(matcher.find()){
				String link = linkTag.getLink();
				pattern = Pattern.compile(str+"_(\\d{1,})\\.");
				matcher = pattern.matcher(link);
				if(matcher.find()){
					// The href is resolved against firstUrl before it is fetched and recorded in
					// visitedDetail.
					link = getRealURL(new URL(firstUrl),linkTag.getLink());
					StringBuffer page = link == null ? null : getcon(link,encode);
					// a page that cannot be resolved or fetched is left out
					if(page == null)
						continue;
					tag = 1;
					String con = page.toString();
					cont = con;
					con = con.replaceAll("charset=.*?\"", "charset="+encode+"\"");
					//正文
					content.append(con);
					if(!VisitedUrl.visitedDetail.contains(link)){
						VisitedUrl.visitedDetail.add(link);
					}
				}
			}
		}
		
		if(tag == 1 && cont.equals("")){
			content.reverse();
		}
		return content;
	}
	
	/**
	 * sohu.com and qq.com pages are read through htmlparser with a fixed gbk encoding, so the
	 * encode argument is not used for them. Other URLs are read line by line over GetHtml's
	 * connection using encode. Any exception is logged and yields null; the finally block
	 * disconnects and closes the reader and stream on every path.
	 */
	public static StringBuffer getcon(String urlStr,String encode){
		StringBuffer content = new StringBuffer();
		BufferedReader reader = null;
		InputStream is = null;
        HttpURLConnection connection = null;
		try {
			if(urlStr.contains("sohu.com") || urlStr.contains("qq.com")){
				Parser parser = new Parser(urlStr);
				parser.setEncoding("gbk");
				NodeList parse = parser.parse(null);
				content.append(parse.toHtml());
				return content;
			}
			String curLine = "";
			URL url = new URL(urlStr);
			connection = GetHtml.getConnection(url);
			is = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is, encode));
			while ((curLine = reader.readLine()) != null) {
				// readLine strips line terminators, so the page's lines are joined with no breaks
				// between them.
				content.append(curLine);
			}
			return content;
		}catch (Exception e) {
			LogException.errLog(e);
			return null;
		}finally{
			if(connection != null){
				connection.disconnect();
			}
			try {
				if(reader != null){
					reader.close();
				}
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				LogException.errLog(e);
			}
			
		}
	}
	
}
