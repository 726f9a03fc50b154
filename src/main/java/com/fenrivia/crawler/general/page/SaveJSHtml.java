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

/**
 * <p>Title: save html source code  to txt file </p>
 */
public class SaveJSHtml {

	/** File Encoding type*/
	private String ENCODING = "UTF-8";
	
	/**
	 * set encoding method
	 * @param encoding
	 */
	public void setEncoding (String encoding) {
		ENCODING = encoding;
	}
	
	/**
	 * get encoding method
	 * @param encoding
	 */
	public String getEncoding (String encoding) {
		return ENCODING;
	}
	
	
	/**
	 * save web content to file 
	 * @param destUrl
	 * @param filePath
	 * @param encode
	 * @param repeat
	 * @param siteName
	 * @param tag (1: fetch with script rendering)
	 * @return (0: save fail     1:save success  )
	 */
	public static int htmlSourceToFile(String destUrl, String filePath, String encode, int repeat, String siteName,int tag){
		// The encoding falls back to gbk when it is blank or contains a space or ']'. It is always
		// gbk for szbbs.cn urls.
		if(encode == null || encode.equals("") || encode.contains(" ")
				|| encode.contains("]") ||destUrl.contains("szbbs.cn")   ){
			encode = "gbk";
		}
		// Empty or skipped urls return 1, the same as success, so the wrapper below marks them
		// visited and they are not tried again.
		if(destUrl == null || destUrl.equals("")) {
			return 1;
		}
		destUrl = destUrl.trim();
		if(destUrl.equals("")) {
			return 1;
		}
		if(destUrl.startsWith("http://info.mediachina.net")) {
			return 1;
		}
		// pageUrl keeps the untouched url for fetching. destUrl is rewritten only to build the file
		// path.
		String pageUrl = destUrl;
		// add for replace ?
		destUrl = destUrl.replace("?", "WENHAO");
		destUrl = destUrl.replace("%3D", "=");
		destUrl = destUrl.replace("&amp;", "&");

		String scheme = null;
		int start = destUrl.indexOf("://");
		if(start > 0) {
			destUrl = destUrl.substring(start + 3);
			// Files go under filePath/http/host/... or filePath/https/host/...
			scheme = pageUrl.substring(0, start);
			String[] nameArray = destUrl.split("/");
			if(nameArray == null) {
				return 1;
			}
			// split drops trailing empty strings, so for "a.com/x/" the name is "x" and the only
			// directory is "a.com".
			String name = nameArray[nameArray.length - 1];
			PrintWriter pw = null;
			String baseDir = filePath;
			filePath = filePath + scheme + File.separator;
			for (int i = 0; i < nameArray.length - 1; i++) {
				filePath = filePath + nameArray[i] + File.separator;
			}
			// This check runs before mkdirs, so no directories are created for a path whose ".."
			// segments would leave baseDir.
			if (!isInsideDir(baseDir, filePath + name + "("+siteName+")")) {
				return 1;
			}
			// create all dir for url
			File file = new File(filePath + File.separator);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The file name is the last url segment followed by the site name in parentheses, e.g.
			// "p.html(site)".
			filePath = filePath + name + "("+siteName+")";
			try {
				System.err.println("保存网页："+pageUrl);
				// The file is created before the fetch, so a failed fetch leaves an empty file for
				// the size check below to catch.
				pw = new PrintWriter(new OutputStreamWriter( new FileOutputStream(filePath), encode));
				String contentStr="";
				// tag 1 fetches with script rendering. Any other value fetches the raw page in the
				// given encoding.
				if(tag==1){
					 contentStr=new GetHtml().getJsHtml(pageUrl);
				}else{
					 StringBuffer content =new NextPage().getContent(pageUrl, pageUrl, encode, 0);
					 contentStr= content.toString();
				}
				
				
				if(pageUrl.contains("ku6.com")){
					int index = pageUrl.lastIndexOf("/");
					String pinglunUrl ="http://comment.ku6.com/podv-"+pageUrl.substring(index+1);
					// For my.ku6.com watch pages, the comments page is fetched by swapping "watch"
					// for "comments" and appended after a separator line.
					if(pageUrl.contains("my.ku6.com/watch")){
						pinglunUrl = pageUrl;
						pinglunUrl= pinglunUrl.replace("watch", "comments");
						contentStr=contentStr+"-----------------next page---------------";

						contentStr=contentStr+ new GetHtml().getJsHtml(pinglunUrl);
					}
				}	
															
				pw.print(contentStr);
				pw.close();
				// This pauses 2 seconds after each saved page, which spaces out requests.
				Thread.sleep(2000);
			} catch (IOException ex) {
				LogException.errLog(ex);
			}catch (InterruptedException e) {
				LogException.errLog(e);
			} catch (Exception e) {// deal with getContent( ) failed
				LogException.errLog(e);
			} finally {
				if (pw != null)
					pw.close();
			}
			
			// An empty file counts as a failed save. Both it and its "_old" companion are deleted.
			if (DeleteFile.getFileSize(filePath) <= 0) { // file is null and
				// retry
				DeleteFile.deleteFile(filePath);
				DeleteFile.deleteFile(filePath+"_old");
				System.out.println("文件为空，删除");
				//save fail 
				int re = 0;
				// The save is retried only when repeat is 0, and the retry goes into otherWeb1
				// with repeat 1. This allows at most two attempts, and 0 is returned after the
				// second failure.
				if (repeat == 0) {
					repeat++;
					System.out.println("再次保存");
					re = htmlSourceToFile(pageUrl, GlobalStatic.filePath
							+ "otherWeb1/", encode, repeat, siteName,tag);
				}
				return re;
			}
			// save success 
			System.out.println(" \tsave completely");
		}
		// A url without "://" also lands here and returns 1 without writing anything.
		return 1;
	}
	
