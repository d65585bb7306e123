/*
 * Converts between New York time strings and Date values and measures the gap between two dates in
 * a chosen unit. Each call builds its own SimpleDateFormat, so no formatter is shared between
 * threads.
 */
package com.veldavex.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in US Eastern time (EDT/EST). Unparseable or null input returns
     * null, so callers must null-check.
     */
    public static Date convertEdtToLocal(String dateEDT) {
        Date dateLocal;
        try {
            SimpleDateFormat formatterEDT = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            formatterEDT.setTimeZone(TimeZone.getTimeZone("America/New_York"));

            dateLocal = formatterEDT.parse(dateEDT);
        } catch (ParseException | NullPointerException e) {
            dateLocal = null;
        }

        return dateLocal;
    }

    /**
     * TimeUnit.convert truncates, so a 90-minute gap in HOURS gives 1; a toDate earlier than
     * fromDate gives a negative count.
     */
    public static long getDateDiff(Date fromDate, Date toDate, TimeUnit timeUnit) {
        long diffInMillisec = toDate.getTime() - fromDate.getTime();

        return timeUnit.convert(diffInMillisec, TimeUnit.MILLISECONDS);
    }

    /**
     * Output is day, month abbreviated in the default locale and year, a platform line break, then
     * the time. A null date makes format throw NullPointerException, which becomes a null result.
     */
    public static String convertDateToEdtString(Date date) {
        try {
            SimpleDateFormat formatterEDT = new SimpleDateFormat(
                    "dd MMM yyyy" + System.getProperty("line.separator") + "HH:mm:ss", Locale.getDefault());
            formatterEDT.setTimeZone(TimeZone.getTimeZone("America/New_York"));

            return formatterEDT.format(date);
        } catch (NullPointerException e) {
            return null;
        }
    }
}
