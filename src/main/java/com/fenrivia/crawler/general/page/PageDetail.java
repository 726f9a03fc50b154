/*
 * Extends Page with the parsed parts of a detail page: title, publish time, source, body text and
 * keyword; expand() here overloads Page.expand(Date) rather than overriding it.
 */
package com.fenrivia.crawler.general.page;

import java.util.Date;

public class PageDetail extends Page{
	public String type=null;//详细页内容的大致分类
	public String title;//标题
	public Date date;//发布时间
	public String source;//来源
	public String content;//正文
	public String body;//正文
	public int entId;
	public String keyword = "";
	public Page[] expand(){
		return null;
	}
	public int getEntId() {
		return entId;
	}
	public void setEntId(int entId) {
		this.entId = entId;
	}
}
