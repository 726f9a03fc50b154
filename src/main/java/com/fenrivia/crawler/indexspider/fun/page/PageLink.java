/*
 * Collects the distinct resolved links inside one region of a fetched page. Each overload swaps in
 * NewspapersUrl's substitute URL when one is returned, then fetches the HTML with GetHtml,
 * script-rendered when jsParser is "1". It cuts out the first text between the prefix and suffix
 * regexes, deletes each outRegex part from it, and resolves every href with GetLink.getRealURL
 * against the page URL. The Gather overload reads these settings from the entity and writes the
 * substitute URL back into it.
 */
package com.fenrivia.crawler.indexspider.fun.page;

import com.fenrivia.crawler.entity.Gather;
import com.fenrivia.crawler.fun.GetLink;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.indexspider.NewspapersUrl;
import com.fenrivia.crawler.indexspider.fun.GetHtml;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageLink
{
	
    /**
     * Returns null for an empty url, a null prefix or suffix, an empty fetch, or a region that is
     * not found; otherwise it returns a list that may be empty. prefix and suffix are compiled as
     * regex, so characters such as "(" or "." act as regex syntax, not literal text.
     */
    public ArrayList<String> getPageLinks(String url, String prefix, String suffix, String encode, String outRegex, String jsParser)
    {
        if ((url == null) || (url.equals(""))) {
			return null;
		}
		if ((prefix == null) || (suffix == null)) {
			return null;
		}
		// The substitute replaces both the address that is fetched and the base used to resolve
		// relative links.
		String newspaperUrl = NewspapersUrl.getUrl(url,encode);
		if((newspaperUrl!=null) && (!newspaperUrl.equals(""))){
            url = newspaperUrl;
        }
		URL u = null;
		try
		{
			// For URLs under this one site prefix, the base is forced to the site root, so
			// relative links resolve against the root rather than the page's own path.
			if(url.startsWith("http://www.foodprc.com/")){
				u = new URL("http://www.foodprc.com/");
			}
			else{
				u = new URL(url);
			}	
		} catch (MalformedURLException e) {
			// A malformed url is only logged. The page is still fetched, and u stays null as the
			// base for getRealURL.
			LogException.errLog(e);
		}
		String htmlsource = "";
		if(jsParser!=null && (jsParser.equals("1"))){
			htmlsource = new GetHtml().getJsHtml(url);
		}
		else{
			htmlsource = new GetHtml().getHtmlFromConn(url, encode);
		}
		if ((htmlsource == null) || (htmlsource.equals("")))
			return null;
		ArrayList<String> links = new ArrayList<String>();
		// DOTALL lets the region span several lines, and the lazy group ends at the first suffix
		// match after the prefix.
		Pattern pattern =Pattern.compile(prefix + "(.*?)" + suffix, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
		Matcher matcher = pattern.matcher(htmlsource);

		if (matcher.find()) {
			htmlsource = matcher.group(1);
			if(outRegex!=null){
				// outRegex is split on a literal "|", and each part is removed in turn as its own
				// regex, so no single part can contain "|".
				String[] outArray=outRegex.split("\\|");
				for(String outStr :outArray){
					htmlsource=htmlsource.replaceAll(outStr, "");
				}
			}
			// The bracket classes also accept "|" as a quote character, and the opening and
			// closing quotes need not match.
			String urlprefix = "href=[\"|']";
			String urlsuffix = "[\"|']";
			
			pattern = Pattern.compile(urlprefix + "(.*?)" + urlsuffix, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			matcher = pattern.matcher(htmlsource);
			while (matcher.find()) {
				String tempLink = matcher.group(1);
				// Links that resolve to null or "" are skipped, as are repeats, found with a
				// linear contains scan.
				tempLink = GetLink.getRealURL(u, tempLink);
				if ((tempLink == null) || (tempLink.equals("")) || links.contains(tempLink)) {
					continue;
				}
				links.add(tempLink);
			}
			// links is never null at this point, so the fallback runs exactly when no quoted href
			// gave a link. It captures up to the first whitespace, "|" or ">", so href=page2.htm>
			// yields page2.htm.
			if((links==null) || (links.size()==0)){
				// fall back to unquoted href values
				pattern = Pattern.compile("href=\\s*(.*?)[\\s|>]", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
				matcher = pattern.matcher(htmlsource);
				while (matcher.find()) {
					String tempLink = matcher.group(1);
					tempLink = GetLink.getRealURL(u, tempLink);
					if ((tempLink == null) || (tempLink.equals("")) || links.contains(tempLink)) {
						continue;
					}
					links.add(tempLink);
				}
			}
		}
		else {
			System.out.println("区域选择错误！");
			return null;
		}
		return links;
    }
    
    /**
     * Unlike the String overload, this one substitutes the URL before the empty-url check. So a
     * Gather with a blank site name still proceeds when NewspapersUrl supplies a substitute.
     */
    public ArrayList<String> getPageLinks(Gather webSite){
        if(webSite == null){
            return null;
        }
        String url = webSite.getSiteName();
        String prefix = webSite.getPrefix();
        String suffix = webSite.getSuffix();
        String encode = webSite.getEncode();
        String outRegex = webSite.getOutregex();
        String jsParser = webSite.getJsparser();
        // The substitute URL is written back to webSite, even when this method returns null below,
        // and is fetched and resolved against, as in the String overload.
        String newspaperUrl = NewspapersUrl.getUrl(webSite.getSiteName(),encode);
        if((newspaperUrl!=null) && (!newspaperUrl.equals(""))){
            webSite.setSiteName(newspaperUrl);
            url = newspaperUrl;
        }
        if ((url == null) || (url.equals(""))) {
			return null;
		}
		if ((prefix == null) || (suffix == null)) {
			return null;
		}
        URL u = null;
		try
		{
			if(url.startsWith("http://www.foodprc.com/")){
				u = new URL("http://www.foodprc.com/");
			}
			else{
				u = new URL(url);
			}	
		} catch (MalformedURLException e) {
			LogException.errLog(e);
		}
		String htmlsource = "";
		if(jsParser!=null && (jsParser.equals("1"))){
			htmlsource = new GetHtml().getJsHtml(url);
		}
		else{
			htmlsource = new GetHtml().getHtmlFromConn(url, encode);
		}
		if ((htmlsource == null) || (htmlsource.equals("")))
			return null;
		ArrayList<String> links = new ArrayList<String>();
		Pattern pattern =Pattern.compile(prefix + "(.*?)" + suffix, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
		Matcher matcher = pattern.matcher(htmlsource);
		
		if (matcher.find()) {
			htmlsource = matcher.group(1);
			if(outRegex!=null){
				String[] outArray=outRegex.split("\\|");
				for(String outStr :outArray){
					htmlsource=htmlsource.replaceAll(outStr, "");
				}
			}
			String urlprefix = "href=[\"|']";
			String urlsuffix = "[\"|']";
			
			pattern = Pattern.compile(urlprefix + "(.*?)" + urlsuffix, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			matcher = pattern.matcher(htmlsource);
			while (matcher.find()) {
				String tempLink = matcher.group(1);
				tempLink = GetLink.getRealURL(u, tempLink);
				if ((tempLink == null) || (tempLink.equals("")) || links.contains(tempLink)) {
					continue;
				}
				links.add(tempLink);
			}
			if((links==null) || (links.size()==0)){
				pattern = Pattern.compile("href=\\s*(.*?)[\\s|>]", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
				matcher = pattern.matcher(htmlsource);
				while (matcher.find()) {
					String tempLink = matcher.group(1);
					tempLink = GetLink.getRealURL(u, tempLink);
					if ((tempLink == null) || (tempLink.equals("")) || links.contains(tempLink)) {
						continue;
					}
					links.add(tempLink);
				}
			}
		}
		else {
			System.out.println("区域选择错误！");
			return null;
		}
		return links;
    }
    
    /**
     * Prints each link found in one table region of a page, fetched without script rendering.
     */
    public static void main(String[] args) {
		PageLink link = new PageLink();
		List<String> list = link.getPageLinks("http://xh.xhby.net/newxh/html/2012-06/11/node_2.htm", "<table cellspacing=0 cellpadding=2 width=100% border=0>", "</table>","utf-8", null,"0");
		for (String s : list) {
			System.out.println(s);
		}
	}
}
