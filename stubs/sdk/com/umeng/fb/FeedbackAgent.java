/*
 * Stand-in for Umeng's feedback service (com.umeng.fb.FeedbackAgent), which is not served by any
 * registry. There is no feedback server: the feedback screen is the system's send screen (an
 * ACTION_SEND Intent) with a feedback subject.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,
                context.getApplicationInfo().loadLabel(context.getPackageManager()) + " 意见反馈");
        context.startActivity(intent);
    }
}
