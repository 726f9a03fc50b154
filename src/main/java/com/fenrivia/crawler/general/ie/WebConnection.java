/*
 * Forwards to GetHtml.getConnection, so connections opened here get the same timeouts, user agent
 * and proxy handling.
 */
package com.fenrivia.crawler.general.ie;

import com.fenrivia.crawler.indexspider.fun.GetHtml;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 打开网页连接，同 GetHtml.getConnection
 */
public class WebConnection {

	public static HttpURLConnection getConnection(URL url) throws IOException {
		return GetHtml.getConnection(url);
	}
}
