/*
 * Downloads single web pages into a folder tree that mirrors their URLs, and gathers links from
 * parsed pages using per-site rules. htmlSourceToFile filters by URL shape and a fixed site list,
 * maps the URL below filePath, checks that the target stays inside it, then fetches and writes the
 * page. The link extractors read every a tag with the ENCODING charset, resolve it against the
 * parent page, rewrite or skip links by hard-coded site prefixes, and keep links that pass host,
 * urlFilterStr or regex tests. getPageLinks and testgetPageLinks also drop links already in the
 * shared static VisitedUrl.visitedWeb and record new ones there.
 */
package com.fenrivia.crawler.webparser.fun;

import com.fenrivia.crawler.fun.AutoHome;
import com.fenrivia.crawler.fun.GetLink;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.urlvisite.VisitedUrl;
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

public class WebsiteExtract {

	/**
	 * Charset the Parser is switched to before links are extracted; it is per instance and changed
	 * by setEncoding.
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
		// destUrl must be non-null; an empty string returns at once, and a null or empty encode
		// becomes gbk.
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
			// Trailing empty strings are dropped by split, so the final segment is the file name
			// and the earlier ones, host first, become folders.
			String[] nameArray = destUrl.split("/");
			String name = "";
			if (nameArray == null) {
				return;
			} else {
				name = nameArray[nameArray.length - 1];
				Pattern pattern1 =Pattern.compile("[\\|:|<|>|\\*|\\|]");
				Matcher matcher1 = pattern1.matcher(name);
				// The pattern matches any one of | : < > *. Example: news/a.shtml passes on its
				// dot, while a URL that is only a host such as a.example.com ends in .com and is
				// skipped unless tag is 1 or the path contains formlife.
				if ((name.indexOf(".") >= 0 && !name.endsWith(".com") && !matcher1
						.find()) || tag == 1||destUrl.contains("formlife")) {
					PrintWriter pw = null;
					
						String baseDir = filePath;
						filePath += scheme + File.separator;
						for (int i = 0; i < nameArray.length - 1; i++) {
								filePath += nameArray[i] + File.separator;
						}
						// Tested before mkdirs, so a URL whose segments resolve outside baseDir
						// makes no folders and writes nothing.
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
							 // Saving the same URL again replaces the file. This site is always
							 // written as UTF-8.
							 pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath), "utf-8"));
						}else{
							
						 // The file is created or truncated here, before the fetch, so a later
						 // failure leaves it empty or partial.
						 pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath), encode));
						}
						//finance.ce.cn 直接读取网页源码
						if(pageUrl.contains("finance.ce.cn")){
						// Pages from this host are streamed line by line over HttpURLConnection,
						// decoded with encode and re-encoded with the writer's charset, and
						// println gives each line the platform line ending; every other page is
						// fetched whole by NextPage.getContent and written as one block.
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
						// Fetch and write errors are logged and swallowed, so callers cannot tell
						// a skipped save from a successful one.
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
					// Printed whenever the name check passed, even if the save threw above.
					System.out.println(" \tsave completely");
				}
			}

		}
	}
	/**
	 * Canonical paths resolve ., .. and links, and the target must start with baseDir plus a
	 * separator, so base /data accepts /data/http/x but rejects /data2/x and /data itself. A
	 * canonicalisation IOException counts as outside.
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

	/***
	 * 获得该页面分析出来的所有链接
	 * 
	 * @param myParser
	 *            htmlParser
	 * @param parentUrl
	 *            父URL
	 * @param host
	 *            网站域名
	 * @param urlFilterStr
	 *            过滤字符串
	 * @param depth
	 *            链接深度
	 * @param regex
	 *            链接过滤正则
	 * @return 链接列表
	 */
	public ArrayList<WebInfo> getPageLinks1(Parser myParser, String parentUrl,String host, String urlFilterStr, int depth, String regex) {
		// Unlike getPageLinks, this neither reads nor updates VisitedUrl.visitedWeb, so repeated
		// calls, or repeated anchors on one page, can return the same link more than once. An
		// invalid parentUrl or a ParserException gives an empty list.
		ArrayList<WebInfo> pageLinks = new ArrayList<WebInfo>();
		if (myParser == null) {
			return pageLinks;
		} else {
			try {
				URL parent = new URL(parentUrl);
				myParser.setEncoding(ENCODING);
				String filterStr = "a";
				NodeFilter filter = new TagNameFilter(filterStr);
				NodeList nodeList = myParser.extractAllNodesThatMatch(filter);
				String link;
				String text;
				int count = 0;
				for (int i = 0; i < nodeList.size(); i++) {
					LinkTag linkTag = (LinkTag) nodeList.elementAt(i);// linkTag.getLink()获取到的url有时并不完整，所以我们这里要对link进行进一步的处理。
					link = linkTag.getLink();
					text = linkTag.getLinkText();
					link=link.replace("&amp;", "&");
					// Relative hrefs are resolved against the parent page; null or empty results
					// are skipped.
					link = GetLink.getRealURL(parent, link);
					if (link == null) {
						continue;
					}
					if (link.equals("")) {
						continue;
					}
					//修正 blog.ifeng.com 文章链接中的双斜杠
					if(link.startsWith("http://blog.ifeng.com//article/")){
						link=link.replace("http://blog.ifeng.com//article/", "http://blog.ifeng.com/article/");
					}	
					
					// Both rewrites run before the skip rules and the host test, so those tests
					// see the corrected URL; here %3D becomes = only in this host's thread links.
					if (link.startsWith("http://bbs.ifeng.com/viewthread.php?")) {
						link = link.replace("%3D", "=");
					}
					
					if(link.contains("bbs.c114.net")&&link.endsWith("&page=1")) continue; // 跳过第一页

					if(link.startsWith("http://blog.qq.com/redirect.htm?http://")) continue;
					
					if(link.startsWith("http://qd.chinanews.com/news_show.asp?")) //不需要往外扩散下载
						continue;
					if(link.startsWith("http://qd.chinanews.com/qdwh_show.asp?")) //不需要往外扩散下载
						continue;
					if(link.startsWith("http://qd.chinanews.com/qszx_news.asp?")) //不需要往外扩散下载
						continue;

					if(link.startsWith("http://big5.gov.cn/")) //无效链接
						continue;
					if(link.startsWith("http://big5.xinhuanet.com")) //无效链接
						continue;
					// text must be non-null before text.length() is read below.
					if (text == null)
						continue;
					if (link == null)
						continue;
					// A resolved link of one character or less is skipped.
					if (link.length() <=1)
						continue;
					// host is a plain substring test, so a link that carries it only in its query
					// string also passes.
					if (link.indexOf(host) >= 0 || link.contains("xinhuanet.com/")) { //新华网的链接可能不含主站域名，单独放行
						if (!link.equals(parentUrl)) { // 去除自身
							// Empty link text is allowed only when urlFilterStr starts with one of
							// the two named prefixes.
							if(text.length() > 0 || urlFilterStr.startsWith("http://www.xinhuanet.com/finance") || urlFilterStr.startsWith("http://auto.eastday.com/")){    //链接文本为空时仅对特定站点放行
								// Without braces the two ifs nest: on that one list page, a link
								// outside the list path is dropped unless it matches regex.
								if(parentUrl.equals("http://blog.cnfol.com/list/1451.html") && !link.startsWith("http://blog.cnfol.com/list/1451"))  
		    						if(!new AutoHome().urlFilter(link, regex))
		    							continue;   //该列表页下只保留符合正则的链接
								// AutoHome.urlFilter is tried with urlFilterStr and then with
								// regex, and a match on either adds the link.
								if (AutoHome.urlFilter(link, urlFilterStr) || AutoHome.urlFilter(link,regex)){//链接符合过滤串或正则时加入
									count++;
									WebInfo wi = new WebInfo();
									wi.setUrl(link);
									wi.setTextDesc(text);
									wi.setDepth(depth);
									pageLinks.add(wi);
								}
							}
						} 
					}
				}

			} catch (ParserException e) {
				LogException.errLog("org.htmlparser.util.EncodingChangeException......");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return pageLinks;
	}

	/***
	 * 获得该页面分析出来的所有链接
	 * 
	 * @param myParser
	 *            htmlParser
	 * @param parentUrl
	 *            父URL
	 * @param host
	 *            网站域名
	 * @param urlFilterStr
	 *            过滤字符串
	 * @param regex
	 *            链接过滤正则
	 * @return 链接列表
	 */
	public ArrayList<WebInfo> getPageLinks(Parser myParser, String parentUrl,String host, String urlFilterStr, String regex) {
		//用于收储从解析的地址
		ArrayList<WebInfo> pageLinks = new ArrayList<WebInfo>();
		//解析类为空
		if (myParser == null) {
			// A null parser yields an empty list, as do an invalid parentUrl and a
			// ParserException, which are only logged.
			return pageLinks;
		} else {
			try {

				URL parent = new URL(parentUrl);
				// ENCODING is applied before extractAllNodesThatMatch so the whole page is decoded
				// with it.
				myParser.setEncoding(ENCODING);
				String filterStr = "a";
				NodeFilter filter = new TagNameFilter(filterStr);
				NodeList nodeList = myParser.extractAllNodesThatMatch(filter);
				String link;
				String text;
				int count = 0;
				for (int i = 0; i < nodeList.size(); i++) {
					LinkTag linkTag = (LinkTag) nodeList.elementAt(i);// linkTag.getLink()获取到的url有时并不完整，所以我们这里要对link进行进一步的处理。
					link = linkTag.getLink();
					text = linkTag.getLinkText();
					link=link.replace("&amp;", "&");
					link = GetLink.getRealURL(parent, link);
					if (link == null) {
						continue;
					}
					if (link.equals("")) {
						continue;
					}
					//修正 blog.ifeng.com 文章链接中的双斜杠
					if(link.startsWith("http://blog.ifeng.com//article/")){
						link=link.replace("http://blog.ifeng.com//article/", "http://blog.ifeng.com/article/");
					}	
					//bbs.ifeng.com 链接中的 %3D 还原为 =
					if (link.startsWith("http://bbs.ifeng.com/viewthread.php?")) {
						link = link.replace("%3D", "=");
					}
					
					if(link.contains("bbs.c114.net")&&link.endsWith("&page=1")) continue; // 跳过第一页

					if(link.startsWith("http://blog.qq.com/redirect.htm?http://")) continue;
					
					if(link.startsWith("http://qd.chinanews.com/news_show.asp?")) //不需要往外扩散下载
						continue;
					if(link.startsWith("http://qd.chinanews.com/qdwh_show.asp?")) //不需要往外扩散下载
						continue;
					if(link.startsWith("http://qd.chinanews.com/qszx_news.asp?")) //不需要往外扩散下载
						continue;

					if(link.startsWith("http://big5.gov.cn/")) //无效链接
						continue;
					if(link.startsWith("http://big5.xinhuanet.com")) //无效链接
						continue;
					if (text == null)
						continue;
					if (link == null)
						continue;
					if (link.length() <=1)
						continue;
					// host is a plain substring test, so a link that carries it only in its query
					// string also passes.
					if (link.indexOf(host) >= 0 || link.contains("xinhuanet.com/")) { //新华网的链接可能不含主站域名，单独放行
						if (!link.equals(parentUrl)) { // 去除自身
							if(text.length() > 0 || urlFilterStr.startsWith("http://www.xinhuanet.com/finance")  || urlFilterStr.startsWith("http://auto.eastday.com/")){    //链接文本为空时仅对特定站点放行
								if(parentUrl.equals("http://blog.cnfol.com/list/1451.html") && !link.startsWith("http://blog.cnfol.com/list/1451"))  
		    						if(!new AutoHome().urlFilter(link, regex))
		    							continue;   //该列表页下只保留符合正则的链接
								// A link containing urlFilterStr is kept at once; any other must
								// match regex or one of the listed page patterns, or it is
								// skipped. With urlFilterStr /news/, .../news/1.html passes at
								// once, while .../x/index.html passes only through the index.html
								// rule.
								if (!link.contains(urlFilterStr)) // 不含过滤串的链接，仅在符合正则或属于以下页面时保留
									if  ( !new AutoHome().urlFilter(link, regex) && !link.contains("http://www.zhiyaonet.com/new_list.asp") && !link.contains("http://www.zhiyaonet.com/ypnew_list.asp")&& !link.contains("tianya.cn")
										 && !link.contains("xinhuanet.com/") && !link.endsWith("/index.shtml") && !link.endsWith("/index.html") && !link.startsWith("http://www.c114.net/job/c114job/news_list.asp") && !link.startsWith("http://tieba.baidu.com/f?kw"))
										continue;
								count++;
								// VisitedUrl.visitedWeb is static and shared by all callers: the
								// first sight of a link records and returns it, and later sights
								// from any page or instance drop it.
								if(!VisitedUrl.visitedWeb.contains(link)){//是否访问过
									VisitedUrl.visitedWeb.add(link);
									// depth is not set on these records, unlike in getPageLinks1.
									WebInfo wi = new WebInfo();
									wi.setUrl(link);
									wi.setTextDesc(text);
									pageLinks.add(wi);
								}
							}
						}
					}
				}
			} catch (ParserException e) {
				LogException.errLog("org.htmlparser.util.EncodingChangeException......");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return pageLinks;
	}
	
	/***
	 * 获得该页面分析出来的所有链接(测试用)
	 * 
	 * @param myParser
	 *            htmlParser
	 * @param parentUrl
	 *            父URL
	 * @param host
	 *            网站域名
	 * @param urlFilterStr
	 *            过滤字符串
	 * @param regex
	 *            链接过滤正则
	 * @return 链接列表
	 */
	public ArrayList<WebInfo> testgetPageLinks(Parser myParser, String parentUrl,String host, String urlFilterStr, String regex) {
		//用于收储从解析的地址
		ArrayList<WebInfo> pageLinks = new ArrayList<WebInfo>();
		//解析类为空
		if (myParser == null) {
			// Follows the same steps as getPageLinks, but resolves hrefs with GetLink.getLink, and
			// only regex, not urlFilterStr, decides which links are kept.
			return pageLinks;
		} else {
			try {
				myParser.setEncoding(ENCODING);
				String filterStr = "a";
				NodeFilter filter = new TagNameFilter(filterStr);
				NodeList nodeList = myParser.extractAllNodesThatMatch(filter);
				String link;
				String text;
				int count = 0;
				for (int i = 0; i < nodeList.size(); i++) {
					LinkTag linkTag = (LinkTag) nodeList.elementAt(i);// linkTag.getLink()获取到的url有时并不完整，所以我们这里要对link进行进一步的处理。
					link = linkTag.getLink();
					text = linkTag.getLinkText();
					link=link.replace("&amp;", "&");
					link=GetLink.getLink(link,parentUrl);
					//修正 blog.ifeng.com 文章链接中的双斜杠
					if(link.startsWith("http://blog.ifeng.com//article/")){
						link=link.replace("http://blog.ifeng.com//article/", "http://blog.ifeng.com/article/");
					}	
					//bbs.ifeng.com 链接中的 %3D 还原为 =
					if (link.startsWith("http://bbs.ifeng.com/viewthread.php?")) {
						link = link.replace("%3D", "=");
					}
					if(link.contains("bbs.c114.net")&&link.endsWith("&page=1")) continue; // 跳过第一页
					if(link.startsWith("http://blog.qq.com/redirect.htm?http://")) continue;
					
					if(link.startsWith("http://qd.chinanews.com/news_show.asp?")) //不需要往外扩散下载
						continue;
					if(link.startsWith("http://qd.chinanews.com/qdwh_show.asp?")) //不需要往外扩散下载
						continue;
					if(link.startsWith("http://qd.chinanews.com/qszx_news.asp?")) //不需要往外扩散下载
						continue;

					if(link.startsWith("http://big5.gov.cn/")) //无效链接
						continue;
					if(link.startsWith("http://big5.xinhuanet.com")) //无效链接
						continue;
					if (text == null)
						continue;
					if (link == null)
						continue;
					if (link.length() <=1)
						continue;
					if (link.indexOf(host) >= 0 || link.contains("xinhuanet.com/")) { //新华网的链接可能不含主站域名，单独放行
						if (!link.equals(parentUrl)) { // 去除自身
							// Same empty-text rule as the other extractors, written as an early
							// skip: with empty text the link goes on only if urlFilterStr starts
							// with one of the two prefixes.
							if(text.length() == 0 && !urlFilterStr.startsWith("http://www.xinhuanet.com/finance") && !urlFilterStr.startsWith("http://auto.eastday.com/")) //链接文本为空时仅对特定站点放行
								continue;
							if(parentUrl.equals("http://blog.cnfol.com/list/1451.html") && !link.startsWith("http://blog.cnfol.com/list/1451"))  
	    						if(!new AutoHome().urlFilter(link, regex))
	    							continue;   //该列表页下只保留符合正则的链接
							// Only regex decides here; urlFilterStr is used just for the
							// empty-text rule above.
							if (new AutoHome().urlFilter(link, regex)){
								count++;
								// Shares VisitedUrl.visitedWeb with getPageLinks, so a test run
								// marks links as seen for later calls in the same process.
								if(!VisitedUrl.visitedWeb.contains(link)){//是否访问过
									VisitedUrl.visitedWeb.add(link);
									WebInfo wi = new WebInfo();
									wi.setUrl(link);
									wi.setTextDesc(text);
									pageLinks.add(wi);
								}
							} 
						}
					}
				}
			} catch (ParserException e) {
				// Only ParserException is caught; no URL object is built here, so there is no
				// MalformedURLException to handle.
				LogException.errLog("org.htmlparser.util.EncodingChangeException......");
			}
		}
		return pageLinks;
	}
	
}
