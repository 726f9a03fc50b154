/*
 * Plain data holder for one found link: title, URL, source, date and a sameLink string, all public
 * fields that start as null; toString prints each one, nulls included.
 */
package com.fenrivia.crawler.general.classes;

import java.util.Date;

public class LinkDesc {
	public LinkDesc(){}
	public LinkDesc(String title,String url,String source,Date date,String sameLink){
		this.title = title;
		this.url = url;
		this.source = source;
		this.date = date;
		this.sameLink = sameLink;
	}
	public String title = null;
	public String url = null;
	public Date date = null;
	public String source = null;
	public String sameLink = null;
	public String toString(){
		return "title:"+title+", url:"+url+", source:"+source+", date:"+date+", sameLink:"+sameLink;
	}
}
