/*
 * Reads the default display's width in pixels, through the given activity's window manager.
 */
package com.calvedor.province.tool;

import android.app.Activity;
import android.util.DisplayMetrics;

public class BaseTools {

    /**
     * The screen width in pixels.
     */
    public static int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
