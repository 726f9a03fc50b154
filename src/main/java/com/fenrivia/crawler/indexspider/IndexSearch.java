/*
 * Downloads detail pages for sites with spider way 1. indexList builds the index pages: the entry
 * URL, plus next-page URLs taken either from a rule or from a marked block on the entry page.
 * indexPageDownLoad then pulls detail links from between the prefix and suffix markers on each
 * index page and saves each unseen link. Both methods first replace the gather's siteName with a
 * meta-refresh target when NewspapersUrl finds one, so the passed Gather is changed. Saved URLs go
 * into the shared VisitedUrl.visitedDetail set.
 */
package com.fenrivia.crawler.indexspider;

import com.fenrivia.crawler.MainSpider;
import com.fenrivia.crawler.entity.Gather;
import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.fun.Encode;
import com.fenrivia.crawler.general.page.SaveHtml;
import com.fenrivia.crawler.indexspider.fun.NextPageRuleParser;
import com.fenrivia.crawler.indexspider.fun.page.PageLink;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 指定网址 下载全部内容
 */

public class IndexSearch {
	public void indexPageDownLoad(Gather webSite){
		if(webSite==null){
			return ;
		}
		
		PageLink pageLink = new PageLink();
		/*
		 * url:             入口页(intubationUrl)
		 * prefix:          入口页(intubationUrl) 开始标签 
		 * suffix:          入口页(intubationUrl) 结束标签
		 * encode:          入口页(intubationUrl)默认编码  （可不选）
		 * outregex:        可过滤正则
		 * jsParser:        js 过滤内容 【true,false】
		 */
		String prefix = webSite.getPrefix();
		String suffix = webSite.getSuffix();
		String encode = webSite.getEncode();
		String outRegex = webSite.getOutregex();
		String jsParser = webSite.getJsparser();
		
		String newspaperUrl = NewspapersUrl.getUrl(webSite.getSiteName(),encode);
		if(newspaperUrl!=null&&!newspaperUrl.equals("")){
			webSite.setSiteName(newspaperUrl);
		}
		
		List<String> indexUrlList = indexList(webSite);
		for (String indexUrl : indexUrlList) {
			System.out.println(indexUrl);
			List<String> webList = pageLink.getPageLinks(indexUrl,
					prefix, suffix, encode, outRegex, jsParser);
			// An index page that yields no links, or a null list, is skipped.
			if (webList == null || webList.size() <= 0)
				continue;

			for (String url : webList) {
				if (!VisitedUrl.visitedDetail.contains(url)) {
					if(url.contains("tv.sohu.com")){
						url = url.replace("%3A", ":");
						url = url.replace("%2F", "/");
						Pattern pattern = Pattern.compile("u=(http.*?)\\&k=");
						Matcher matcher = pattern.matcher(url);
						if(matcher.find()){
							url = matcher.group(1);						
						}
					}
					// The encoding is detected for each detail page instead of using the site's
					// configured encode.
					String encoding = new Encode().getEncode(url,true);
					SaveHtml.htmlSourceToFile(url, new MainSpider().createFile(url, GlobalStatic.filePath), encoding, 0,String.valueOf(webSite.getId()));
					VisitedUrl.visitedDetail.add(url);					
				} else {
					System.out.println(url + "已访问，过滤。。。");
				}
			}
		}
	}
	
	public List<String> indexList(Gather webSite){
		if(webSite==null){
			return null;
		}
				
		// When called from indexPageDownLoad the name has already been replaced, so this looks for
		// a refresh on the target page and takes one more hop if that page redirects too.
		String newspaperUrl = NewspapersUrl.getUrl(webSite.getSiteName(), webSite.getEncode());
		if(newspaperUrl!=null&&!newspaperUrl.equals("")){
			webSite.setSiteName(newspaperUrl);
		}
		
		List<String> nextPageList = null;
		PageLink pageLink = new PageLink();
		List<String> indexUrlList = new ArrayList<String>();
		// The entry page is always first, so it is crawled even when no next pages are found.
		indexUrlList.add(webSite.getSiteName());
		
		// A non-empty next-page rule takes precedence; otherwise next-page links come from the
		// block between nextPagePrefix and nextPageSuffix on the entry page, with no filter regex.
		if(webSite.getNextPageRule()!=null&&!webSite.getNextPageRule().equals(""))
			nextPageList = NextPageRuleParser.nextPageUrl(webSite.getNextPageRule());
		else
			nextPageList = pageLink.getPageLinks(webSite
					.getSiteName(), webSite.getNextPagePrefix(),
					webSite.getNextPageSuffix(), webSite.getEncode(), null,
					webSite.getJsparser());
		if(nextPageList!=null&&nextPageList.size()>0){
			for(String nextUrl:nextPageList){
				// Duplicates are dropped while keeping first-seen order.
				if(!indexUrlList.contains(nextUrl))
					indexUrlList.add(nextUrl);
			}
		}
		return indexUrlList;
	}
	

	/**
	 * Prints the links PageLink finds on one sample index page, with empty next-page settings.
	 */
	public static void main(String[] args) throws MalformedURLException {

		String url = "http://zjdaily.zjol.com.cn/html/2012-05/08/node_18.htm";
		String prefix = "<ul class=\"main-ed-articlenav-list\" >";
		String suffix = "</ul>";
		
		String nextPageRule = "";
		String nextPagePrefix = "";
		String nextPageSuffix = "";
		
		String encode = "utf-8";

		Gather webSite = new Gather();
		webSite.setSiteName(url);
		webSite.setPrefix(prefix);
		webSite.setSuffix(suffix);
		webSite.setNextPageRule(nextPageRule);
		webSite.setNextPagePrefix(nextPagePrefix);
		webSite.setNextPageSuffix(nextPageSuffix);
		webSite.setEncode(encode);
		
		PageLink p = new PageLink();
		List<String> list1 = p.getPageLinks(webSite);
		for (String s : list1) {
			System.out.println(s);
		}

	}

}
