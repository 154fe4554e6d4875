/*
 * Formats and computes dates on the device's default time zone and locale; local midnight from
 * startOfDay anchors the today and yesterday labels.
 */
package com.garbetix.app.util;

import android.content.Context;

import com.garbetix.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the app shows them. Times are milliseconds; months are 0-based as in
 * Calendar and DatePicker.
 */
public class DateUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	/**
	 * Long arithmetic keeps larger spans exact: 30 * DAY is 2,592,000,000 ms, beyond the int
	 * range.
	 */
	private static final long DAY = 24 * HOUR;

	/** How far back group history is fetched when no group message is stored: a week. */
	public static long d = 7 * DAY;

	/** The day each month's second sign starts on: Aquarius in January, Pisces in February, ... */
	private static final int[] SIGN_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

	private static String format(String pattern, long time) {
		// A new SimpleDateFormat is made on each call, because one instance must not be shared
		// between threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** The day key of a check-in, e.g. "20261214". */
	public static String dayKey(long time) {
		return format("yyyyMMdd", time);
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public static long getDayMillis(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the hours through milliseconds, so (year, 0, 1) yields local midnight of
		// 1 January; the lenient Calendar rolls day 32 into the next month.
		c.clear();
		c.set(year, month, day);
		return c.getTimeInMillis();
	}

	public static long getMillis(int year, int month, int day) {
		return getDayMillis(year, month, day);
	}

	public static long pickerTime(int year, int month, int day) {
		return getDayMillis(year, month, day);
	}

	public static long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return getDayMillis(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/** "yyyy-MM-dd", ten characters. */
	public static String timeToDateStr10(long time) {
		return format("yyyy-MM-dd", time);
	}

	public static String format(long time) {
		return timeToDateStr10(time);
	}

	public static String formatDate(long time) {
		return timeToDateStr10(time);
	}

	/** A post's time: the time alone today, the date and time before. */
	public static String formatTime(Context context, long time) {
		// Compares against local midnight, so 23:59 yesterday already shows its date.
		if (time >= startOfDay(now())) {
			return format("HH:mm", time);
		}
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** A chat time label: today the time, yesterday "yesterday" and the time, else the date. */
	public static String formatChatTime(Context context, long time) {
		long today = startOfDay(now());
		// today - DAY is yesterday's midnight: at 10:00, a message from 23:00 the night before
		// gets the yesterday label, and one from two days ago gets the full date.
		if (time >= today) {
			return format("HH:mm", time);
		} else if (time >= today - DAY) {
			return context.getString(R.string.yesterday_params, format("HH:mm", time));
		}
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** How long ago: just now, minutes, hours, days (under a month), then the date. */
	public static String dateFromNow(Context context, long time) {
		long diff = now() - time;
		// A future time gives a negative diff and reads as just now; counts truncate, so 90
		// minutes ago shows 1 hour.
		if (diff < MINUTE) {
			return context.getString(R.string.just_now);
		} else if (diff < HOUR) {
			return context.getString(R.string.mintues_ago_param, (int) (diff / MINUTE));
		} else if (diff < DAY) {
			return context.getString(R.string.hours_ago_param, (int) (diff / HOUR));
		} else if (diff < 30 * DAY) {
			return context.getString(R.string.days_ago_param, (int) (diff / DAY));
		}
		return timeToDateStr10(time);
	}

	/** Whole years from the birthday to today. */
	public static int getAge(int year, int month, int day) {
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - year;
		int m = today.get(Calendar.MONTH);
		// Takes one year off while this year's birthday is still ahead, such as day 15 of month 2
		// when today is day 10 of month 2; a future birth year clamps to 0.
		if (m < month || (m == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age < 0 ? 0 : age;
	}

	/** The index of the star sign in R.array.horoscope: 0 Aries ... 9 Capricorn, 10 Aquarius, 11 Pisces. */
	public static int getConstellation(Context context, int month, int day) {
		// January (0) day 25 gives index 0, and (0 + 22) % 12 = 10; January day 5 gives -1, and 21
		// % 12 = 9. A month outside 0 to 11 throws ArrayIndexOutOfBoundsException.
		int index = day < SIGN_START_DAYS[month] ? month - 1 : month;
		// index counts from Aquarius (0), -1 being Capricorn before January's sign starts.
		return (index + 22) % 12;
	}
}
