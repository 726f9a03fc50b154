/*
 * Finds a date in free text. Relative phrases are tried first, and a month-day form in the current
 * year is the fallback, through DatePattern.first. Times of day use DatePattern's shared TIME
 * groups.
 */
package com.fenrivia.crawler.fun;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从文本中取出相对日期（“5分钟前”“3小时前”“2天前”，“1天前 15:30”取那天的时刻）或不带年份的日期（今年）
 */
public class DateExtract {

	/**
	 * Groups: 1 is the count, 2 the unit, and 3 and 4 an optional hour and minute, which are only
	 * used with the day unit, as in "2天前 15:30".
	 */
	private static final Pattern AGO = Pattern.compile(
			"(\\d+)\\s*(分钟|小时|天)前(?:\\s*(\\d{1,2}):(\\d{2}))?");
	/**
	 * Five groups (month, day, then TIME's three), so DatePattern.first fills in the current year.
	 * The lookbehind stops a match from starting inside a longer number: in 2012-05, the 12
	 * preceded by 0 is rejected.
	 */
	private static final Pattern DAY = Pattern.compile(
			"(?<!\\d)(\\d{1,2})\\s*[-月]\\s*(\\d{1,2})(?:\\s*日)?"
					+ DatePattern.TIME);

	public Date getDate(String text) {
		if (text == null)
			return null;
		Matcher m = AGO.matcher(text);
		if (m.find()) {
			// Without a given time, the clock time is kept and shifted: 3小时前 read at 10:20 gives
			// 07:20 today.
			Calendar c = Calendar.getInstance();
			int n = Integer.parseInt(m.group(1));
			if (m.group(2).equals("分钟"))
				c.add(Calendar.MINUTE, -n);
			else if (m.group(2).equals("小时"))
				c.add(Calendar.HOUR_OF_DAY, -n);
			else {
				c.add(Calendar.DAY_OF_MONTH, -n);
				// A given time replaces the clock time and seconds become 0. An invalid time such
				// as 25:00 makes toDate return null, and that null is returned directly.
				if (m.group(3) != null)
					return DatePattern.toDate(c.get(Calendar.YEAR), String.valueOf(c.get(Calendar.MONTH) + 1),
							String.valueOf(c.get(Calendar.DAY_OF_MONTH)), m.group(3), m.group(4), null);
			}
			return c.getTime();
		}
		return DatePattern.first(DAY, text);
	}
}
