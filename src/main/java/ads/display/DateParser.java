/*
 * Parses date strings with a given SimpleDateFormat pattern in Locale.UK, so English day and month
 * names parse whatever the device locale is. A failed parse returns null and prints a stack trace
 * only in debug mode. parseDefaultDate's pattern matches the text Date.toString produces.
 */
package ads.display;

import com.valvozo.android.ColorTvSdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateParser {

    public static Date parseDate(String date, String format) {
        Date result = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.UK);
        try {
            result = dateFormat.parse(date);
        } catch (ParseException e) {
            if (ColorTvSdk.isDebugMode()) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static Date parseDefaultDate(String date) {
        return parseDate(date, "EEE MMM dd HH:mm:ss z yyyy");
    }
}
