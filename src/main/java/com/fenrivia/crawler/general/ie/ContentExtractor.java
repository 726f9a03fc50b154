/*
 * Charset helpers for HTTP responses. getCharset pulls the charset parameter out of a Content-Type
 * header, and adjustCharSet turns a charset name into Java's canonical lower-case name.
 */
package com.fenrivia.crawler.general.ie;

import java.nio.charset.Charset;

/**
 * 从 Content-Type 中取字符集，并规范字符集名称
 */
public class ContentExtractor {

	/**
	 * Content-Type 中的 charset 参数，没有时返回 null
	 */
	public static String getCharset(String contentType) {
		if (contentType == null)
			return null;
		for (String param : contentType.split(";")) {
			// Splits at the first = only. For example, text/html; charset="UTF-8" yields UTF-8
			// once the quotes are stripped.
			String[] pair = param.trim().split("=", 2);
			if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
				String charset = pair[1].trim().replace("\"", "").replace("'", "");
				return charset.equals("") ? null : charset;
			}
		}
		return null;
	}

	/**
	 * Java 解码用的小写字符集名；无法解码的名称按 gbk
	 */
	public static String adjustCharSet(String charset) {
		if (charset == null)
			return null;
		try {
			// Aliases resolve to the canonical name, so UTF8 becomes utf-8. Unknown or illegal
			// names throw and fall back to gbk.
			return Charset.forName(charset.trim()).name().toLowerCase();
		} catch (Exception e) {
			return "gbk";
		}
	}
}
