package com.fenrivia.crawler.webparser.fun;

/**
 *过滤关键词
 */
public class FilterWord {
	//过滤www.** 相同内容，防止多次重复下载。
	public static String getFilterWord(String url){
		String filterWord=url;
		if(url.endsWith(".html")||url.endsWith(".htm")||url.endsWith(".shtml")){
			int index=url.lastIndexOf("/");
			if(index>0){
				filterWord=url.substring(0,index+1);
			}	
		}
		if(filterWord.startsWith("http://www.")){
			filterWord = filterWord.substring(filterWord.indexOf("http://www.")+11);
		}	
		return filterWord;
	}
	
	public static String getFilterWord1(String url){
		String filterWord="";
		int first=url.indexOf("://");
		if(first>=0){
			url=url.substring(first+3);
			first=url.indexOf("www.");
			if(first>=0){
				url=url.substring(first+4);
			}	
			first=url.indexOf(".");
			if(first>=0){
				filterWord = url.substring(0,first);
			}
		}
		
		return filterWord;
	}

	public static void main(String[] args) {
		String url="http://tieba.baidu.com/f?kw=%B5%E7%D0%C5&pn=0";
		String filterWord = getFilterWord(url);
		System.out.println(filterWord);

	}


}
