/*
 * Downloads web pages and stores their HTML under a directory tree that mirrors each URL's scheme,
 * host and path, after first guessing the page charset from its meta declaration. htmlSourceToFile
 * with four arguments calls getEncode, then the five-argument overload. That overload writes the
 * file, deletes it if it is empty and retries once under GlobalStatic.filePath. The URL is marked
 * as visited when the result is 1. getLink resolves relative links against a parent URL, and
 * createFile prepares a per-site folder from the configured path.
 */
package com.fenrivia.crawler.general.page;

import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.fun.GetProperty;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.fun.DeleteFile;
import com.fenrivia.crawler.indexspider.fun.GetHtml;
import com.fenrivia.crawler.urlvisite.VisitedUrl;
import com.fenrivia.crawler.webparser.download.NextPage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SaveHtml {

	private String ENCODING = "UTF-8";

	public void setEncoding(String encoding) {
		this.ENCODING = encoding;
	}

	public String getEncoding(String encoding) {
		return ENCODING;
	}
	
	/**
	 * @param destUrl 网页源文件地址
	 * @param filePath 要保存到本地的文件路径
	 */
	public static int htmlSourceToFile(String destUrl, String filePath, String encode,int repeat, String siteName) {
		// Null, empty or malformed charset names (containing a space or ']'), and one particular
		// host, fall back to gbk.
		if(encode==null||encode.equals("")||encode.contains(" ")||encode.contains("]")||destUrl.contains("szbbs.cn"))
			//特殊字符，赋予默认值
			encode="gbk";
		if (destUrl == null || destUrl.equals("")) {
			return 1;
		}
		destUrl = destUrl.trim();
		if (destUrl.equals("")) {
			return 1;
		}
		if(destUrl.startsWith("http://info.mediachina.net")){
			return 1;
		}
		destUrl=destUrl.replace("&amp;", "&");
		String pageUrl=destUrl;
		// The query mark is stored as WENHAO in the saved name, while pageUrl keeps the original
		// URL for fetching.
		destUrl=destUrl.replace("?","WENHAO");
		destUrl=destUrl.replace("%3D", "=");
		//保存到本地的文件名
		String name,scheme=null;
		PrintWriter pw = null;
		String nameArray[];
		StringBuffer content;
		
		int start=destUrl.indexOf("://");
		if(start>0){
			destUrl=destUrl.substring(start+3);			
		}else{
			return 1;
		}			
		scheme=pageUrl.substring(0,start);
		nameArray=destUrl.split("/");
		if(nameArray==null){
			return 1;
		}
		name=nameArray[nameArray.length-1];
		String baseDir=filePath;
		filePath+=scheme+File.separator;
		//创建文件夹
		for (int i = 0; i < nameArray.length - 1; i++) {
			filePath+=nameArray[i]+File.separator;
		}
		// Canonical-path checks reject URLs whose segments, such as .., would place the directory
		// or the file outside the base directory.
		if (!isInsideBase(baseDir, filePath)
				|| !isInsideBase(baseDir, filePath + name + "(" + siteName + ")")) {
			return 1;
		}
		File file = new File(filePath+File.separator);
		if (!file.exists()) {
			file.mkdirs();
		}		
		filePath += name+"("+siteName+")";
	    try {
	    	System.err.println("保存网页："+pageUrl);
	        //建立文件输出流
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath),encode));
			content=new NextPage().getContent(pageUrl, pageUrl,encode,0);
			pw.print(content);
			pw.close();
			Thread.sleep(2000);
		} catch (IOException ex) {
			LogException.errLog(ex);
		} catch (InterruptedException e) {
			LogException.errLog(e);
		} catch (Exception e) {
			LogException.errLog(e);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
		// An empty file is deleted with its _old sibling. A first attempt (repeat 0) retries once
		// under otherWeb1 and returns that result, while a repeated empty result gives 0; rejected
		// input and a non-empty file give 1.
		int re=0;
		if (DeleteFile.getFileSize(filePath) <= 0) {			
			DeleteFile.deleteFile(filePath);
			DeleteFile.deleteFile(filePath+"_old");
			System.out.println("文件为空，删除");
			if(repeat==0){
				repeat++;
				System.out.println("再次保存");
				re=htmlSourceToFile(pageUrl,GlobalStatic.filePath+"otherWeb1/", encode,repeat,siteName);
			}
			return re;
		}
		System.out.println(" \tsave completely");
		return 1;
	}
	/**	 *
	 * 功能：输入一个网页中的超级链接，返回绝对地址
	 *
	 * @param link
	 * @return 含协议的绝对路径。当link不正确时，返回null
	 */
	public  String getLink(String link,String parentUrl) {
		if (link.indexOf("./") == 0) {
			// 表示是当前路径
			if (parentUrl.charAt(parentUrl.length() - 1) == '/')
				link = parentUrl + link.substring(2);
			else
				link = parentUrl + link.substring(1);
		} else if (link.indexOf("../") == 0) {
			// 表示是上一级目录
			int li = parentUrl.lastIndexOf("/");
			String tmpStr = parentUrl.substring(0, li);
			li = tmpStr.lastIndexOf("/");
			tmpStr = tmpStr.substring(0, li + 1);
			if (li > 0)
				link = tmpStr + link.substring(3);
			else
				link = null;
		} else if (link.indexOf("http:") != 0 && link.indexOf("https:") != 0) {
			if (link.indexOf("/") < link.indexOf(".")) {// "/"开头从根目录开始算，否则从父页面所在目录
				int li = link.startsWith("/") ? (parentUrl + "/").indexOf("/", parentUrl.indexOf("://") + 3) : parentUrl.lastIndexOf("/") + 1;
				String tmpStr = parentUrl.substring(0, li);
				link = tmpStr + link;
			}
		}
		return link;
	}
	private static boolean isInsideBase(String base, String target) {
		try {
			String basePath = new File(base == null ? "" : base).getCanonicalPath();
			String targetPath = new File(target).getCanonicalPath();
			// The trailing separator keeps a sibling such as /data2 from counting as inside /data.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			LogException.errLog(e);
			return false;
		}
	}
	public static String createFile(final String webSite){
		// Reads the base path from the mysqldb properties into GlobalStatic.filePath, which the
		// save retry also uses; the site subfolder is appended only when that path ends with /.
		GlobalStatic.filePath = GetProperty.readProperties("mysqldb","path");
		String path = "";
		if(GlobalStatic.filePath != null && !"".equals(GlobalStatic.filePath)){
			if(GlobalStatic.filePath.endsWith("/")){
				path= GlobalStatic.filePath + webSite + "/";
			}
			try{
				
				File file = new File(path);
				if(!file.exists()){
					file.mkdirs();
				}
			}catch(Exception e){
				LogException.errLog(e);
				return null;
			}
			return path;
		}else{
			return null;
		}
	}
	/**
	 * Reads lines in the platform charset until "charset" appears past column 0 and a quote lies
	 * beyond its '='. Example: content="text/html; charset=gbk" gives gbk, and charset="utf-8"
	 * gives utf-8. Otherwise, or on any error, it returns gbk.
	 */
	public static String getEncode(String url) {
		URL website;
		BufferedReader in = null;
		String line = null;
		HttpURLConnection connection = null;
		String encode = "gbk";
		boolean findEncode = false;

		try {

			url = url.replace("\\", "/");
			website = new URL(url);
			connection = GetHtml.getConnection(website);
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// Stops at the first line that yields a charset; substring offset 8 skips the eight
			// characters of charset=.
			while (!findEncode && (line = in.readLine()) != null) {
				if (line.length() != 0) {
					line = line.toLowerCase();
					int i = line.indexOf("charset");
					if (i > 0) {
						line = line.substring(i);
						i = line.indexOf("\"");
						if (i > 8) {
							encode = line.substring(8, i);
							findEncode = true;
						} else if (i == 8) {
							// <meta charset="utf-8">: the value stands between the quotes
							encode = line.substring(9, line.indexOf("\"", 9));
							findEncode = true;
						}
					}
				}
			}

		} catch (MalformedURLException e) {
			LogException.errLog("getEncode failed");
			LogException.errLog(e);
		} catch (IOException e) {
			LogException.errLog("getEncode failed");
			LogException.errLog(e);
		}catch(Exception e){
			LogException.errLog("getEncode failed");
			LogException.errLog(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				LogException.errLog(e);
			}
		}
		return encode;
	}
	public static void htmlSourceToFile(String destUrl, String filePath,int repeat, String siteName) {
		String encode=getEncode(destUrl);
		int status=htmlSourceToFile(destUrl,filePath,encode,repeat,siteName);
		// Status 1 also follows rejected URLs, so those URLs are recorded as visited too.
		if(status==1){
			VisitedUrl.visitedDetail.add(destUrl);
		}
	}
	public static void main(String[] args) throws Exception {
		String path = "D:/1102/";
		String encode="gb2312";
		String url="http://news.sina.com.cn/c/2012-01-12/133723789307.shtml";
		encode=getEncode(url);
		encode="GBK";
		htmlSourceToFile(url, path, encode,0, "");
	}
}
