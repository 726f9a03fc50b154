package com.fenrivia.crawler.entity;

import java.util.List;

/**
 * 定义全局变量
 */
public class GlobalStatic {
	
	/**
	 * These start as null and must be assigned before any database access.
	 */
	public static String DBDRIVER;	//数据库 驱动
	public static String DBURL;		//数据库 路径
	public static String DBUSER;	//数据库 用户
	public static String DBPASSWORD;//数据库 密码

	public static String crawEncoding; //爬虫指定的编码
	
	public static int count = 0; //URL顺序
	
	public static String proxy=""; //代理地址
	public static String port="";
	public static String name="";
	public static String pass="";
	
	public static String filePath=""; //数据存储文件的路径
	
	/**
	 * The list fields start as null, so callers must set them before iterating.
	 */
	public static List<String> urlList=null;//存放要爬取的URL的列表
	public static String regex=""; //URL中的过滤词
	public static List<Integer> userIdList=null; //爬取微博文件用户的ID
	public static List<String> userNameList=null; //爬取微博文件用户的name
	public static List<Keywords> searchWordlList=null; //搜索引擎的关键词
	public static int loopTime; //爬虫循环工作的间隔
	public static int qwTime; //爬虫搜索爬取循环间隔时间
	
	public static List<Keywords> eventKeyWords=null; //包含主题词和事件词的集合
	
	/**
	 * Equals 86400.
	 */
	public static int DAYMIN=24*60*60; //1天的秒数
	public static int MAXSEARCH=800;
	
	public static int MMIN=1000;
}
