/*
 * Holds two shared static URL sets, built with equal size arguments, which the crawl and
 * pagination code check and add to.
 */
package com.fenrivia.crawler.urlvisite;

public class VisitedUrl {
	public static final int BUFFER_SIZE = 400000000;
	public static final int ADD_COUNT = BUFFER_SIZE/10;
	
	public static final SimpleBloomFilter<String> visitedDetail =new SimpleBloomFilter<String>(BUFFER_SIZE, ADD_COUNT);// 存放已处理的url
	
	public static final SimpleBloomFilter<String> visitedWeb =new SimpleBloomFilter<String>(BUFFER_SIZE, ADD_COUNT);// 存放已处理的url
}
