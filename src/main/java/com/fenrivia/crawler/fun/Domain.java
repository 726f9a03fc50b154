/*
 * Checks whether two URLs share a main domain, and extracts a URL's main domain or second-level
 * domain, using a fixed table of suffixes that count as public endings. A host is reduced by
 * dropping its leftmost label again and again until the rest passes a test: isTopDomain for main
 * domains, is2Domain for second-level ones. Both tests check labels against mainMap through
 * isMain. The table is filled once in the static block and only read after that. IP hosts are
 * never reduced and are compared whole.
 */
package com.fenrivia.crawler.fun;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/*
 * 域名判定与提取
 * 
 * */

public class Domain {
	/**
	 * Only the presence of a key matters, since every value is true. isMain reads the table, and
	 * getDomain and get2Domain use it to spot a host stripped down to a bare suffix.
	 */
	static Map<String,Boolean> mainMap=new Hashtable<String,Boolean>(); //顶级域名验证
	static{
		mainMap.put("ac",true);mainMap.put("ah",true);mainMap.put("asia",true);
		mainMap.put("biz",true);mainMap.put("bj",true);mainMap.put("cc",true);
		mainMap.put("cn",true);mainMap.put("co",true);mainMap.put("com",true);
		mainMap.put("cq",true);mainMap.put("edu",true);mainMap.put("fj",true);
		mainMap.put("gd",true);mainMap.put("gov",true);mainMap.put("gs",true);
		mainMap.put("gx",true);mainMap.put("gz",true);
		mainMap.put("ha",true);mainMap.put("hb",true);mainMap.put("he",true);
		mainMap.put("hn",true);mainMap.put("hl",true);mainMap.put("hi",true);
		mainMap.put("hk",true);
		mainMap.put("idv",true);mainMap.put("info",true);mainMap.put("io",true);
		
		mainMap.put("jl",true);mainMap.put("jp",true);mainMap.put("js",true);
		mainMap.put("jx",true);mainMap.put("ln",true);
		mainMap.put("me",true);mainMap.put("mo",true);mainMap.put("mobi",true);
		mainMap.put("name",true);mainMap.put("net",true);mainMap.put("nm",true);
		mainMap.put("nx",true);mainMap.put("org",true);
		mainMap.put("qh",true);mainMap.put("sc",true);mainMap.put("sd",true);
		mainMap.put("sh",true);mainMap.put("sn",true);mainMap.put("sx",true);
		mainMap.put("tel",true);mainMap.put("tj",true);mainMap.put("travel",true);
		mainMap.put("tv",true);
		mainMap.put("us",true);
		mainMap.put("ws",true);
		mainMap.put("xj",true);mainMap.put("xz",true);
		mainMap.put("yn",true);mainMap.put("zj",true);
	}
	/*
	 * 验证两个URL是否属于同一个主域名
	 * 
	 * */
	public boolean isDomain(String st1,String st2){
		try {
			if(null==st1||null==st2)
				return false;
			st1=st1.toLowerCase();
			st2=st2.toLowerCase();
			if(st1.lastIndexOf("https://")<0&&st1.lastIndexOf("http://")<0)
				st1="http://"+st1;
			else if(st1.lastIndexOf("http://")<0)
				st1=st1.substring(st1.lastIndexOf("https://"));
			else
				st1=st1.substring(st1.lastIndexOf("http://"));
			if(st2.lastIndexOf("https://")<0&&st2.lastIndexOf("http://")<0)
				st2="http://"+st2;
			else if(st2.lastIndexOf("http://")<0)
				st2=st2.substring(st2.lastIndexOf("https://"));
			else
				st2=st2.substring(st2.lastIndexOf("http://"));
			
			// A malformed string falls into the catch below and counts as not the same domain.
			st1=new URL(st1).getHost();
			st2=new URL(st2).getHost();
			return isSameMainDomain(st1,st2);
		} catch (MalformedURLException e) {
			System.err.println("Domain new URL Err");
			return false;
		}
	}
	
	/**
	 * Null on either side gives false; otherwise the string forms go through the same
	 * normalisation.
	 */
	public boolean isDomain(URL st1,URL st2){
		if(null!=st1&&null!=st2)
			return isDomain(st1.toString(),st2.toString());
		else
			return false;
	}
	
