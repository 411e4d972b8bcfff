/*
 * Formats the current time and counts whole minutes between two times, both in the
 * minute-precision FORMAT with a US locale.
 */
package com.zalbezo.gp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private static TimeUtil instance;

    public static synchronized TimeUtil getInstance() {
        if (instance == null) {
            instance = new TimeUtil();
        }
        return instance;
    }

    /** Now, as "yyyy-MM-dd HH:mm". */
    public String getCurrentTime() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }

    /**
     * Whole minutes from one "yyyy-MM-dd HH:mm" time to another, as digits ("-" first when to is
     * earlier); "0" when either cannot be read.
     */
    public String getTimeDiff(String from, String to) {
        // A new formatter is made on every call, because SimpleDateFormat keeps parse state and is
        // not thread-safe, while the singleton may be shared.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        try {
            long millis = format.parse(to).getTime() - format.parse(from).getTime();
            // The texts carry no seconds, so the difference is a whole number of minutes. For
            // example, from "… 10:00" to "… 12:30" is 9000000 ms, which gives "150". Swapping the
            // two gives "-150".
            return String.valueOf(millis / 60000);
        } catch (ParseException | NullPointerException e) {
            return "0";
        }
    }
}
