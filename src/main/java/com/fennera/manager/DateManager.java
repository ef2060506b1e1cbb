/*
 * Today's local date as yyyyMMdd text, in a fixed US locale so the digits stay ASCII.
 */
package com.fennera.manager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateManager {
    public static String getDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
