/*
 * Date and time helpers for display and parsing. The display methods format with
 * java.text.DateFormat styles in the locale that getLocale returns, and some of them replace today
 * or yesterday with a resource string or a word. Any formatting exception goes to
 * formatDateFallback. parseDate picks one of four regex/pattern pairs by matching the whole input
 * and hands the pattern to DateFormatter with a time zone, which is UTC unless the caller supplies
 * one. The plus methods do Calendar arithmetic in the default time zone.
 */
package unique.packagename.util;

import android.content.Context;

import com.northeastvoip.ocy.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public final class DateUtils2 {
	/**
	 * Each pair holds, at index 0, a regex that must match the entire input and, at index 1, the
	 * parse pattern that this match selects.
	 */
	public static final String[] isoDateTimePattern = new String[]{"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "yyyy-MM-dd HH:mm:ss"};
	public static final String[] shortYearDateTimePattern = new String[]{"\\d{2}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "yy-MM-dd HH:mm:ss"};
	public static final String[] usDateTimePattern = new String[]{"\\d{2}/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\w{2}", "MM/dd/yyyy hh:mm:ss a"};
	public static final String[] rfc822DateTimePattern = new String[]{"\\w{3}, \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d \\w{3}", "EEE, dd MMM yyyy HH:mm:ss zzz"};

	/**
	 * Hours are neither padded nor capped, while minutes and seconds are padded to two digits. For
	 * example, 3725 gives 1 hour with 125 seconds left, which is 2 minutes and 5 seconds, so the
	 * result is "1:02:05"; 90000 gives "25:00:00".
	 */
	public static String formatDuration(final int durationSeconds) {
		final int hours = durationSeconds / 3600;
		final int secInHour = durationSeconds % 3600;
		final int minutes = secInHour / 60;
		final int seconds = secInHour % 60;

		String min = String.valueOf(minutes);
		String sec = String.valueOf(seconds);
		if (minutes < 10) min = "0" + min;
		if (seconds < 10)	sec = "0" + sec;

		return String.format("%s:%s:%s", hours, min, sec);
	}

	/**
	 * Today's date becomes the date_today string, and any other date uses the SHORT style.
	 */
	public static String formatDate(Context context, final Date date) {
		final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getLocale(context));

		String dateStr;
		if (isToday(date)) {
			dateStr = context.getResources().getString(R.string.date_today);
		} else {
			try {
				dateStr = dateFormat.format(date);
			} catch (Throwable e) {
				dateStr = formatDateFallback(date);
			}
		}

		return dateStr;
	}

	public static String formatShortDate(final Context context, final Date date) {
		final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale(context));

		String dateStr;
		try {
			dateStr = dateFormat.format(date);
		} catch (Throwable e) {
			dateStr = formatDateFallback(date);
		}
		return dateStr;
	}

	public static String formatTime(final Context context, final Date date) {
		final DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, getLocale(context));
		dateFormat.setTimeZone(TimeZone.getDefault());

		String timeStr;
		try {
			timeStr = dateFormat.format(date);
		} catch (Throwable e) {
			timeStr = formatDateFallback(date);
		}
		return timeStr;
	}

	/**
	 * Today shows the time of day, yesterday the fixed English word, and older dates the SHORT
	 * date style.
	 */
	public static String formatDateRelative(final Context context, final Date date) {
		final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getLocale(context));
		dateFormat.setTimeZone(TimeZone.getDefault());

		String dateStr;
		if (isToday(date)) {
			dateStr = new SimpleDateFormat("HH:mm a").format(date);
		} else if (isYesterday(date)) {
			dateStr = "yesterday";
		} else {
			try {
				dateStr = dateFormat.format(date);
			} catch (Throwable e) {
				dateStr = formatDateFallback(date);
			}
		}

		return dateStr;
	}

	/**
	 * Calendar.add rolls across month and year ends, so comparing YEAR with DAY_OF_YEAR matches
	 * exactly the previous calendar day; a null date gives false.
	 */
	private static boolean isYesterday(Date date) {
		Date now = Calendar.getInstance().getTime();
		if(date == null || now == null) {
			return false;
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if (yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns Locale.getDefault(), which every formatter here receives.
	 */
	private static Locale getLocale(final Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return Locale.getDefault();
	}

	private static String formatDateFallback(Date date) {
		if (date != null) {
			date.toString();
		}
		return "date";
	}

	/**
	 * For today only the time is returned, without the today string from formatDate; otherwise the
	 * date and the time are joined by one space.
	 */
	public static String formatDateTime(final Context context, final Date date) {
		final String datePart = formatDate(context, date);

		final String timePart = formatTime(context, date);

		return isToday(date) ? timePart : String.format("%s %s", datePart, timePart);
	}

	/**
	 * The date goes on the first line and the time on the second, with today rendered as the today
	 * string.
	 */
	public static String formatDateAndTimeLines(final Context context, final Date date) {
		return String.format("%s\n%s", formatDate(context, date), formatTime(context, date));
	}

	private static boolean isToday(final Date date) {
		Date today = Calendar.getInstance().getTime();
		return date != null && today != null ? isSameDay(date, today) : false;
	}

	/**
	 * Compares year, month and day of month as seen in the default time zone and ignores the time;
	 * a null argument throws NullPointerException.
	 */
	public static boolean isSameDay(Date date0, Date date1) {
		return date0.getYear() == date1.getYear() && date0.getMonth() == date1.getMonth() && date0.getDate() == date1.getDate();
	}

	public static Date parseDate(String dateStr) throws ParseException {
		return parseDate(dateStr, TimeZone.getTimeZone("UTC"));
	}

	/**
	 * The candidates are tried in the order shown. Because each regex must match the whole string,
	 * a four-digit year selects the first pair and a two-digit year the second. Input that matches
	 * none of them throws ParseException with error offset 0.
	 */
	public static Date parseDate(String dateStr, TimeZone timeZone) throws ParseException {
		Date parsedDate;

		if (Pattern.compile(isoDateTimePattern[0]).matcher(dateStr).matches()) {
			parsedDate = parseDateWithPattern(dateStr, isoDateTimePattern[1], timeZone);
		} else if (Pattern.compile(shortYearDateTimePattern[0]).matcher(dateStr).matches()) {
			parsedDate = parseDateWithPattern(dateStr, shortYearDateTimePattern[1], timeZone);
		} else if (Pattern.compile(usDateTimePattern[0]).matcher(dateStr).matches()) {
			parsedDate = parseDateWithPattern(dateStr, usDateTimePattern[1], timeZone);
		} else if (Pattern.compile(rfc822DateTimePattern[0]).matcher(dateStr).matches()) {
			parsedDate = parseDateWithPattern(dateStr, rfc822DateTimePattern[1], timeZone);
		} else {
			throw new ParseException("Error parsing date: " + dateStr, 0);
		}

		return parsedDate;
	}

	public static Date parseDate(String dateStr, String format) throws ParseException {
		return parseDateWithPattern(dateStr, format, TimeZone.getTimeZone("UTC"));
	}

	private static Date parseDateWithPattern(String dateStr, String pattern, TimeZone timeZone) throws ParseException {
		DateFormatter dateFormatter = new DateFormatter(pattern);
		dateFormatter.setTimeZone(timeZone);
		Date refDate = new Date();
		return dateFormatter.parse(dateStr);
	}

	public static String formatDateTimeShort(final Context context, final Date date) {
		return String.format("%s %s", formatShortDate(context, date), formatTime(context, date));
	}

	/**
	 * Like formatDate, but it also maps yesterday to a resource string; an exception while
	 * building or using the SHORT formatter goes to formatDateFallback.
	 */
	public static String formatDateOrYesterday(final Context context, final Date date) {
		String dateStr;
		if (isToday(date)) {
			dateStr = context.getString(R.string.date_today);
		} else if (isYesterday(date)) {
			dateStr = context.getString(R.string.yesterday);
		} else {
			try {
				final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getLocale(context));
				dateFormat.setTimeZone(TimeZone.getDefault());

				dateStr = dateFormat.format(date);
			} catch (Throwable e) {
				dateStr = formatDateFallback(date);
			}
		}
		return dateStr;
	}

	/**
	 * Calendar.add keeps the day within the target month, so February 29 becomes February 28 in a
	 * year that is not a leap year.
	 */
	public static Date plusOneYear(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.YEAR, 1);
		return cal.getTime();
	}

	/**
	 * Seven days added through DAY_OF_MONTH carry into the next month or year as needed.
	 */
	public static Date plusOneWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, 7);
		return cal.getTime();
	}

	/**
	 * Adds eight hours of clock time and rolls into the next day when needed.
	 */
	public static Date plusEightHours(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.HOUR, 8);
		return cal.getTime();
	}
}
