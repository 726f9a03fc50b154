/*
 * Holds one domain with its links and a link count fixed at construction. Groups sort by count
 * from largest to smallest and then by domain. The text form is a header line followed by one link
 * per line.
 */
package com.fenrivia.crawler.general.search.meta;

import java.util.List;

/**
 *  关联链接存放对象
 *  按主域名保存该站点下的链接。
 *
 */
public class RetLink implements Comparable<RetLink> {

	/**
	 * 主域名
	 */
	private String domain;
	
	/**
	 * 该domain下所有的链接
	 */
	private List<String> links;
	
	/**
	 * 该domain所有link的size
	 */
	private int size;

	
	public RetLink( String domain, List<String> links) {

		this.domain = domain;
		this.links = links;
		// size is taken once here, so later changes to the list are not reflected in sorting.
		if(links == null || links.size() <= 0){
			this.size = 0;
		} else {
			this.size = links.size();
		}
	}

	@Override
	public String toString() {

		// Example output: a blank line, then "#####=== Doamin:a.com<TAB>size:2 ===#####", then
		// each link on its own line.
		StringBuilder builder = new StringBuilder("\n#####=== Doamin:"
				+ domain + "\t" + "size:" + size + " ===#####\n");
		
	    if(links != null){
		    for(String line : links){
		    	builder.append( line + "\n" );
		    }
	    }
		
		return builder.toString();
	}

	// 链接降序，数量相同时按域名排序
	@Override
	public int compareTo(RetLink rl) {
		// Sizes 5 and 3 put the 5 group first. Equal sizes for a.com and b.com order
		// alphabetically. A null domain on either side returns 0, so a TreeSet would keep only one
		// of the two.
		if(this.size < rl.size)
			return 1;
		else if(this.size > rl.size)
			return -1;
		else if(this.domain == null || rl.domain == null)
			return 0;
		else return this.domain.compareTo(rl.domain);
	}
	
}
