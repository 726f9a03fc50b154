/*
 * Checks DatePattern, which needs a year in the text, and DateExtract, which also reads relative
 * and yearless dates. Results are compared as yyyy-MM-dd HH:mm strings through f, so seconds never
 * matter.
 */
package com.fenrivia.crawler.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DatePatternTest {

	private static String f(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	@Test
	public void datesWithAYear() {
		DatePattern p = new DatePattern();
		assertEquals("2012-03-05 10:20", f(p.getDate("2012-03-05 10:20")));
		// Without a time the result is midnight. The separators -, / and ., the 年月日 form, and a
		// date wrapped in markup all parse.
		assertEquals("2012-03-05 00:00", f(p.getDate("2012-3-5")));
		assertEquals("2012-03-05 00:00", f(p.getDate("2012/03/05")));
		assertEquals("2012-03-05 00:00", f(p.getDate("2012.03.05")));
		assertEquals("2012-03-05 10:20", f(p.getDate("2012年3月5日 10:20")));
		assertEquals("2012-03-05 00:00", f(p.getDate("<font color=\"#1a7b2e\">2012-03-05</font>")));
		assertEquals("2012-03-05 10:20", f(p.getDate("[0.0%] 2012-03-05 10:20</h3>")));
		assertEquals("2012-03-05 10:20", f(p.getDate("2012-03-0510:20")));
		// An impossible month yields null, and DatePattern gives null for relative text.
		assertNull(p.getDate("2012-13-45"));
		assertNull(p.getDate("5分钟前"));
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// A date without a year takes the current year; when a dated form follows, that one wins.
		assertEquals(year + "-01-13 11:54", f(p.getDate("01月13日 11:54")));
		assertEquals("2012-03-05 00:00", f(p.getDate("01月13日 2012-03-05")));
	}

	@Test
	public void relativeAndYearlessDates() {
		DateExtract e = new DateExtract();
		long now = System.currentTimeMillis();
		// Relative dates are checked against the clock with a five-second margin; whole days get
		// an extra hour of margin.
		assertEquals(now - 5 * 60000L, e.getDate("5分钟前").getTime(), 5000);
		assertEquals(now - 3 * 3600000L, e.getDate("3小时前").getTime(), 5000);
		assertEquals(now - 2 * 86400000L, e.getDate("2天前").getTime(), 3600000 + 5000);
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - 86400000L));
		assertEquals(yesterday + " 15:30", f(e.getDate("1天前 15:30")));
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertEquals(year + "-03-05 10:20", f(e.getDate("3月5日 10:20")));
		assertEquals(year + "-03-05 10:20", f(e.getDate("03-0510:20")));
		assertNull(e.getDate("no date"));
	}
}
