/*
 * Loads global settings and starts the database pool before building the spider. It also offers
 * two helpers: one probes a URL for its HTTP status code and retries once after a read timeout,
 * and the other derives a per-site output folder from a URL's host and creates it.
 */
package com.fenrivia.crawler;

import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.db.PoolManager;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.indexspider.fun.GetHtml;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class MainSpider {

	public static void main(String[] args) {
		// Settings are read into GlobalStatic before the connection pool is started.
		InitData.init();// 初始化全局系统变量
		PoolManager.StartPool();// 初始化数据库连接池
		new MainSpider();
	}

	/**
	 * 得到网页Reponse code
	 * 
	 * @param url
	 * @param again 超时后是否再试一次
	 * @return code
	 */
	public int getResponseCode(String url, boolean again) {
		HttpURLConnection connection = null;
		try {
			URL website = new URL(url);
			connection = GetHtml.getConnection(website);// 建立链接（有超时）
			return connection.getResponseCode();
		} catch (SocketTimeoutException e) {
			if (!again)
				LogException.errLog(e);
			System.err.println(this.getClass() + " Read Time Out:" + url);
			if (again) {
				again = false;
				return getResponseCode(url, again);
			} else {
				return -1;
			}
		} catch (IOException e) {
			LogException.errLog("getResponseCode failed~");
			return -1;
		} finally {
			// Each attempt disconnects its own connection here, including the outer one after a
			// retry has returned.
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * 根据根网页名称在文件目录下创建文件夹
	 * 
	 * @param webSite
	 * @param filePath
	 * @return path
	 */
	public String createFile(String webSite, String filePath) {
		if (webSite == null || "".equals(webSite)
				|| webSite.indexOf("http://") != 0) {
			return null;
		}
		webSite = webSite.replace("http://", "");
		if (webSite.startsWith("/")) {
			return null;
		}
		if (webSite.indexOf("/") > 0) {
			webSite = webSite.substring(0, webSite.indexOf("/"));
		}
		String path = "";
		if (filePath == null || "".equals(filePath)) {
			return null;
		}
		if (filePath.endsWith("/")) {
			path = filePath + webSite + "/";
		} else {
			path = filePath + "/" + webSite + "/";
		}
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

}
