/*
 * Bean for one link waiting to be crawled: its URL, crawl depth and link text, plus domain, source
 * and tag used by site search. Ints default to 0 and strings to null.
 */
package com.fenrivia.crawler.webparser.entity;

/**
 * 待抓取的链接及其深度、描述；站内搜索用 domain、source、tag
 */
public class WebInfo {
	private String url;
	private int depth;
	private String textDesc;
	private String domain;
	private String source;
	private int tag;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getTextDesc() {
		return textDesc;
	}

	public void setTextDesc(String textDesc) {
		this.textDesc = textDesc;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
