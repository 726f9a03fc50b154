/*
 * Runs the site search jobs over the test web with the demo data loaded, then reads the stored
 * rows of db_news, db_blog and db_forum. It checks that each site's results are stored once, in
 * the table their URL calls for, under the site's label. searchAll drives all jobs in one
 * runPastSleeps call, and rows flattens the three tables into one sorted text, so a whole run is
 * compared as a single string. The other tests feed small HTML snippets to result parsers and
 * pagers, and read the request log to see how a keyword containing '+' is sent.
 */
package com.fenrivia.crawler.general.search.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrivia.crawler.TestSupport;
import com.fenrivia.crawler.db.PoolManager;
import com.fenrivia.crawler.general.search.video.baidu.BaiduEx;
import com.fenrivia.crawler.general.search.video.bing.BingEx;
import com.fenrivia.crawler.general.search.video.cnblogs.CnblogsEx;
import com.fenrivia.crawler.general.search.video.cnr.Cnr;
import com.fenrivia.crawler.general.search.video.cnr.CnrEx;
import com.fenrivia.crawler.general.search.video.hexun.HexunEx;
import com.fenrivia.crawler.general.search.video.ifeng.IfengEx;
import com.fenrivia.crawler.general.search.video.mop.MopEx;
import com.fenrivia.crawler.general.search.video.s163.S163;
import com.fenrivia.crawler.general.search.video.s163.S163Ex;
import com.fenrivia.crawler.general.search.video.sina.Sina;
import com.fenrivia.crawler.general.search.video.sina.SinaEx;
import com.fenrivia.crawler.general.search.video.sogou.SogouBlog;
import com.fenrivia.crawler.general.search.video.sogou.SogouEx;
import com.fenrivia.crawler.general.search.video.soso.Soso;
import com.fenrivia.crawler.general.search.video.soso.SosoEx;
import com.fenrivia.crawler.general.search.video.tianya.TianyaEx;
import com.fenrivia.crawler.general.search.video.yahoo.YahooEx;
import com.fenrivia.crawler.general.search.video.zol.ZolEx;
import com.fenrivia.crawler.webparser.entity.WebInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.htmlparser.Parser;
import org.junit.Before;
import org.junit.Test;

