/*
 * Converts between Date, Calendar and the app's pattern, and builds display text. formatTime
 * parses server text and counts calendar days from now with daysBetween. It then picks a day word,
 * a month-day or a full date. getTimeDistance reports minutes or hours within a day and otherwise
 * falls back to formatTime. Every call makes its own SimpleDateFormat, so no formatter is shared
 * between threads. Times use Locale.CHINA and the default time zone, except patterns ending in
 * 'Z'.
 */
package com.renrelin.frame.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text of the app ("yyyy-MM-dd HH:mm:ss"): formatting, parsing and display forms.
 */
public class TimeUtil {

	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Milliseconds in 24 hours, as a long so the product cannot overflow int.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Indexed by day offset plus one: -1 gives index 0 (昨天), 2 gives index 3 (后天).
	 */
	private static final String[] DAY_WORDS = { "昨天", "今天", "明天", "后天" };

	public static String formatCalendar(Calendar calendar) {
		return formatDate(calendar.getTime());
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
	}

	/** Unparsable or empty text gives now. */
	public static Date parseDate(String text) {
		return parseDate(PATTERN, text);
	}

	public static Date parseDate(String pattern, String text) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		// A pattern ending in a quoted literal Z, such as "yyyy-MM-dd'T'HH:mm:ss'Z'", is read as
		// UTC, since the literal carries no offset.
		if (pattern.endsWith("'Z'")) {
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		try {
			// Null or empty text skips parsing and falls through to the current time, the same
			// result as a ParseException.
			if (!TextUtils.isEmpty(text)) {
				return format.parse(text);
			}
		} catch (ParseException e) {
			LogUtil.warn("TimeUtil", e);
		}
		return new Date();
	}

	public static Calendar parseCalendar(String text) {
		return toCalendar(parseDate(text));
	}

	public static Calendar stringToCalendar(String pattern, String text) {
		return toCalendar(parseDate(pattern, text));
	}

	public static Calendar toCalendar(String text) {
		return parseCalendar(text);
	}

	public static Calendar toCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/** Whole calendar days from b to a. */
	public static int daysBetween(Date a, Date b) {
		// Rounding rather than truncating absorbs 23- or 25-hour days across daylight-saving
		// changes. Midnights one day apart give 1; a earlier than b gives a negative count.
		return (int) Math.round((startOfDay(a) - startOfDay(b)) / (double) DAY);
	}

	private static long startOfDay(Date date) {
		Calendar c = toCalendar(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Display text of a server time: the day (昨天/今天/明天/后天 when relativeDay, else MM-dd, with
	 * the year when it is not this year), then HH:mm when withClock. Unparsable text is returned as
	 * it is.
	 */
	public static String formatTime(String time, boolean relativeDay, boolean withClock) {
		Date date;
		try {
			// Unlike parseDate, any failure here, including null text, returns the input unchanged
			// rather than the current time.
			date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
		} catch (Exception e) {
			return time;
		}
		Date now = new Date();
		int days = daysBetween(date, now);
		String day;
		// With relativeDay, offsets -1..2 become words; a time tomorrow gives days = 1, so
		// DAY_WORDS[2], 明天. Other dates give MM-dd in the current year, else yyyy-MM-dd.
		if (relativeDay && days >= -1 && days <= 2) {
			day = DAY_WORDS[days + 1];
		} else if (toCalendar(date).get(Calendar.YEAR) == toCalendar(now).get(Calendar.YEAR)) {
			day = new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
		} else {
			day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		}
		return withClock ? day + " " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date) : day;
	}

	public static String formatTime(String time) {
		return formatTime(time, true, true);
	}

	public static String formatDateTime(String time, boolean relativeDay, boolean withClock) {
		return formatTime(time, relativeDay, withClock);
	}

	public static String toDisplayTime(String time, boolean relativeDay, boolean withClock) {
		return formatTime(time, relativeDay, withClock);
	}

	/** "刚刚", "N分钟前/后", "N小时前/后" within a day, else the display text of formatTime. */
	public static String getTimeDistance(String time, boolean relativeDay, boolean withClock) {
		// A positive diff means the time is past (前), a negative one future (后). Unparsable text
		// parses as now, so it yields 刚刚.
		long diff = System.currentTimeMillis() - parseDate(time).getTime();
		long minutes = Math.abs(diff) / 60000;
		String side = diff >= 0 ? "前" : "后";
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟" + side;
		} else if (minutes < 24 * 60) {
			// Integer division floors the hours: 150 minutes gives "2小时前".
			return minutes / 60 + "小时" + side;
		}
		return formatTime(time, relativeDay, withClock);
	}
}
