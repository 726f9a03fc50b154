/*
 * Exercises DB on tables that are emptied before every test: grouping valid crawl sites by main
 * domain, importing keywords from a text file, and choosing the table for stored articles while
 * skipping duplicates. Results are read back through DB itself or through count, which runs a
 * one-value SQL query on a connection from PoolManager.
 */
package com.fenrivia.crawler.db;

import static org.junit.Assert.assertEquals;

import com.fenrivia.crawler.TestSupport;
import com.fenrivia.crawler.entity.Gather;
import com.fenrivia.crawler.entity.Keywords;
import com.fenrivia.crawler.general.classes.LinkDesc;
import com.fenrivia.crawler.indexspider.fun.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DBTest {

	@Before
	public void setUp() throws Exception {
		// Counts and group sizes below are exact, so each test must start with no rows left by an
		// earlier one.
		TestSupport.emptyTables();
	}

	/**
	 * Returns the integer in the first column of the first row; the try block closes the result
	 * set and the connection even when the query fails.
	 */
	private static int count(String sql) throws Exception {
		try (Connection conn = PoolManager.getConnection();
				ResultSet rs = conn.createStatement().executeQuery(sql)) {
			// Every query passed here is a count(*), which always yields one row, so the result of
			// next() is not checked.
			rs.next();
			return rs.getInt(1);
		}
	}

	/** J14 and J1: valid sites grouped by main domain, each with its crawl settings. */
	@Test
	public void sitesAreGroupedByMainDomain() throws Exception {
		TestSupport.demoData();
		// Adds one valid and one invalid (isvalid 0) site of other.org. The map must then hold two
		// domains: example.com from the demo data, and other.org with only its valid site.
		TestSupport.sql("insert into sys_gather(sitename,spiderWay,isvalid) values"
				+ "('http://www.other.org/',1,1),('http://old.other.org/',1,0)");
		HashMap<String, List<Gather>> map = new DB().getWebSit();
		assertEquals(2, map.size());
		assertEquals(2, map.get("example.com").size());
		assertEquals(1, map.get("other.org").size());
		// Takes the second example.com entry, so the test depends on the order in which getWebSit
		// lists the demo sites.
		Gather breadthFirst = map.get("example.com").get(1);
		assertEquals(2, breadthFirst.getSpiderWay());
		assertEquals(2, breadthFirst.getDepth());
		// The Java literal holds the regex /article/\d+\.html with single backslashes.
		assertEquals("/article/\\d+\\.html", breadthFirst.getOutregex());
	}

	/** J13: a file's distinct non-blank lines become keywords that getkeyword(1) returns. */
	@Test
	public void keywordFileIsImported() throws Exception {
		File file = new File("target/keywords.txt");
		// Five lines: 浦发 twice, an empty line and a spaces-only line, so two keywords remain, in
		// first-seen order.
		Files.write(file.toPath(), "浦发\n\n南京\n  \n浦发\n".getBytes("UTF-8"));
		new DB().insertKeyword(new FileUtil().getDataFromFile(file.getPath(), "utf-8"));
		List<String> names = new ArrayList<String>();
		for (Keywords k : new DB().getkeyword(1))
			names.add(k.getName());
		assertEquals(Arrays.asList("浦发", "南京"), names);
	}

	/** insertArticle picks the table from the URL and skips both kinds of duplicate. */
	@Test
	public void articlesGoToTheirTableOnce() throws Exception {
		DB db = new DB();
		// The blog host wins over the /bbs/ path, so this row goes to db_blog and the next two go
		// to db_forum.
		db.insertArticle(new LinkDesc("t1", "http://blog.example.com/bbs/1.html", "s", new Date(), null), "site");
		db.insertArticle(new LinkDesc("t2", "http://bbs.example.com/2.html", "s", new Date(), null), "site");
		db.insertArticle(new LinkDesc("t3", "http://www.tianya.cn/3.html", "s", new Date(), null), "site");
		db.insertArticle(new LinkDesc("t4", "http://news.example.com/4.html", "s", null, null), "site");
		// The same URL again and then an empty title: neither adds a row, which leaves one in
		// db_news.
		db.insertArticle(new LinkDesc("t4", "http://news.example.com/4.html", "s", null, null), "site");
		db.insertArticle(new LinkDesc("", "http://news.example.com/5.html", "s", null, null), "site");
		assertEquals(1, count("select count(*) from db_blog"));
		assertEquals(2, count("select count(*) from db_forum"));
		assertEquals(1, count("select count(*) from db_news where fldVector='新闻' and Webname='site'"));
		// same title, same day, same site, stored before with a comment link: skipped
		TestSupport.sql("update db_news set fldpinglunurl='http://news.example.com/c/4'");
		db.insertArticle(new LinkDesc("t4", "http://news.example.com/4b.html", "s", new Date(), null), "site");
		assertEquals(1, count("select count(*) from db_news"));
		// Same title on the same day but for site "other": this one is stored, so the site is part
		// of the duplicate check.
		db.insertArticle(new LinkDesc("t4", "http://news.example.com/4c.html", "s", new Date(), null), "other");
		assertEquals(2, count("select count(*) from db_news"));
	}
}
