package com.fenrivia.crawler.fun;

import java.util.regex.Pattern;

/**
 * 链接过滤
 */
public class AutoHome {

	/**
	 * url 中能找到 regex 时返回 true；任一为空时返回 false
	 */
	public static boolean urlFilter(String url, String regex) {
		if (url == null || url.equals("") || regex == null || regex.equals(""))
			return false;
		return Pattern.compile(regex).matcher(url).find();
	}
}
