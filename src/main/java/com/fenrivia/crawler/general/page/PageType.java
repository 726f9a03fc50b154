package com.fenrivia.crawler.general.page;

/**
 * 页面类型
 */
public enum PageType{
	DetailPage, //详细页面
	ListPage, //列表页面
	/**
	 * PageTypeFinder returns this when ce.lineCount is over 300, or when no rule fires and there is no
	 * listNode.
	 */
	UnknowPage //未知页面
}
