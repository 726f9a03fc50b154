package com.fenrivia.crawler.fun;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从文本中取出第一个带年份的日期（及其后的时间）
 */
public class DatePattern {

	private static final Pattern DATE = Pattern.compile(
			"(?<!\\d)(\\d{4})\\s*[-/.年]\\s*(\\d{1,2})\\s*[-/.月]\\s*(\\d{1,2})(?:\\s*日)?"
					+ "(?:\\s*(\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?");

	public Date getDate(String text) {
		if (text == null)
			return null;
		Matcher m = DATE.matcher(text);
		while (m.find()) {
			Date date = toDate(Integer.parseInt(m.group(1)), m.group(2), m.group(3),
					m.group(4), m.group(5), m.group(6));
			if (date != null)
				return date;
		}
		return null;
	}

	/**
	 * 各部分组成日期；不是有效日期时返回 null
	 */
	static Date toDate(int year, String month, String day, String hour, String minute,
			String second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setLenient(false);
		try {
			c.set(year, Integer.parseInt(month) - 1, Integer.parseInt(day),
					hour == null ? 0 : Integer.parseInt(hour),
					minute == null ? 0 : Integer.parseInt(minute),
					second == null ? 0 : Integer.parseInt(second));
			return c.getTime();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
