/*
 * Base for the screens: on creation it stores itself as mContext and reads the device id, which
 * subclasses send with their requests. showTip and hideTip share one lazily built loading dialog.
 * setNeedBackGesture turns on a fling detector that dispatchTouchEvent consults before the normal
 * touch path.
 */
package com.calvedor.province.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.growingio.android.sdk.agent.VdsAgent;
import com.calvedor.province.R;
import com.calvedor.province.tool.Utils;

/**
 * The screens' base: device id, the loading dialog and the optional swipe-right-to-go-back.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Used inside the fling listener, where this refers to the listener, to convert dips to
     * pixels.
     */
    public Context mContext;
    /**
     * Ready once super.onCreate returns, so a subclass can use it in the rest of its own onCreate.
     */
    public String deviceId;
    Dialog dialog;
    /**
     * Off by default, so screens that never call setNeedBackGesture pass touches straight through.
     */
    private boolean needBackGesture = false;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        deviceId = Utils.getDeviceId(this);
    }

    /**
     * Shows the loading dialog, created on first use; a call while it is showing does nothing.
     */
    public void showTip() {
        // The dialog is built on first use and kept, so later calls reuse it.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.Translucent_NoTitle);
            dialog.setContentView(R.layout.tip_dialog);
        }
        // Checking first keeps a second call from showing it again while it is up.
        if (!dialog.isShowing()) {
            VdsAgent.showDialog(dialog);
        }
    }

    public void hideTip() {
        // Does nothing when no dialog was ever built or it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * When on, a quick horizontal swipe to the right goes back as the back key does.
     */
    public void setNeedBackGesture(boolean needBackGesture) {
        this.needBackGesture = needBackGesture;
        // The detector is built once; turning the gesture off later keeps it but the flag stops
        // its use.
        if (needBackGesture && gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // The first event can be null, for instance when the down event was not seen
                    // by the detector.
                    if (e1 == null || e2 == null) {
                        return false;
                    }
                    float dx = e2.getX() - e1.getX();
                    float dy = Math.abs(e2.getY() - e1.getY());
                    // Rightward only, and mostly horizontal: with dx 200 px, a dy of 90 passes
                    // (200 > 180) but a dy of 110 fails (200 < 220).
                    if (dx > Utils.dip2px(mContext, 80) && dx > 2 * dy && velocityX > 0) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // gestureDetector is never null here, since the flag is set true only after the detector
        // is built; events the detector reports as handled, such as the back fling, do not reach
        // the views.
        if (needBackGesture && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
