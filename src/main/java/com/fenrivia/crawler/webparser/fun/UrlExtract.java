/*
 * Saves single web pages to disk in a folder tree built from their URLs, and collects the anchor
 * links of a parsed page as WebInfo records. htmlSourceToFile decides from the URL shape and a
 * fixed site list whether to keep a page, maps the URL to a path below filePath, checks that the
 * path stays inside filePath, then fetches and writes the page. getPageLinks resolves each a tag
 * against the parent URL and keeps same-domain links that pass AutoHome.urlFilter, decoding the
 * page with the ENCODING field.
 */
package com.fenrivia.crawler.webparser.fun;

import com.fenrivia.crawler.fun.AutoHome;
import com.fenrivia.crawler.fun.Domain;
import com.fenrivia.crawler.fun.GetLink;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.webparser.download.NextPage;
import com.fenrivia.crawler.webparser.entity.WebInfo;

import java.io.BufferedReader;
import java.io.File;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

/**
 * 用来下载网页及解析网页提取链接
 */

public class UrlExtract {

	/**
	 * Charset set on the Parser in getPageLinks; setEncoding changes it for later calls on this
	 * instance.
	 */
	private String ENCODING = "UTF-8";

	
	public void setEncoding(String encoding) {
		this.ENCODING = encoding;
	}

	
	public String getEncoding(String encoding) {
		return this.ENCODING;
	}
	/**
	 * @param destUrl
	 *            要下载的网页地址
	 * @param filePath
	 *            本地路径
	 * @param encode
	 *            编码
	 * @param siteName
	 *            网站名称
	 */
		
