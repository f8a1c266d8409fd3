package com.calvedor.province.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTools {

    /**
     * A time stamp in milliseconds, given as a string, to yyyy-MM-dd, e.g. "1462060800000" gives
     * "2016-05-01" (in the default time zone). Text that is not a number is returned unchanged.
     */
    public static String getStrTime_y_m_d(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time)));
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
