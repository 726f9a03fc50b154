/*
 * Static forwarders to NextPage's link resolution, with an extra overload that takes the base URL
 * as a String.
 */
package com.fenrivia.crawler.fun;

import com.fenrivia.crawler.webparser.download.NextPage;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 合成绝对链接，见 NextPage.getRealURL / NextPage.getLink
 */
public class GetLink {

	public static String getRealURL(URL fromURL, String newURL) {
		return NextPage.getRealURL(fromURL, newURL);
	}

	public static String getRealURL(String fromURL, String newURL) {
		try {
			return NextPage.getRealURL(new URL(fromURL), newURL);
		} catch (MalformedURLException e) {
			// An unparsable base is passed as null, and NextPage resolves the link without a base.
			return NextPage.getRealURL(null, newURL);
		}
	}

	public static String getLink(String link, String parentUrl) {
		return NextPage.getLink(link, parentUrl);
	}
}