	public void htmlSourceToFile(String destUrl, String filePath,String encode, String siteName) {
		// destUrl must be non-null; an empty one saves nothing.
		if(destUrl.equals("")){
			return;
		}
		if (encode == null || encode.equals("")) {
			encode = "gbk";
		}
		String pageUrl=destUrl;
		// The ? and % characters are swapped for words so the URL can serve as a file path; pageUrl
		// keeps the original for fetching.
		destUrl=destUrl.replace("?","WENHAO");
		destUrl=destUrl.replace("%", "BAIFEN");
		Pattern pattern = null;
		Matcher matcher = null;
		int tag=0;
		//保存带page的
		if(destUrl.endsWith("/")){
			destUrl = destUrl.substring(0, destUrl.length() - 1);
			pattern = Pattern.compile("/\\d+$");
			matcher = pattern.matcher(destUrl);
			if (matcher.find()) {
				tag=1;
			}else{
				return;
			}		
		//以下站点的页面不论后缀均保存
		}else if(destUrl.startsWith("http://www.ccidcom.com/blog/")||destUrl.startsWith("http://bbs.c114.net/")||destUrl.startsWith("http://www.zhiyaonet.com/")||destUrl.startsWith("http://bbs.eastmoney.com/")||
				destUrl.startsWith("http://blog.tianya.cn/")||destUrl.startsWith("http://bbs.ifeng.com/viewthread.php")||destUrl.contains("bbs.hexun.com/")||destUrl.contains("blog.163.com/blog/static")
					||destUrl.startsWith("http://club.news.sohu.com/")||destUrl.contains(".sina.com.cn/viewthread.php")||destUrl.startsWith("http://bbs.ce.cn/bbs/viewthread.php")
					||destUrl.startsWith("http://blog.ce.cn/index.php/")||destUrl.startsWith("http://bbs1.people.com.cn/postDetail.do")||destUrl.startsWith("http://blog.people.com.cn/blog")||
					destUrl.startsWith("http://www.jkb.com.cn/document.jsp")||destUrl.startsWith("http://www.c114.net/job/c114job/news.asp")||destUrl.startsWith("http://tieba.baidu.com/")){
			tag=1;
		}
		String scheme = null;
		int start = destUrl.indexOf("://");
		if (start > 0) {
			destUrl = destUrl.substring(start + 3);
			// start was found in the rewritten string but is applied to pageUrl; the two agree only
			// while no ? or % comes before "://".
			scheme = pageUrl.substring(0, start);
			// split drops trailing empty strings, so the last element is the final segment and
			// becomes the file name, while the earlier ones, host first, become folders.
			String[] nameArray = destUrl.split("/");
			String name = "";
			if (nameArray == null) {
				return;
			} else {
				name = nameArray[nameArray.length - 1];
				Pattern pattern1 =Pattern.compile("[\\|:|<|>|\\*|\\|]");
				Matcher matcher1 = pattern1.matcher(name);
				// Saved if the name has a dot, does not end in .com and holds none of | : < > *,
				// or if tag is 1, or if the path contains formlife; a bare host such as
				// a.example.com ends in .com and is skipped.
				if ((name.indexOf(".") >= 0 && !name.endsWith(".com") && !matcher1
						.find()) || tag == 1||destUrl.contains("formlife")) {
					PrintWriter pw = null;
					
						String baseDir = filePath;
						filePath += scheme + File.separator;
						for (int i = 0; i < nameArray.length - 1; i++) {
								filePath += nameArray[i] + File.separator;
						}
						// Checked before mkdirs, so a path that resolves outside baseDir, for
						// example through .. segments, is dropped before any folder is made.
						if (!isInsideDir(baseDir, filePath + name + "("+siteName+")")) {
							return;
						}
						File file = new File(filePath + File.separator);
						if (!file.exists()) {
							file.mkdirs();
						}
						filePath += name + "("+siteName+")";
				
					try {
						System.err.println("保存网页："+pageUrl);
						if(pageUrl.startsWith("http://www.jkb.com.cn/document.jsp")){
							 // Saving the same URL again replaces the file. Pages from this site
							 // are always written as UTF-8 whatever encode is.
							 pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath), "utf-8"));
						}else{
							
						 // Opening the stream creates or truncates the file before the fetch, so a
						 // failed download leaves an empty or partial file.
						 pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath), encode));
						}
						//finance.ce.cn 直接读取网页源码
						if(pageUrl.contains("finance.ce.cn")){
						// For this host the body is copied line by line over HttpURLConnection and
						// decoded with encode; other pages come whole from NextPage.getContent.
						URL url=new URL(pageUrl);
						String curLine = "";
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.connect();
						InputStream is = connection.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(is,encode));
						while ((curLine = reader.readLine()) != null) {
							pw.println(curLine);
							
						}
						reader.close();
						is.close();
						}else{
							NextPage np=new NextPage();
							StringBuffer strHtml = np.getContent(pageUrl, pageUrl, encode, 0);
							pw.println(strHtml);
						}
						pw.close();
						
						 // A two-second pause follows each successful save.
						 Thread.sleep(2000);
					} catch (MalformedURLException e) {
						// Errors are only logged; the caller gets no sign that nothing was saved.
						LogException.errLog(e);
					} catch (IOException e) {
						LogException.errLog(e);
					} catch (InterruptedException e) {
						// keep the interrupt, so the thread can be stopped
						Thread.currentThread().interrupt();
					} catch (Exception e) {
						LogException.errLog(e);
					}finally{
						if (pw != null) {
							pw.close();
						}
					}
					// Printed for every page that passed the name check, even when the save above
					// threw.
					System.out.println(" \tsave completely");
				}
			}

		}
	}
	/**
	 * True only if path, after resolving ., .. and links, lies strictly below baseDir: base /data
	 * accepts /data/http/x but rejects /data2/x and /data itself, since the separator is appended
	 * first. An IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public static void main(String[] argv)throws MalformedURLException{
		String link="/f?kw=%B5%E7%D0%C5&pn=100";
		String parent="http://tieba.baidu.com/f?kw=%B5%E7%D0%C5&pn=0";
		String url=GetLink.getRealURL(new URL(parent),link);
		System.out.println(url);
	}

	/**
	 * Returns an empty list for a null parser, an invalid parentUrl or a ParserException during
	 * extraction; these exceptions are only logged.
	 */
	public ArrayList<WebInfo> getPageLinks(Parser myParser, String parentUrl,String host, int depth,String listRegex) {
		ArrayList<WebInfo> pageLinks = new ArrayList<WebInfo>();
		if (myParser == null) {
			return pageLinks;
		} else {
			try {
				String domain = new Domain().getDomain(parentUrl);
				URL parent = new URL(parentUrl);
				myParser.setEncoding(ENCODING);
				String filterStr = "a";
				NodeFilter filter = new TagNameFilter(filterStr);
				NodeList nodeList = myParser.extractAllNodesThatMatch(filter);
				String link;
				String text;
				for (int i = 0; i < nodeList.size(); i++) {
					LinkTag linkTag = (LinkTag) nodeList.elementAt(i);// linkTag.getLink()获取到的url有时并不完整，所以我们这里要对link进行进一步的处理。
					link = linkTag.getLink();
					text = linkTag.getLinkText();
					// Entities are unescaped before resolving, otherwise query strings would keep
					// "&amp;".
					link=link.replace("&amp;", "&");
					// Relative links are resolved against the parent page; null or empty results
					// are dropped.
					link = GetLink.getRealURL(parent, link);
					if (link == null) {
						continue;
					}
					if (link.equals("")) {
						continue;
					}
					// Kept if it differs from the page itself, contains the parent's domain as a
					// substring and passes AutoHome.urlFilter with listRegex; all kept links get
					// the caller's depth.
					if (!link.equals(parentUrl)
							&& link.contains(domain)
							&& AutoHome.urlFilter(link, listRegex)) {
						WebInfo wi = new WebInfo();
						wi.setUrl(link);
						wi.setTextDesc(text);
						wi.setDepth(depth);
						pageLinks.add(wi);
					}
				}

			} catch (ParserException e) {
				LogException
						.errLog("org.htmlparser.util.EncodingChangeException......");
			} catch (MalformedURLException e) {
				LogException.errLog(e);
			}
		}
		return pageLinks;
	}

	
}
