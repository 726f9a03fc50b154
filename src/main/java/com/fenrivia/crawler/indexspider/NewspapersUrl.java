package com.fenrivia.crawler.indexspider;

import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.indexspider.fun.GetNodebyAttr;

import org.htmlparser.Parser;

public class NewspapersUrl {

	public static String getUrl(String url, String encode) {

		if (url == null || "".equals(url))
			return null;
		if (encode == null || "".equals(encode))
			encode = "utf-8";

		String newUrl = "";
		Parser parser = null;
		try {
			parser = new Parser(url);
			parser.setEncoding(encode);
			newUrl = GetNodebyAttr.getMetaInfo(parser, "REFRESH");
			if (null == newUrl || "".equals(newUrl))
				return null;
			newUrl = newUrl.substring(newUrl.indexOf("0; URL=")
					+ "0; URL=".length());
			if (!url.endsWith("/"))
				url += "/";
			if (newUrl.startsWith("/")) {
				newUrl = newUrl.substring(1);
			}
			newUrl = url + newUrl;
			return newUrl;
		} catch (Exception e) {
			LogException.errLog(e);
			return newUrl;
		}

	}

	public static void main(String[] args) {
		String url = "http://bank.hexun.com/sryhzx/index.html";
		String encode = "utf-8";
		String newUrl = getUrl(url, encode);
		System.out.println(newUrl);
	}
}
