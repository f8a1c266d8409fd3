/*
 * Holds the app's custom permission name as a constant.
 */
package com.calvedor.province;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.calvedor.province.permission.JPUSH_MESSAGE";
    }
}
