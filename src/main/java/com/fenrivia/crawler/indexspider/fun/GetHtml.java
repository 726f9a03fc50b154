/*
 * Fetches page source in two ways. getHtmlFromConn reads over a plain HttpURLConnection opened by
 * getConnection, and getJsHtml loads the page in an HtmlUnit browser so scripts run first. Both
 * use the proxy from GlobalStatic when host and port are set. Otherwise getConnection leaves the
 * choice to the JVM's default proxy selection, while getJsHtml reads the http.proxyHost and
 * http.proxyPort system properties itself. Failures are logged and become null or "".
 */
package com.fenrivia.crawler.indexspider.fun;

import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.fun.LogException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.htmlunit.BrowserVersion;
import org.htmlunit.DefaultCredentialsProvider;
import org.htmlunit.Page;
import org.htmlunit.ProxyConfig;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;

/**
 * 取得网页源码：普通连接，或执行脚本后的页面
 */
public class GetHtml {

	/**
	 * In milliseconds (20 seconds), used for the connect, read and HtmlUnit timeouts.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * A proxy counts only when both host and port are non-empty.
	 */
	private static boolean hasProxy() {
		return GlobalStatic.proxy != null && !GlobalStatic.proxy.equals("")
				&& GlobalStatic.port != null && !GlobalStatic.port.equals("");
	}

	public static HttpURLConnection getConnection(String url) throws IOException {
		return getConnection(new URL(url));
	}

	/**
	 * 打开连接：超时、浏览器标识、跟随跳转，设置了代理时走 system.properties 中的代理
	 */
	public static HttpURLConnection getConnection(URL url) throws IOException {
		HttpURLConnection conn;
		if (hasProxy()) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					GlobalStatic.proxy, Integer.parseInt(GlobalStatic.port.trim())));
			conn = (HttpURLConnection) url.openConnection(proxy);
			if (GlobalStatic.name != null && !GlobalStatic.name.equals("")) {
				String auth = GlobalStatic.name + ":" + GlobalStatic.pass;
				// Sent only when a user name is set: name:pass is encoded as UTF-8 bytes and then
				// Base64.
				conn.setRequestProperty("Proxy-Authorization", "Basic "
						+ java.util.Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
			}
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// HttpURLConnection follows redirects only within the same protocol.
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("User-Agent",
				"Mozilla/5.0 (Windows NT 6.1; rv:24.0) Gecko/20100101 Firefox/24.0");
		return conn;
	}

	/**
	 * 按 encode 读取网页源码，保留换行；失败返回 null
	 */
	public String getHtmlFromConn(String url, String encode) {
		// A blank encoding falls back to the configured crawl encoding.
		if (encode == null || encode.equals(""))
			encode = GlobalStatic.crawEncoding;
		HttpURLConnection conn = null;
		try {
			conn = getConnection(url);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), encode));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				// readLine strips line ends, so every line, including the last, gets \r\n.
				sb.append(line).append("\r\n");
			}
			in.close();
			return sb.toString();
		} catch (Exception e) {
			LogException.errLog(e);
			return null;
		} finally {
			// Runs on success and failure alike.
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 执行脚本后的网页源码；失败返回 ""
	 */
	public String getJsHtml(String url) {
		WebClient client = new WebClient(BrowserVersion.BEST_SUPPORTED);
		try {
			// With no configured proxy, the system properties are tried instead, with the port
			// defaulting to 80.
			String host = GlobalStatic.proxy, port = GlobalStatic.port;
			if (!hasProxy()) {
				host = System.getProperty("http.proxyHost");
				port = System.getProperty("http.proxyPort", "80");
			}
			if (host != null && !host.equals("")) {
				client.getOptions().setProxyConfig(
						new ProxyConfig(host, Integer.parseInt(port.trim()), "http"));
				// Credentials are set only for the configured proxy, never for one taken from
				// system properties.
				if (hasProxy() && GlobalStatic.name != null && !GlobalStatic.name.equals("")) {
					DefaultCredentialsProvider credentials = new DefaultCredentialsProvider();
					credentials.addCredentials(GlobalStatic.name, GlobalStatic.pass.toCharArray());
					client.setCredentialsProvider(credentials);
				}
			}
			client.getOptions().setJavaScriptEnabled(true);
			client.getOptions().setCssEnabled(false);
			// Script errors and HTTP error statuses do not throw, so an error page still comes
			// back as text.
			client.getOptions().setThrowExceptionOnScriptError(false);
			client.getOptions().setThrowExceptionOnFailingStatusCode(false);
			client.getOptions().setTimeout(TIMEOUT);
			Page page = client.getPage(url);
			// Gives background scripts up to 3000 ms to finish before the page is read.
			client.waitForBackgroundJavaScript(3000);
			// An HTML page is serialised from its live DOM, so script changes appear; any other
			// page type returns the raw response body.
			if (page instanceof HtmlPage)
				return ((HtmlPage) page).asXml();
			return page.getWebResponse().getContentAsString();
		} catch (Exception e) {
			LogException.errLog(e);
			return "";
		} finally {
			// Releases the client even when loading fails.
			client.close();
		}
	}
}
