/*
 * Stand-in for GrowingIO's analytics entry point (com.growingio.android.sdk.collection.GrowingIO),
 * which is not served by any registry. Only the members the app calls; tracking records nothing.
 */
package com.growingio.android.sdk.collection;

import android.view.View;

import java.util.List;

public class GrowingIO {

    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void trackBanner(View banner, List<String> descriptions) {
    }
}
