/*
 * Extracts the first valid date from text. DATE, which carries a year, is tried first, then
 * MONTH_DAY in the current year. first walks the matches, and toDate builds each one in a strict
 * Calendar, so an impossible match like 2012-13-40 is skipped and the next match is tried.
 * DateExtract reuses first, toDate and TIME.
 */
package com.fenrivia.crawler.fun;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从文本中取出第一个带年份的日期（及其后的时间）；没有时取“MM月DD日 HH:mm”（今年）
 */
public class DatePattern {

	/** 日期后可有的时刻 HH:mm(:ss)，三组 */
	static final String TIME = "(?:\\s*(\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?";
	/**
	 * Six groups: year, month and day, then TIME's hour, minute and second. Each part may be
	 * separated by -, /, . or the Chinese unit characters.
	 */
	private static final Pattern DATE = Pattern.compile(
			"(?<!\\d)(\\d{4})\\s*[-/.年]\\s*(\\d{1,2})\\s*[-/.月]\\s*(\\d{1,2})(?:\\s*日)?" + TIME);
	private static final Pattern MONTH_DAY = Pattern.compile(
			"(?<!\\d)(\\d{1,2})\\s*月\\s*(\\d{1,2})\\s*日" + TIME);

	public Date getDate(String text) {
		if (text == null)
			return null;
		Date date = first(DATE, text);
		return date != null ? date : first(MONTH_DAY, text);
	}

	/**
	 * 第一个有效日期：模式有六组时第一组是年份，只有五组（月、日、时、分、秒）时取今年
	 */
	static Date first(Pattern pattern, String text) {
		Matcher m = pattern.matcher(text);
		// g is 1 for a six-group pattern and 0 for a five-group one, which shifts the group that
		// holds the month.
		int g = m.groupCount() - 5;
		while (m.find()) {
			int year = g == 0 ? Calendar.getInstance().get(Calendar.YEAR) : Integer.parseInt(m.group(1));
			Date date = toDate(year, m.group(g + 1), m.group(g + 2), m.group(g + 3),
					m.group(g + 4), m.group(g + 5));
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
		// Clearing first leaves milliseconds and other unset fields at zero.
		c.clear();
		// Non-lenient, so 31 April or hour 24 throws when getTime validates the fields.
		c.setLenient(false);
		try {
			// NumberFormatException is an IllegalArgumentException, so a non-numeric part also
			// ends in null.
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
