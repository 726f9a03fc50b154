/*
 * Plain data holder for one crawled page: public fields carry its URL, source HTML, depth, dates
 * and type, and the constructors fill only the URL, description, validity date and depth.
 */
package com.fenrivia.crawler.general.page;

import java.util.Date;

/**
 * 网站页面类
 */
public class Page{
	public String id;//id
	public Date validDate;//有效期
	public Date urlDate;//连接的日期
	public String baseUrl;
	public String url; //url
	public String httpsource;
	public int url_id;
	public String page2Domain;
	public int deepth; //页面深度
	public String desc; //页面描述
	public PageType pageType;
	public int web_id;
	public String  urlSource;//url源
	public int webType;	//网站分类代码
	
	public Page(){
	}
	
	public Page(String u,String des){
		url=u;
		desc=des;
	}
	public Page(String u,String des,Date vdate){
		url=u;
		desc=des;
		validDate=vdate;
	}
	public Page(String u,String des,Date vdate,int d){
		url=u;
		desc=des;
		validDate=vdate;
		deepth=d;
	}
	
	public Page[] expand(Date date){
		return null;
	}
	/**
	 * A page at url u with depth 2 prints as "URL :u level:2".
	 */
	public String toString(){
		return "URL :" +url +" level:"+deepth;
	}
	
}
