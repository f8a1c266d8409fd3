/*
 * Stand-in for GrowingIO's analytics agent (com.growingio.android.sdk.agent.VdsAgent), which is not
 * served by any registry. Only the members the app calls: showToast and showDialog show what they
 * are given (the app calls them in place of show()); the click and fragment hooks record nothing.
 */
package com.growingio.android.sdk.agent;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class VdsAgent {

    public static void showToast(Toast toast) {
        toast.show();
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    public static void onClick(Object listener, View view) {
    }

    public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {
    }

    /** Takes both android.app.Fragment and android.support.v4.app.Fragment. */
    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }
}