	/**
	 * check that a path resolves to a location inside the given directory
	 * @param baseDir
	 * @param path
	 * @return true if path lies under baseDir
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			// Canonical paths resolve ".." and symbolic links before the prefix comparison.
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator keeps "/data/ab" from passing as inside "/data/a".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			LogException.errLog(e);
			// If the path cannot be resolved, it is treated as outside the directory and the page
			// is skipped.
			return false;
		}
	}
	
	/**
	 * resolve a relative link against the url of its parent page
	 * @param link
	 * @param parentUrl
	 * @return absolute link, or null if it can't be resolved
	 */
	public String  getLink( String link, String parentUrl){
			
		if (link.indexOf("./") == 0) { // start with "./"
			// for url sub directly of current dir, empty sub dir
			if (parentUrl.charAt(parentUrl.length() - 1) == '/')
				link = parentUrl + link.substring(2);
			else
				link = parentUrl + link.substring(1);
		} else if (link.indexOf("../") == 0) { // start with "../"
			int li = parentUrl.lastIndexOf("/");
			String tmpStr = parentUrl.substring(0, li);
			li = tmpStr.lastIndexOf("/");
			tmpStr = tmpStr.substring(0, li + 1);
			if (li > 0)
				link = tmpStr + link.substring(3);
			else
				link = null;
		} else if (link.indexOf("http:") == 0 || link.indexOf("https:") == 0) { 
			// start with "http" or "https"  {
		} else if (link.indexOf("/") < link.indexOf(".")) {
			// a root link ("/x.html") goes after the host, a relative one after the parent's directory
			int li = link.startsWith("/") ? (parentUrl + "/").indexOf("/", parentUrl.indexOf("://") + 3) : parentUrl.lastIndexOf("/") + 1;
			String tmpStr = parentUrl.substring(0, li);
			link = tmpStr + link;
		}
		// Absolute http(s) links, and links matching no case, are returned unchanged.
		return link;
		
	}
	
	public static String createFile(String webSite){
		//create dir
		GlobalStatic.filePath = GetProperty.readProperties("mysqldb", "path");
		String path="";
		if (GlobalStatic.filePath == null || "".equals(GlobalStatic.filePath)) {
			return null;
		}
		else if(GlobalStatic.filePath.endsWith("/")){
			path = GlobalStatic.filePath + webSite + "/";
		}
		
		// When the configured path does not end in "/", path stays empty and "" is returned.
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			return path;
		} catch (Exception e) {
			LogException.errLog(e);
			return null;
		}
	}
	
	public static String getEncode(String url) {
		String encode = "gbk";
		boolean findEncode = false;
		BufferedReader in = null;
		// 打开一条连接
		HttpURLConnection connection = null;
		try {
			url = url.replace("\\", "/");
			URL website = new URL(url);
			String line = null;
			connection = GetHtml.getConnection(website);
			
			// 读取uRL的内容
			in = new BufferedReader(new InputStreamReader(connection
					.getInputStream()));
			// The scan stops at the first usable charset. Without one the result stays gbk, and
			// any failure also returns gbk.
			while (!findEncode && (line = in.readLine()) != null) {
				if (line.length() != 0) {
					line = line.toLowerCase();
					int i = line.indexOf("charset");
					// A "charset" found at the very start of a line is ignored because i must be
					// greater than 0.
					if (i > 0) {
						line = line.substring(i);
						i = line.indexOf("\"");
						if (i > 8) {
							// The value runs from after "charset=" to the next double quote:
							// `content="text/html; charset=utf-8"` gives "utf-8".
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
		} catch (Exception e) {
			LogException.errLog("getEncode failed");
			LogException.errLog(e);
		}finally{
			if(connection != null) {
				connection.disconnect();
			}
			try{
				if(in != null) {
					in.close();
				}
			}catch(IOException io){
				LogException.errLog(io);
			}
		}
		return encode;
	}
	
	
	/**
	 * save web content to file 
	 * @param destUrl
	 * @param filePath
	 * @param repeat
	 * @param siteName
	 * @param tag
	 */
	public static void htmlSourceToFile(String destUrl, String filePath, int repeat, String siteName,int tag){
	
			// This requests the page once to detect its encoding, and htmlSourceToFile requests it
			// again to save it.
			String encode = getEncode(destUrl);

			int status = htmlSourceToFile(destUrl, filePath, encode, repeat, siteName,tag);
			// Only status 1 marks the url visited. After a failed save the url stays eligible for
			// a later run.
			if (status == 1) {
				VisitedUrl.visitedDetail.add(destUrl);
			}
	}
		
	
	public static void main(String [] args) throws Exception{
		String path ="D:/1102/";	
		String encode = "gb2312";
		String url="http://video.sina.com.cn/v/b/22456337-1626950415.html";
		encode=getEncode(url);
		encode="UTF-8";
		htmlSourceToFile(url,path,encode,0,"",1);
	
	}
}
