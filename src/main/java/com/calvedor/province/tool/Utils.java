package com.calvedor.province.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Utils {

    private static final String PREFS = "device";
    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * The id the servers keep favourites and likes by (rid). It is made once, a random UUID, and
     * kept in the app's preferences, so it stays the same until the app's data is cleared.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * The size of every file under dir, in KB (0 when it does not exist).
     */
    public static int getDirSize(File dir) {
        return (int) (getBytes(dir) / 1024);
    }

    private static long getBytes(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getBytes(child);
            }
        }
        return size;
    }

    /**
     * A size in KB as megabytes with one decimal, e.g. 0 gives "0.0M" and 1536 gives "1.5M".
     */
    public static String getFormatSize(int size) {
        return String.format(Locale.US, "%.1fM", size / 1024f);
    }

    /**
     * The version name of the installed app, or "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Today's date, e.g. "2016年05月01日".
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
    }
}
