/*
 * Reads crawl configuration from the database and writes crawl results back to it, borrowing a
 * pooled connection per call and freeing it in finally. Keywords and site rules are loaded as
 * lists, or grouped by domain for the site rules. insertArticle routes an article to a table
 * chosen from its URL and skips it if the URL, or the same title on the same day from the same
 * source, is already stored. Read failures print a stack trace and return whatever was collected
 * so far, possibly an empty list or map.
 */
package com.fenrivia.crawler.db;

import com.fenrivia.crawler.entity.Gather;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.fun.Domain;
import com.fenrivia.crawler.fun.LogException;
import com.fenrivia.crawler.general.classes.LinkDesc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DB {

	/**
	 * 取得种子库
	 * 
	 * @return keywordList
	 */
	public List<Keywords> getkeyword(int isValid) {
		// isValid is concatenated into the SQL, so only rows whose isvalid equals it and whose
		// ismeta is non-zero are read.
		String sql = "select name,industryId"
				+ " from sys_keyword where ismeta!=0 and isvalid=" + isValid;
		List<Keywords> infoList = new ArrayList<Keywords>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// 连结初始化
		try {
			Keywords keyword = null;
			conn = PoolManager.getConnection();// 取出一个连接
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				keyword = new Keywords();
				String name = rs.getString(1);
				int industryId = rs.getInt(2);
				// Keywords whose name is blank after trimming are skipped.
				if (name.trim().equals("")) {
					continue;
				}
				keyword.setIndustryId(industryId);
				keyword.setName(name);
				infoList.add(keyword);
			}
			if (null != rs) {
				rs.close();
			}
			if (null != pstmt) {
				pstmt.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// 关闭连接
			try {
				// Closing again here also covers the case where an exception skipped the closes in
				// the try block.
				if (null != rs) {
					rs.close();
				}
				if (null != pstmt) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The connection always goes back to the pool, even after an SQLException.
			PoolManager.freeConnection(conn);// 将连接放到连接池中

		}
		return infoList;
	}

	/**
	 * 读取网站信息
	 */
	public HashMap<String, List<Gather>> getWebSit() {
		String sql = "select * from sys_gather where isvalid=1";
		HashMap<String, List<Gather>> siteMap = new HashMap<String, List<Gather>>();
		List<Gather> websiteList = null;

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// 连结初始化
		try {
			Domain domain = new Domain();
			Gather webSite = null;
			conn = PoolManager.getConnection();// 取出一个连接
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				String url = rs.getString("sitename");
				// Rows with an empty sitename are skipped and never reach the map.
				if (url.equals("")) {
					continue;
				}
				webSite = new Gather();
				webSite.setId(rs.getInt("id"));
				webSite.setSiteName(url);
				webSite.setDescription(rs.getString("description"));
				webSite.setPrefix(rs.getString("prefix"));
				webSite.setSuffix(rs.getString("suffix"));
				webSite.setNextPageRule(rs.getString("nextpagerule"));
				webSite.setNextPagePrefix(rs.getString("nextpageprefix"));
				webSite.setNextPageSuffix(rs.getString("nextpagesuffix"));
				webSite.setEncode(rs.getString("encode"));
				webSite.setOutregex(rs.getString("outregex"));
				webSite.setJsparser(rs.getString("jsparser"));
				webSite.setSpiderWay(rs.getInt("spiderWay"));
				webSite.setDepth(rs.getInt("depth"));
				// Sites are grouped by domain. Two rows whose URLs share a domain land in the same
				// list, in query order.
				String urlDom = domain.getDomain(url);
				if (siteMap.containsKey(urlDom)) {
					websiteList = siteMap.get(urlDom);
				} else {
					websiteList = new ArrayList<Gather>();
				}
				websiteList.add(webSite);
				siteMap.put(urlDom, websiteList);
			}
			if (null != rs) {
				rs.close();
			}
			if (null != pstmt) {
				pstmt.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != pstmt) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			PoolManager.freeConnection(conn);// 将连接放到连接池中
		}
		return siteMap;
	}

	/**
	 * 读取网站信息
	 */
	public List<Gather> getWebSit1() {
		// Same query as getWebSit, but the result is returned as one flat list and rows with an
		// empty sitename are kept.
		String sql = "select * from sys_gather where isvalid=1";
		List<Gather> websiteList = new ArrayList<Gather>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// 连结初始化
		try {
			Gather webSite = null;
			conn = PoolManager.getConnection();// 取出一个连接
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				webSite = new Gather();
				webSite.setId(rs.getInt("id"));
				webSite.setSiteName(rs.getString("sitename"));
				webSite.setDescription(rs.getString("description"));
				webSite.setPrefix(rs.getString("prefix"));
				webSite.setSuffix(rs.getString("suffix"));
				webSite.setNextPageRule(rs.getString("nextpagerule"));
				webSite.setNextPagePrefix(rs.getString("nextpageprefix"));
				webSite.setNextPageSuffix(rs.getString("nextpagesuffix"));
				webSite.setEncode(rs.getString("encode"));
				webSite.setOutregex(rs.getString("outregex"));
				webSite.setJsparser(rs.getString("jsparser"));
				webSite.setSpiderWay(rs.getInt("spiderWay"));
				webSite.setDepth(rs.getInt("depth"));
				websiteList.add(webSite);
			}
			if (null != rs) {
				rs.close();
			}
			if (null != pstmt) {
				pstmt.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != pstmt) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			PoolManager.freeConnection(conn);// 将连接放到连接池中

		}
		return websiteList;
	}

	/**
	 * 将爬取到的词入库
	 * 
	 * @param list
	 */
	public void insertKeyword(List<String> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String sql = "insert into sys_keyword (name) values(?)";
			conn = PoolManager.getConnection();
			// Each keyword gets its own prepared statement. The first SQLException ends the loop,
			// so later keywords are not inserted.
			for (String keyword : list) {
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, keyword);
				pstmt.executeUpdate();
				pstmt.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != pstmt) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			PoolManager.freeConnection(conn);
		}
	}

	/**
	 * Prints every domain key followed by its grouped site names, after the same settings and pool
	 * start-up as the spider.
	 */
	public static void main(String[] args) {
		InitData.init();// 初始化全局系统变量
		PoolManager.StartPool();// 初始化数据库连接池
		HashMap<String, List<Gather>> mapSite = new DB().getWebSit();
		for (Map.Entry<String, List<Gather>> m : mapSite.entrySet()) {
			System.out.println(m.getKey());
			for (Gather webSite : m.getValue()) {
				System.out.println("----" + webSite.getSiteName());
			}
		}
	}

	/**
	 * 正文存储
	 * 
	 * @param linkDesc
	 * @param source
	 */
	public void insertArticle(LinkDesc linkDesc, String source) {
		if (linkDesc == null) {
			return;
		}
		String url = linkDesc.url;
		if (url == null || url.equals("")) {
			System.out.println("url 为空，过滤......");
			return;
		}
		String title = linkDesc.title;
		// Non-breaking-space entities are turned into spaces before the blank-title check, so a
		// title made only of them is rejected.
		if (title != null) {
			title = title.replace("&nbsp;", " ").trim();
		}
		if (title == null || "".equals(title)) {
			System.out.println(url + "  title为空，过滤......");
			return;
		}
		String content = linkDesc.source;
		if (content == null || "".equals(content)) {
			System.out.println(url + "正文为空，过滤...");
			return;
		}
		String articleType = "搜索";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String tableName = "db_search";
		// The blog test runs first. A URL containing both "blog" and "bbs" therefore goes to
		// db_blog with type 博客, and anything unmatched goes to db_news.
		if (url.contains("blog")) {
			tableName = "db_blog";
			articleType = "博客";
		} else if (url.contains("bbs") || url.contains("forum")
				|| url.contains("mop.com") || url.contains("tianya.cn")
				|| url.contains("club") || url.contains("tieba.baidu.com")) {
			tableName = "db_forum";
			articleType = "论坛";
		} else {
			tableName = "db_news";
			articleType = "新闻";
		}
		String sql = "insert into " + tableName
				+ " (fldRecdId,fldtitle,fldauthor,Fldcontent,"
				+ "fldrecddate,fldUrlAddr,fldVector,Webname) values(?,?,?,?,?,?,?,?)";
		// The first duplicate check matches the exact URL among rows whose fldpinglunurl is null.
		String sameUrlSql = "select * from " + tableName
				+ " where fldUrlAddr=? and fldpinglunurl is null";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			conn = PoolManager.getConnection();
			ps = conn.prepareStatement(sameUrlSql);
			ps.setString(1, linkDesc.url);
			rs = ps.executeQuery();
			if (rs.next()) {
				System.out.println(url + "已存在，过滤。。。");
				// The finally block still closes rs and ps and frees the connection on this early
				// return.
				return;
			}
			rs.close();
			ps.close();
			// A missing date is set to now, and that value is also written to linkDesc itself.
			if (linkDesc.date == null) {
				linkDesc.date = new Date();
			}
			// The second check matches the same title, source and publishing day. The day is
			// formatted yyyy-MM-dd and wrapped in % for LIKE, so any time on that day matches.
			sql = "select * from " + tableName + " where fldtitle=?"
					+ " and fldrecddate like ? and Webname=?"
					+ " and fldpinglunurl != ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, title);
			ps.setString(2, "%" + sdf.format(linkDesc.date) + "%");
			ps.setString(3, source);
			ps.setString(4, linkDesc.url);
			rs = ps.executeQuery();
			if (rs.next()) {
				System.out.println(url + "在同一网站发布多次，过滤......");
				rs.close();
				ps.close();
				return;
			}
			rs.close();
			ps.close();
			sql = "insert into " + tableName + " (fldRecdId,fldtitle,Fldcontent,"
					+ "fldrecddate,fldUrlAddr,fldVector,Webname) values(?,?,?,?,?,?,?)";
			// The id is 14 timestamp digits, a literal 0, then a random number from 1000 to 9999,
			// for 19 characters in all. For example, random 0.5 gives (int)(5.5*1000) = 5500.
			SimpleDateFormat idFormat = new SimpleDateFormat("yyyyMMddHHmmss0");
			SimpleDateFormat recordDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateStr = idFormat.format(new Date());
			String randomNum = String
					.valueOf((int) ((Math.random() * 9 + 1) * 1000));
			String fldRecdId = dateStr + randomNum;
			ps = conn.prepareStatement(sql);
			ps.setString(1, fldRecdId);
			ps.setString(2, title);
			ps.setString(3, content);
			ps.setString(4, recordDateFormat.format(linkDesc.date));
			ps.setString(5, url);
			// fldVector stores the article type chosen from the URL above.
			ps.setString(6, articleType);
			ps.setString(7, source);
			ps.executeUpdate();
			System.out.println("---------保存正文成功！-------");
		} catch (SQLException e) {
			LogException.errLog("正文保存失败！");
			LogException.errLog(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
			}
			PoolManager.freeConnection(conn);
		}
	}
}
