/*
 * Turns a search text into a Google News query on google.com.hk, fetches the result page and pulls
 * the result link targets out of it. getGoogleResult chains searchUrl, then getGoogleConnect, then
 * getGoogleURLList, which reads the body through getGoogleContent and runs getURL on each matching
 * anchor. The connect step disables automatic redirects and retries up to five times, carrying
 * cookies from 302 replies. A null result means the text was rejected, no content was read, or no
 * anchors matched.
 */
package com.fenrivia.crawler.general.search.google;

import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.ie.GetNodebyAttr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.util.NodeList;

public class Google {
	
	private static final String GOOGLE_NEWS_URL_BASE = "http://www.google.com.hk/search?q=";
	/**
	 * The encoded query goes between the base and this suffix; tbm=nws selects news results and
	 * num=100 asks for up to 100 per page.
	 */
	private static final String GOOGLE_NEWS_URL_REST = "&hl=zh-CN&tbm=nws&num=100&aq=f&aqi=&aql=&oq=";
	
	/**
	 * 通过关键字获取Google新闻搜索返回的URL
	 * @param searchText 搜索文本
	 * @return
	 */
	public List<String> getGoogleResult(String searchText)
	{
		String url = searchUrl(searchText);
		
		if (url != null && !url.equals(""))
		{
			System.out.println(new Date() + "  " + url);
			HttpURLConnection connection = getGoogleConnect(url);
			// The connection may be null or may have ended on a non-200 status; getGoogleContent
			// handles null and logs read failures.
			return getGoogleURLList(connection);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * 获取Google新闻搜索的URL列表
	 * @param connection 链接
	 * @return
	 */
	public List<String> getGoogleURLList(HttpURLConnection connection)
	{
		String content = getGoogleContent(connection);
		if (content == null || content.equals(""))
		{
			return null;
		}
		else
		{
			// The list is created lazily, so the method returns null rather than an empty list
			// when no anchor matches.
			List<String> urlList = null;
			String link = "";
			Parser parser = Parser.createParser(content, "utf-8");
			// Asks GetNodebyAttr for the a elements whose class attribute is l.
			NodeList nodeList = GetNodebyAttr.getNodeByAttribute(parser,"a", "class", "l");
			for (int i = 0; i < nodeList.size(); i++ )
			{
				if (urlList == null)
				{
					urlList = new ArrayList<String>();
				}
				Node node = nodeList.elementAt(i);
				link = getURL(node.toHtml());
				// Empty links are dropped and duplicates are removed while keeping first-seen
				// order.
				if (!link.equals("") && !urlList.contains(link))
				{
					urlList.add(link);
				}
			}
			return urlList;
		}
	}
	
	/**
	 * 获取Google新闻搜索返回的网页源码
	 * @param connection 链接
	 * @return
	 */
	public String getGoogleContent(HttpURLConnection connection)
	{
		if(connection == null)
		{
			return null;
		}
		String line = "";
		String content = "";
		BufferedReader in = null;
			// The body is decoded as GBK and lines are joined with no separator, so line breaks
			// are lost.
			try {
				in = new BufferedReader(
						new InputStreamReader(connection.getInputStream(), "gbk"));
				while ((line = in.readLine()) != null)
				{
					content += line;
				}
			} catch (Exception e) {
				LogException.errLog(e); 
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
					LogException.errLog(e);
				}
				connection.disconnect();
			}
		// After a read failure this returns whatever text was read before it, which may be the
		// empty string.
		return content;
	}
	
	/**
	 * 根据搜索文本获取Google新闻Url
	 * @param searchText
	 * @return
	 */
	public String searchUrl(String searchText)
	{
		// Null, empty, or text containing 浙江 gives null, so no request is sent for it.
		if (searchText == null || searchText.equals("") || searchText.contains("浙江"))
		{
			return null;
		}
		String url = null;
		try {
			// Encoded as UTF-8, so a space becomes + and each Chinese character becomes %-escaped
			// bytes.
			searchText = URLEncoder.encode(searchText, "utf-8");
			url = GOOGLE_NEWS_URL_BASE + searchText + GOOGLE_NEWS_URL_REST;
		} catch (UnsupportedEncodingException e) {
			LogException.errLog(e); 
		}
		
		return url;
	}
	/**
	 * 通过网页，返回连接。google返回302时带上cookie重试，最多5次
	 * @param url
	 * @return
	 */
	public HttpURLConnection getGoogleConnect(String url)
	{
		HttpURLConnection connection = null;
		int count = 0;
		String cookie = "";
		
		try {
			// Trace: attempts run with count 1 to 5. The loop breaks on a 200, or after the fifth
			// attempt whatever the code. It sleeps two seconds after attempts 2 and 4.
			while (true)
			{
				count++;
				connection = (HttpURLConnection)(new URL(url)).openConnection();
				
				if(cookie.length() != 0)
                {  
                    connection.setRequestProperty("Cookie", cookie);  
                }
				connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0)");
				// Redirects are turned off so that a 302 surfaces here and its Set-Cookie header
				// can be captured for the next attempt.
				connection.setInstanceFollowRedirects(false);
				
				int code = connection.getResponseCode();
				
				if (code == HttpURLConnection.HTTP_MOVED_TEMP)
				{
					// Cookies build up across attempts: each 302 appends its Set-Cookie value and
					// a semicolon.
					cookie += connection.getHeaderField("Set-Cookie") + ";";
				}
				if (code == HttpURLConnection.HTTP_OK || count > 4)
				{
					break;
				}
				if (count % 2 == 0)
				{
					Thread.sleep(2000);
				}
			}
		} catch (IOException e) {
			LogException.errLog(e); 
		} catch (InterruptedException e) {
			LogException.errLog(e); 
		}
		// Returns the last connection opened, which may hold a non-200 status. It is null if the
		// URL could not even be parsed or opened on the first attempt.
		return connection;
	}
	
	/**
	 * 获取连接
	 * @param str
	 * @return
	 */
	public static String getURL(String str)
	{
		// Takes the last href in the tag. If the tag holds a "/url?q=...&amp;sa=X" redirect, the q
		// value is used instead. Returns "" when there is no href.
		String link = "";
		Pattern pattern = Pattern.compile("href=\"(.*?)\"");
		Matcher matcher = pattern.matcher(str);
		while (matcher.find())
		{
			link = matcher.group(1);
			Matcher redirect = Pattern.compile("/url\\?q=(.*?)\\&amp;sa=X").matcher(str);
			if (redirect.find())
			{
				link = redirect.group(1);
			}
		}
		return link;
	}
	
	/**
	 * Prints each link found for a sample query, or a notice when the result is null.
	 */
	public static void main(String[] args){
		String searchText="浦发";
		List<String> urlList=new Google().getGoogleResult(searchText);
		if (urlList!=null)
		{
			
			for (int i = 0; i<urlList.size(); i++)
			{
				System.out.println(urlList.get(i));
			}
		}
		else {
			System.out.println("URLList is null!");
		}
		
	}

}
