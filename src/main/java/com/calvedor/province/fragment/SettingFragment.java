/*
 * Settings screen whose rows open other screens or run actions through one click handler keyed by
 * view id, along with labels for cache size and app version. The layout is inflated once and
 * reused, and exist keeps initView from binding it again on later creations. initView measures the
 * image cache directory for its label, wires the rows and then shows upgrade information if Beta
 * already has some. Clearing the cache sets the label to "0.0M", which is also the text
 * processClean checks to skip a repeat clear.
 */
package com.calvedor.province.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.calvedor.province.AboutActivity;
import com.calvedor.province.FavListActivity;
import com.calvedor.province.HistoryListActivity;
import com.calvedor.province.R;
import com.calvedor.province.ShareToFriendActivity;
import com.calvedor.province.tool.Utils;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

/**
 *
 * 设置
 *
 */
public class SettingFragment extends BaseVFragment implements View.OnClickListener {

    private View checkVersion;
    private View advise;
    private TextView version;
    private View comment;
    private View cleanCache;
    private TextView cachesize;
    private View fav;
    private View share;
    private View history;
    private View about;
    private View tipver;
    private View mView;
    /**
     * Set when onCreateView reuses the cached view, which tells onActivityCreated the views are
     * already bound.
     */
    private boolean exist = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is assigned before initView, which uses it for the cache directory, the version
        // text and click intents.
        activity = getActivity();
        if (!exist) {
            initView(getView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, so the cached view is removed from its old container
        // before it is returned.
        if (mView != null) {
            exist = true;
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        } else {
            mView = inflater.inflate(R.layout.activity_setting, container, false);
            return mView;
        }
    }

    private void initView(View v) {
        checkVersion = v.findViewById(R.id.checkVersion);
        advise = v.findViewById(R.id.advise);
        version = (TextView) v.findViewById(R.id.app_version_cur);
        comment = v.findViewById(R.id.comment);
        cleanCache = v.findViewById(R.id.clean);
        cachesize = (TextView) v.findViewById(R.id.cs);
        fav = v.findViewById(R.id.fav);
        share = v.findViewById(R.id.share);
        about = v.findViewById(R.id.about);
        history = v.findViewById(R.id.history);


        // Measures the app's own cache subdirectory and shows its size as formatted by Utils.
        File cacheDir = StorageUtils.getOwnCacheDirectory(activity, "topnews/Cache");
        int size = Utils.getDirSize(cacheDir);
        cachesize.setText(Utils.getFormatSize(size));

        cleanCache.setOnClickListener(this);
        comment.setOnClickListener(this);
        version.setText(Utils.getVersion(activity));
        checkVersion.setOnClickListener(this);
        advise.setOnClickListener(this);
        // tipver must be found before loadUpgradeInfo runs, because that method makes it visible.
        tipver = v.findViewById(R.id.tip);


        fav.setOnClickListener(this);
        share.setOnClickListener(this);
        about.setOnClickListener(this);
        history.setOnClickListener(this);

        // Runs last, after the version label has been set, so upgrade information can overwrite
        // it.
        processCheckVersion(false);
        loadUpgradeInfo(false);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent;
        // Each wired row's id maps to one action, and an id with no case does nothing.
        switch (v.getId()) {
            case R.id.fav:
                intent = new Intent(activity, FavListActivity.class);
                startActivity(intent);
                break;
            case R.id.history:
                intent = new Intent(activity, HistoryListActivity.class);
                startActivity(intent);
                break;
            case R.id.share:
                intent = new Intent(activity, ShareToFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.clean:
                processClean();
                break;
            case R.id.advise:
                processAdvise();
                break;
            case R.id.comment:
                processComment();
                break;
            case R.id.checkVersion:
                Beta.checkUpgrade();
                break;
            case R.id.about:
                intent = new Intent(activity, AboutActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void processClean() {
        // The label is the only record of the cache state: once it reads "0.0M", taps do nothing
        // until the screen is rebuilt and measures the directory again.
        if (!cachesize.getText().equals("0.0M")) {
            // Clears the disk cache of the shared ImageLoader instance, then shows a toast and
            // sets the label without measuring the directory again.
            ImageLoader.getInstance().clearDiscCache();
            Toast toast = Toast.makeText(activity, "清除缓存完毕", Toast.LENGTH_LONG);
            VdsAgent.showToast(toast);
            cachesize.setText("0.0M");
        }
    }

    private void processAdvise() {
        // A new FeedbackAgent is created on each tap to open the feedback screen.
        final FeedbackAgent agent = new FeedbackAgent(activity);
        agent.startFeedbackActivity();
    }

    private void processComment() {
        // Opens the store page for this app's own package. When no installed app handles the
        // market: scheme, a toast says so.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(activity, "未找到应用市场", Toast.LENGTH_LONG);
            VdsAgent.showToast(toast);
        }
    }

    private void processCheckVersion(boolean s) {
    }

    /**
     * When Beta holds upgrade information, the version label shows the offered versionName in
     * place of the installed version and the tip marker appears. With null, the installed version
     * set in initView stays.
     */
    private void loadUpgradeInfo(boolean refresh) {
        UpgradeInfo info = Beta.getUpgradeInfo();
        if (info != null) {
            version.setText(info.versionName);
            tipver.setVisibility(View.VISIBLE);
        }
    }

}
