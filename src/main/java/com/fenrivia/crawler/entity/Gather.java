/*
 * Plain bean for one row of sys_gather: a site to collect links from, with the region markers and
 * rules that link extraction reads. Nothing is checked or defaulted here, so int fields start at 0
 * and strings at null until set.
 */
package com.fenrivia.crawler.entity;

/**
 * 采集网站（sys_gather 的一行）
 */
public class Gather {
	private int id;
	private String siteName;
	private String description;
	/**
	 * Text that opens the page region links are taken from; suffix is the text that closes it. The
	 * tests use <ul class="articles"> and </ul>.
	 */
	private String prefix;
	private String suffix;
	private String nextPageRule;
	private String nextPagePrefix;
	private String nextPageSuffix;
	/**
	 * Charset name used to read the site's pages, for example utf-8.
	 */
	private String encode;
	/**
	 * Regular expression for markup removed from the region; in the tests it removes list items
	 * whose link points under /ad/.
	 */
	private String outregex;
	private String jsparser;
	private int spiderWay;
	private int depth;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getNextPageRule() {
		return nextPageRule;
	}

	public void setNextPageRule(String nextPageRule) {
		this.nextPageRule = nextPageRule;
	}

	public String getNextPagePrefix() {
		return nextPagePrefix;
	}

	public void setNextPagePrefix(String nextPagePrefix) {
		this.nextPagePrefix = nextPagePrefix;
	}

	public String getNextPageSuffix() {
		return nextPageSuffix;
	}

	public void setNextPageSuffix(String nextPageSuffix) {
		this.nextPageSuffix = nextPageSuffix;
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	public String getOutregex() {
		return outregex;
	}

	public void setOutregex(String outregex) {
		this.outregex = outregex;
	}

	public String getJsparser() {
		return jsparser;
	}

	public void setJsparser(String jsparser) {
		this.jsparser = jsparser;
	}

	public int getSpiderWay() {
		return spiderWay;
	}

	public void setSpiderWay(int spiderWay) {
		this.spiderWay = spiderWay;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
}