public class SiteSearchTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts with the test web and the demo data; the second searchAll in the first
		// test relies on the rows the first run stored.
		TestSupport.web();
		TestSupport.demoData();
	}

	/** Every stored row: site label, table, title, summary, url and date. */
	private static String rows() throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection conn = PoolManager.getConnection()) {
			// The three article tables are stacked with union all, each row tagged with its table
			// name; this needs the tables to share one column layout. Sorting by label and then
			// URL makes the text independent of the order in which jobs stored rows.
			ResultSet rs = conn.createStatement().executeQuery("select Webname,tbl,fldtitle,Fldcontent,fldUrlAddr,"
					+ "date_format(fldrecddate,'%Y-%m-%d %H:%i') from (select 'db_news' tbl, t.* from db_news t"
					+ " union all select 'db_blog', t.* from db_blog t union all select 'db_forum', t.* from db_forum t) x"
					+ " order by Webname, fldUrlAddr");
			// Six columns are joined by '|' with a newline after the sixth; a SQL null is appended
			// as the text null.
			while (rs.next())
				for (int i = 1; i <= 6; i++)
					sb.append(rs.getString(i)).append(i < 6 ? '|' : '\n');
		}
		return sb.toString();
	}

	/** The searches of searchEx, as its timers run them (Baidu for one domain of each tag). */
	private static void searchAll() throws Exception {
		TestSupport.runPastSleeps(() -> {
			// Of the domains webInit lists, only blog.sohu.com and xinhuanet.com are searched
			// through Baidu. Their results appear as the baiduweb rows of 搜狐网 and the baidu rows
			// of 新华网.
			for (WebInfo w : new searchEx().webInit())
				if (w.getDomain().equals("blog.sohu.com") || w.getDomain().equals("xinhuanet.com"))
					BaiduEx.run(w.getDomain(), w.getSource(), w.getTag());
			BingEx.run();
			CnrEx.run();
			IfengEx.run();
			S163Ex.run();
			// Sina and Soso each run with 0 and 1, Sogou with 0 only; Sina's rows land in both
			// db_blog and db_news.
			SinaEx.run(0);
			SinaEx.run(1);
			SogouEx.run(0);
			SosoEx.run(0);
			SosoEx.run(1);
			YahooEx.run();
			ZolEx.run();
			TianyaEx.run();
			MopEx.run();
			CnblogsEx.run();
			HexunEx.run();
		});
	}

	/** J5: each site's results are stored once, in the table their URL calls for, with the site's label. */
	@Test
	public void eachSiteStoresItsResultsOnce() throws Exception {
		searchAll();
		// Rows are sorted by label, then URL. The table follows the URL: blog. hosts go to
		// db_blog, bbs. hosts to db_forum, and the rest to db_news. The s163/2.html date is
		// relative to today, so it is written as YESTERDAY.
		String expected = 				"MSN中国|db_news|示例新闻 test 标题一|第一条结果的摘要文字。|http://news.example.com/bing/1.html|2012-03-05 00:00\n"
				+ "MSN中国|db_news|示例新闻标题二|第二条结果的摘要文字。|http://news.example.com/bing/2.html|2012-03-06 00:00\n"
				+ "中关村在线|db_news|示例文章标题一|第一条结果的摘要文字。|http://news.example.com/zol/1.html|2012-03-05 10:20\n"
				+ "中关村在线|db_news|示例文章标题二|第二条结果的摘要文字。|http://news.example.com/zol/2.html|2012-03-06 11:30\n"
				+ "中国广播网|db_news|示例新闻标题一|第一条结果的摘要文字。|http://news.example.com/cnr/1.html|2012-03-05 10:20\n"
				+ "中国广播网|db_news|示例新闻标题二|第二条结果的摘要文字。|http://news.example.com/cnr/2.html|2012-03-06 11:30\n"
				+ "凤凰网|db_news|示例新闻标题一|第一条结果的摘要文字。|http://news.example.com/ifeng/1.html|2012-03-05 10:20\n"
				+ "凤凰网|db_news|示例新闻标题二|第二条结果的摘要文字。|http://news.example.com/ifeng/2.html|2012-03-06 11:30\n"
				+ "博客园|db_blog|示例博文标题一|第一条结果的摘要文字。|http://blog.example.com/cnblogs/1.html|2012-03-05 10:20\n"
				+ "博客园|db_blog|示例博文标题二|第二条结果的摘要文字。|http://blog.example.com/cnblogs/2.html|2012-03-06 11:30\n"
				+ "和讯网|db_blog|示例博文标题一|第一条结果的摘要文字。|http://blog.example.com/hexun/1.html|2012-03-05 10:20\n"
				+ "和讯网|db_blog|示例博文标题二|第二条结果的摘要文字。|http://blog.example.com/hexun/2.html|2012-03-06 11:30\n"
				+ "天涯论坛|db_forum|示例帖子标题一|第一条结果的摘要文字。|http://bbs.example.com/tianya/1.html|2012-03-05 10:20\n"
				+ "天涯论坛|db_forum|示例帖子标题二|第二条结果的摘要文字。|http://bbs.example.com/tianya/2.html|2012-03-06 11:30\n"
				+ "搜狐网|db_blog|示例网页标题一|第一条结果的摘要文字。|http://blog.example.com/baiduweb/1.html|2012-03-05 00:00\n"
				+ "搜狐网|db_blog|示例网页标题二|第二条结果的摘要文字。|http://blog.example.com/baiduweb/2.html|2012-03-06 00:00\n"
				+ "搜狐网|db_news|示例新闻标题一|第一条结果的摘要文字。|http://news.example.com/sogou/1.html|2012-03-05 10:20\n"
				+ "搜狐网|db_news|示例新闻标题二|第二条结果的摘要文字。|http://news.example.com/sogou/2.html|2012-03-06 11:30\n"
				+ "新华网|db_news|示例新闻标题一|第一条结果的摘要文字。|http://news.example.com/baidu/1.html|2012-03-05 10:20\n"
				+ "新华网|db_news|示例新闻标题二|第二条结果的摘要文字。|http://news.example.com/baidu/2.html|2012-03-06 11:30\n"
				+ "新浪网|db_blog|示例博文标题一|第一条结果的摘要文字。|http://blog.example.com/sinablog/1.html|2012-03-05 00:00\n"
				+ "新浪网|db_blog|示例博文标题二|第二条结果的摘要文字。|http://blog.example.com/sinablog/2.html|2012-03-06 00:00\n"
				+ "新浪网|db_news|示例新闻标题一|第一条结果的摘要文字。|http://news.example.com/sina/1.html|2012-03-05 10:20\n"
				+ "新浪网|db_news|示例新闻标题二|第二条结果的摘要文字。|http://news.example.com/sina/2.html|2012-03-06 11:30\n"
				+ "猫扑网|db_forum|示例帖子标题一|第一条结果的摘要文字。|http://bbs.example.com/mop/1.html|2012-03-05 10:20\n"
				+ "猫扑网|db_forum|示例帖子标题二|第二条结果的摘要文字。|http://bbs.example.com/mop/2.html|2012-03-06 11:30\n"
				+ "网易|db_news|示例新闻标题一|第一条结果的摘要文字。|http://news.example.com/s163/1.html|2012-03-05 00:00\n"
				+ "网易|db_news|示例新闻标题二|第二条结果的摘要文字。|http://news.example.com/s163/2.html|YESTERDAY\n"
				+ "腾讯网|db_blog|示例网页标题一|第一条结果的摘要文字。|http://blog.qq.example.com/2012-03-05/q1.htm|2012-03-05 00:00\n"
				+ "腾讯网|db_blog|示例网页标题二|第二条结果的摘要文字。|http://blog.qq.example.com/2012-03-06/q2.htm|2012-03-06 00:00\n"
				+ "腾讯网|db_news|示例网页标题一|第一条结果的摘要文字。|http://news.qq.example.com/2012-03-05/q1.htm|2012-03-05 00:00\n"
				+ "腾讯网|db_news|示例网页标题二|第二条结果的摘要文字。|http://news.qq.example.com/2012-03-06/q2.htm|2012-03-06 00:00\n"
				+ "雅虎网|db_news|示例新闻标题一|第一条结果的摘要文字。|http://news.example.com/yahoo/1.html|2012-03-05 10:20\n"
				+ "雅虎网|db_news|示例新闻标题二|第二条结果的摘要文字。|http://news.example.com/yahoo/2.html|2012-03-06 11:30\n";
		String stored = rows();
		// The one relative date is masked before comparing: a line ending s163/2.html|<yesterday>
		// 14:05 becomes s163/2.html|YESTERDAY. The next check confirms the date really is
		// yesterday.
		assertEquals(expected, stored.replaceAll("(s163/2.html)\\|\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}", "$1|YESTERDAY"));
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		assertTrue(stored.contains("s163/2.html|" + yesterday));
		// A second run must store no new row. The time at the end of each line is cut from both
		// sides, so only the clock time of a row may differ.
		searchAll();
		assertEquals(stored.replaceAll("\\d{2}:\\d{2}\n", ""), rows().replaceAll("\\d{2}:\\d{2}\n", ""));
	}

	/** Parsers give no results for a page without them; pagers keep the numbered links of their own host. */
	@Test
	public void parsersTakeEmptyPagesAndPagersKeepPageLinks() throws Exception {
		// A page with no result block gives null rather than an empty list.
		String none = "<html><body><p>没有结果</p></body></html>";
		assertNull(S163.getDescs(Parser.createParser(none, "utf-8")));
		assertNull(com.fenrivia.crawler.general.search.video.yahoo.Yahoo.getDescs(Parser.createParser(none, "utf-8")));
		assertNull(Cnr.getDescs(Parser.createParser(none, "utf-8")));
		// Sina's pager keeps pages 2 and 3 as absolute links on the search host. The current page
		// is a span, and the repeated 下一页 link and the 末页 link to page 47 are dropped.
		assertEquals(Arrays.asList("http://search.sina.com.cn/?page=2", "http://search.sina.com.cn/?page=3"),
				Arrays.asList(Sina.getPaging(Parser.createParser("<div class=\"pagebox\"><span>1</span><a href=\"/?page=2\">2</a>"
						+ "<a href=\"/?page=3\">3</a><a href=\"/?page=2\">下一页</a><a href=\"/?page=47\">末页</a></div>", "utf-8"))));
		assertEquals(Arrays.asList("http://www.sogou.com/sohu?page=2"), Arrays.asList(SogouBlog.getPaging(
				Parser.createParser("<div class=\"p\"><a href=\"/sohu?page=2\">2</a></div>", "utf-8"))));
		assertEquals(2, com.fenrivia.crawler.general.search.video.bing.Bing.getPaging(Parser.createParser("<div class=\"sb_pag\"><h4>分页</h4><ul> "
				+ "<li><span>1</span></li><li><a href=\"/n?p=2\">2</a></li><li><a href=\"/n?p=3\">3</a></li><li><a href=\"/n?p=4\">4</a></li> </ul></div>", "utf-8")).length);
		// Soso takes the URL from the heading link, not from the shortened cite text ending in
		// a1.s...
		assertEquals("http://news.example.com/2012/a1.shtml", Soso.getDescs(Parser.createParser("<div id=\"result\"><li loc=\"1\"><h3>"
				+ "<a href=\"http://news.example.com/2012/a1.shtml\">标题</a></h3><div class=\"url\"><cite>news.example.com/2012/a1.s...&#160;2012-03-05</cite></div></li></div>", "utf-8")).get(0).url);
	}

	/** A keyword "a+b" is searched as the two words "a b" (sent as a+b). */
	@Test
	public void plusInAKeywordIsSentAsASpace() throws Exception {
		// Renames the keyword rows with isvalid 3, the ones these four jobs read.
		TestSupport.sql("update sys_keyword set name='a+b' where isvalid=3");
		TestSupport.runPastSleeps(() -> {
			BingEx.run();
			CnblogsEx.run();
			CnrEx.run();
			HexunEx.run();
		});
		// target/standin.log records the requested URLs. The '+' stays literal as the word
		// separator, while ':' and the parentheses are percent-encoded as %3A, %28 and %29. The
		// trailing space after key=a+b makes the query end there.
		String log = TestSupport.read("target/standin.log");
		assertTrue(log.contains("/news/search?q=a+b+site%3Amsn.com.cn"));
		assertTrue(log.contains("/so.aspx?w=a+b&t="));
		assertTrue(log.contains("searchword=like%28a+b%29"));
		assertTrue(log.contains("blog_search.cgi?key=a+b "));
	}
}
