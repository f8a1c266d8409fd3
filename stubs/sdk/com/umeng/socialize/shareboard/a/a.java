/*
 * Stand-in for Umeng's share board (com.umeng.socialize.shareboard.a.a), which is not served by any
 * registry. A dialog lists the platforms by name; each item's click listener is the app's own
 * shareboard/a/b.java, which closes the board and calls back into access$5000.
 */
package com.umeng.socialize.shareboard.a;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class a {

    /** The context the board shows in. */
    final Context b;
    /** The board's popup. */
    final Dialog c;
    private final ShareAction action;
    private final ShareBoardlistener listener;

    public a(Context context, ShareAction action, SHARE_MEDIA[] platforms, ShareBoardlistener listener) {
        this.b = context;
        this.action = action;
        this.listener = listener;
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (SHARE_MEDIA platform : platforms) {
            TextView item = new TextView(context);
            item.setText(platform.toString());
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new b(this, new SnsPlatform(platform)));
            items.addView(item);
        }
        c = new Dialog(context);
        c.setTitle("分享到");
        c.setContentView(items);
    }

    public void show() {
        c.show();
    }

    /** A chosen platform goes to the board's listener when one is set, else it is shared. */
    static void access$5000(a board, SnsPlatform snsPlatform, SHARE_MEDIA platform) {
        if (board.listener != null) {
            board.listener.onclick(snsPlatform, platform);
        } else {
            board.action.setPlatform(platform).share();
        }
    }
}