	private boolean isSameMainDomain(String st1,String st2){
		if(isIP(st1)||isIP(st2)){
			return st1.equals(st2);
		}
		while(!isTopDomain(st1)&&st1.indexOf(".")>0)
			st1=st1.substring(st1.indexOf(".")+1);
		while(!isTopDomain(st2)&&st2.indexOf(".")>0)
			st2=st2.substring(st2.indexOf(".")+1);
		return st1.equals(st2);
	}
	
	private boolean isIP(String domain){
		if(null==domain)
			return false;
		if(domain.length()>0&&domain.replaceFirst("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}", "").length()==0){
			return true;
		}
		return false;
	}
	
	private boolean isTopDomain(String domain){
		if(null==domain)
			return false;
		domain=domain.toLowerCase();
		if(domain.indexOf(".")>0){
			String[] st=domain.split("\\.");
			int num=st.length;
			boolean isAllmain=true;
			for(int i=1;i<num;i++){
				if(!isMain(st[i])){
					isAllmain=false;
				}
			}
			if(!isMain(st[0])&&isAllmain)
				return true;
			else
				return false;
		}else if(domain.indexOf(".")==0){
			return false;
		}
		return true;
	}
	
	/////////////////////2级域名判定
	public static boolean is2Domain(String domain){
		if(null==domain)
			return false;
		domain=domain.toLowerCase();
		// Same test shifted one label to the right: the second label must be outside the table and
		// all labels after it inside, so "news.sina.com.cn" passes. A one-dot name such as "a.com"
		// fails because "com" is in the table.
		if(domain.indexOf(".")>0){
			String[] st=domain.split("\\.");
			int num=st.length;
			boolean isAllmain=true;
			for(int i=2;i<num;i++){
				if(!isMain(st[i])){
					isAllmain=false;
				}
			}
			if(!isMain(st[1])&&isAllmain)
				return true;
			else
				return false;
		}else if(domain.indexOf(".")==0){
			return false;
		}
		return true;
	}
	
	private static boolean isMain(String domain){
		if(null==domain)
			return false;
		if(null!=mainMap.get(domain))
			return true;
		else
			return false;
	}
	
	//////////////获得主域名
	
	public String getDomain(String url){
		if(null==url)
			return "";
		int index=0;
		// The cut happens only when the scheme appears beyond index 1, so a URL that already
		// starts with its scheme is left as is.
		if((index=url.toLowerCase().lastIndexOf("http://"))>1){
			url=url.substring(index);
		}else 	if((index=url.toLowerCase().lastIndexOf("https://"))>1){
			url=url.substring(index);
		}
		try {
			URL u = new URL(url);
			String top=u.getHost();
			while(!isTopDomain(top)&&top.indexOf(".")>0){//不是顶级域名但是有"."
				top=top.substring(top.indexOf(".")+1);
			}
			// If stripping ended on a bare suffix, as host "co.com" reducing to "com", the full
			// host is returned instead.
			if(null!=top&&top.indexOf(".")<0&&null!=mainMap.get(top)){
				top=u.getHost();
			}
			return top;
		} catch (MalformedURLException e) {
			LogException.errLog(e);
			// Null input gives "", but an unparsable URL gives null after logging.
			return null;
		}
	}
	
	//////////////获得2级域名
	
	public static String get2Domain(String url){
		if(null==url)
			return "";
		int index=0;
		if((index=url.toLowerCase().lastIndexOf("http://"))>1){
			url=url.substring(index);
		}else 	if((index=url.toLowerCase().lastIndexOf("https://"))>1){
			url=url.substring(index);
		}
		try {
			URL u = new URL(url);
			String top=u.getHost();
			top=top.toLowerCase();
			while(!is2Domain(top)&&top.indexOf(".")>0){//不是二级域名但是有"."
				top=top.substring(top.indexOf(".")+1);
			}
			// "a.com" reduces to the listed suffix "com", so the full host "a.com" is kept.
			if(top.indexOf(".")<0&&null!=mainMap.get(top)){
				top=u.getHost();
			}
			if(top.startsWith("www."))
				top=top.substring(4);
			return top;
		} catch (MalformedURLException e) {
			LogException.errLog(e);
			return null;
		}
	}
	
	public static void main(String[] args){
		String st1="http://www.autohome.com.cn/";
		Domain dom=new Domain();
		
		System.out.println(dom.getDomain(st1));
	}
}
