package id.telkomsel.tbike.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date formatting and parsing helpers. Everything uses the device time zone.
 */
public class DateUtil {

    public static String formatStringDate(Date date, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /**
     * Parses text such as "25-12-2019" with "dd-MM-yyyy". Text that does not match gives null.
     */
    public static Date formatDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calendar days from other's day to now's day, ignoring the time of day: 0 for the same day,
     * 1 when other was yesterday, negative when other lies after now.
     */
    public static int getDayDifferent(Date now, Date other) {
        long nowDay = startOfDay(now).getTimeInMillis();
        long otherDay = startOfDay(other).getTimeInMillis();
        // Rounded, because a daylight-saving change makes a day 23 or 25 hours long.
        return (int) Math.round((nowDay - otherDay) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * A length of time as text, with its two largest units: "2 days 3 hours", "1 hour 5 minutes",
     * "1 hour", "45 minutes" (under a minute reads "0 minutes"). Indonesian ("2 hari 3 jam") when
     * the locale is "in" or "id", English otherwise.
     */
    public static String getDiffDurationTime(long ms, String locale) {
        boolean indonesian = "in".equals(locale) || "id".equals(locale);
        long days = TimeUnit.MILLISECONDS.toDays(ms);
        long hours = TimeUnit.MILLISECONDS.toHours(ms) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60;

        if (days > 0) {
            return unit(days, indonesian ? "hari" : "day", indonesian)
                    + (hours > 0 ? " " + unit(hours, indonesian ? "jam" : "hour", indonesian) : "");
        } else if (hours > 0) {
            return unit(hours, indonesian ? "jam" : "hour", indonesian)
                    + (minutes > 0 ? " " + unit(minutes, indonesian ? "menit" : "minute", indonesian) : "");
        } else {
            return unit(minutes, indonesian ? "menit" : "minute", indonesian);
        }
    }

    private static String unit(long value, String name, boolean indonesian) {
        // Indonesian nouns have no plural form.
        return value + " " + name + (indonesian || value == 1 ? "" : "s");
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
