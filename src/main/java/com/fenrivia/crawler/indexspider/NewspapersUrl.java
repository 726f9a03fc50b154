/*
 * Follows an HTML meta refresh. getUrl parses the page, reads the REFRESH meta content, extracts
 * its url= part and resolves it against the page URL. It returns null when the URL is empty, when
 * there is no refresh, or when there is no url= part.
 */
package com.fenrivia.crawler.indexspider;

import com.fenrivia.crawler.fun.GetLink;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.indexspider.fun.GetNodebyAttr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Parser;

public class NewspapersUrl {

	public static String getUrl(String url, String encode) {

		if (url == null || "".equals(url))
			return null;
		// A missing encoding defaults to utf-8.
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
			// content is "delay; URL=target", in any case and spacing
			Matcher matcher = Pattern.compile("url\\s*=\\s*['\"]?([^'\"]*)", Pattern.CASE_INSENSITIVE).matcher(newUrl);
			if (!matcher.find())
				return null;
			// the target is resolved against the entry page, as a browser does
			newUrl = GetLink.getRealURL(url, matcher.group(1).trim());
			return newUrl;
		} catch (Exception e) {
			LogException.errLog(e);
			// On an exception the method returns newUrl as it stood: an empty string if the
			// failure came before the meta read, or the raw meta content if it came after.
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
