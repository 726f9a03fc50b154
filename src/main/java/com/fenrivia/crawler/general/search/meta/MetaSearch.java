/*
 * Gathers links from Baidu result pages for a list of keywords, or takes a ready-made URL list,
 * and groups them by the main domain that Domain.getDomain returns. The groups come back as a
 * TreeSet of RetLink, ordered by link count from largest to smallest, then by domain. The
 * storeFile overloads also write each group's text form to that file, overwriting it. Links whose
 * domain cannot be found are dropped. Visited URLs are not checked.
 */
package com.fenrivia.crawler.general.search.meta;

import com.fenrivia.crawler.fun.Domain;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.general.classes.RetSearch;
import com.fenrivia.crawler.general.search.baidu.BaiDu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MetaSearch {

	private Domain domainInst = new Domain();
	
	private static final int MMIN = 1000;// 毫秒单位
	private static final int DAYMIN = 60 * 60 * 24;// 一天是多少秒
	private static final int MAXSEARCH = 800;// 每天搜索次数上限
	
	public MetaSearch(){
		
	}
	
	/**
	 * 百度接口采集关联链接
	 * @param keywords 最好传递有关联的关键词
	 * @return RELinks
	 */
	public Set<RetLink> exRelativeLinksByBaidu(List<String> keywords){
		
		// Returns null for a null or empty keyword list, before any search is run.
		if(keywords == null || keywords.size() <= 0){
			return null;
		}
		
		// 待归类的链接
        List<String> links = null;
        // 按主域名归类的链接
        Map<String, List<String>> maps = new HashMap<String, List<String>>();
		
		// 开始采集关联链接	
        int sumKey=keywords.size();
		for (String sw:keywords) {
			
			if (sw == null || sw.equals(""))
				continue;
			//将关键词中的+替换成%20的形式
			sw=sw.replace("+", "%20");
			//百度搜索
			BaiDu engine = new BaiDu();
			
			int maxMin = MetaSearch.DAYMIN/ MetaSearch.MAXSEARCH;
			int nowMin = DAYMIN/sumKey;
			int max=0;
			if(nowMin*2>maxMin){
				max=maxMin*2;
			}else{
				max=nowMin;
			}
			// This uses getUrlArray and getRetSearchs, not the numbered variants that EventSearch
			// calls.
			String[] urlList = engine.getUrlArray(sw);
			if (urlList == null || urlList.length == 0)
				continue;
			
			for (int urlIndex = 0; urlIndex < urlList.length; urlIndex++) {
				RetSearch rs = engine.getRetSearchs(urlList[urlIndex]);
				if (rs == null)
					continue;
				List<LinkDesc> l = rs.list;
				for (LinkDesc link : l) {
					String u = link.url;
					if (null == u)// url必须非空
						continue;
					
					// 获取链接的主域名
					String domain = domainInst.getDomain(u);
					if(null == domain)
					// 没有获取到主域名,跳过
						continue;
					
					// 暂时不考虑访问过的url检查
					
					// 同一个主域名，准备
					links = maps.get(domain);
					if(links == null)
					links = new ArrayList<String>();
					links.add(u);
					maps.put(domain,links);
				}
			}
			
		}
		
		// 链接由大到小排序
		Set<RetLink> set = new TreeSet<RetLink>();
		
		// Map keys are distinct and non-null, so RetLink.compareTo never returns 0 between them
		// and no group is lost in the TreeSet.
		for(Map.Entry<String, List<String>> entry:maps.entrySet()){
			String key = entry.getKey();
			RetLink rl = new RetLink(key,entry.getValue());
			set.add(rl);
		}
		
		return set;
	}
	
	/**
	 * 百度接口采集关联链接，并写入指定文件
	 * @param keywords 最好传递有关联的关键词
	 * @return RELinks
	 */
	public Set<RetLink> exRelativeLinksByBaidu(List<String> keywords, String storeFile){
		
		Set<RetLink> set = exRelativeLinksByBaidu(keywords);
		
		// A blank or null storeFile returns null even though the search ran, unlike
		// sortLinks(links, storeFile), which still returns the set.
		if(set != null && storeFile != null && !"".equals(storeFile.trim())){
			FileWriter fw = null;
			try {
				// FileWriter overwrites the file and uses the platform default encoding.
				fw = new FileWriter(new File(storeFile));
				for(RetLink rl : set){
					fw.write(rl.toString());
				}
				
				fw.flush();
				
				fw.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return set;
		}
		
		return null;
	}
	
	
	/**
	 * 待指定的url列表对应的链接划分站点保存并由大到小排序
	 * 
	 * @param links
	 */
	public Set<RetLink> sortLinks(List<String> links){
		
		if(links == null || links.size() <= 0){
			return null;
		}
		
		// 按主域名归类的链接
        Map<String, List<String>> maps = new HashMap<String, List<String>>();
        // This is the same grouping as in exRelativeLinksByBaidu, applied to the given URLs
        // instead of search results.
        List<String> list = null;
        
        for(String link : links){
        	// 获取链接的主域名
			String domain = domainInst.getDomain(link);
			if(null == domain)
			// 没有获取到主域名,跳过
				continue;
			
			// 同一个主域名，准备
			list = maps.get(domain);
			if(list == null)
			list = new ArrayList<String>();
			list.add(link);
			maps.put(domain,list);
        }
        
        // 链接由大到小排序
        Set<RetLink> set = new TreeSet<RetLink>();
        
        for(Map.Entry<String, List<String>> entry:maps.entrySet()){
			String key = entry.getKey();
			RetLink rl = new RetLink(key,entry.getValue());
			set.add(rl);
		}
		
		return set;
	}
	
	/**
	 * 待指定的url列表对应的链接划分站点保存并由大到小排序
	 * 
	 * @param links
	 */
	public Set<RetLink> sortLinks(List<String> links,String storeFile){
		
		if(links == null || links.size() <= 0){
			return null;
		}
		
		Set<RetLink> set = sortLinks(links);
		// The set is returned whether or not a file name was given. Writing needs a non-empty
		// list, which the check above guarantees.
		if(storeFile != null && !"".equals(storeFile.trim())){
			FileWriter fw = null;
			try {
				fw = new FileWriter(new File(storeFile));
				for(RetLink rl : set){
					fw.write(rl.toString());
				}
				
				fw.flush();
				
				fw.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return set;
	}
	
	/**
	 * Demo run with two keywords that writes the groups to a file and then prints them.
	 */
	public static void main(String[] args) {
		
		MetaSearch ms = new MetaSearch();
		List<String> keys = new ArrayList<String>();
		keys.add("浦发");
		keys.add("南京");
		Set<RetLink> set = ms.exRelativeLinksByBaidu(keys,"D:/RetLink.txt");
		
		for(RetLink rl : set){
			System.out.println(rl.toString());
		}
	}
}
