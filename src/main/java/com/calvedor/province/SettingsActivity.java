/*
 * Shows the settings screen by placing a `SettingFragment` in the content frame. It also holds
 * click handlers, routed by view id, for clearing the image disk cache, opening the feedback
 * screen, opening the app's store page and checking versions. Upgrade details come from Bugly Beta
 * and are written into the version label.
 */
package com.calvedor.province;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.calvedor.province.fragment.SettingFragment;
import com.calvedor.province.tool.Utils;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

public class SettingsActivity extends TitleActivity implements View.OnClickListener {
    private View checkVersion;
    private FrameLayout content;
    private View advise;
    private TextView version;
    private View comment;
    private View tipver;
    private View cleanCache;
    private TextView cachesize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fragment);
        content = (FrameLayout) findViewById(R.id.content);
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        SettingFragment st = new SettingFragment();
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null)
            transaction.add(R.id.content, st);
        transaction.commit();
    }

    private void initView() {


        checkVersion = findViewById(R.id.checkVersion);
        advise = findViewById(R.id.advise);
        version = (TextView) findViewById(R.id.app_version_cur);
        comment = findViewById(R.id.comment);
        cleanCache = findViewById(R.id.clean);
        cachesize = (TextView) findViewById(R.id.cs);
        // The cache folder's size is written as "KB" only above 30; otherwise the label keeps its
        // layout text.
        File cacheDir = StorageUtils.getOwnCacheDirectory(this,
                "topnews/Cache");
        int size = Utils.getDirSize(cacheDir);
        if (size > 30) {
            cachesize.setText(size + "KB");

        }
        cleanCache.setOnClickListener(this);
        comment.setOnClickListener(this);
        // This version text is replaced moments later by `loadUpgradeInfo`, which sets the same
        // label.
        version.setText(Utils.getVersion(this));
        checkVersion.setOnClickListener(this);
        advise.setOnClickListener(this);
        tipver = findViewById(R.id.tip);
        processCheckVersion(false);
        loadUpgradeInfo();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
                processCheckVersion(true);
                break;
        }
    }

    private void processClean() {
        // The label doubles as state: once it reads the no-cache text, further taps do nothing
        // until it changes.
        if (!cachesize.getText().equals("无缓存")) {
            ImageLoader.getInstance().clearDiscCache();
            Toast.makeText(this, "清除缓存完毕", Toast.LENGTH_LONG).show();
            cachesize.setText("无缓存");
        }
    }

    private void processAdvise() {
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.startFeedbackActivity();
    }

    private void processComment() {
        // A market URI for this package, so a store app opens on the app's own listing.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void processCheckVersion(boolean checkNow) {
    }

    private void loadUpgradeInfo() {
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        // With no upgrade information known the label says so. Otherwise it gets a multi-line
        // report of every upgrade field, one per line.
        if (upgradeInfo == null) {
            version.setText("无升级信息");
        } else {


            StringBuilder info = new StringBuilder();
            info.append("id: ").append(upgradeInfo.id).append("\n");
            info.append("标题: ").append(upgradeInfo.title).append("\n");
            info.append("升级说明: ").append(upgradeInfo.newFeature).append("\n");
            info.append("versionCode: ").append(upgradeInfo.versionCode).append("\n");
            info.append("versionName: ").append(upgradeInfo.versionName).append("\n");
            info.append("发布时间: ").append(upgradeInfo.publishTime).append("\n");
            info.append("安装包Md5: ").append(upgradeInfo.apkMd5).append("\n");
            info.append("安装包下载地址: ").append(upgradeInfo.apkUrl).append("\n");
            info.append("安装包大小: ").append(upgradeInfo.fileSize).append("\n");
            info.append("弹窗间隔（ms）: ").append(upgradeInfo.popInterval).append("\n");
            info.append("弹窗次数: ").append(upgradeInfo.popTimes).append("\n");
            info.append("发布类型（0:测试 1:正式）: ").append(upgradeInfo.publishType).append("\n");
            info.append("弹窗类型（1:建议 2:强制 3:手工）: ").append(upgradeInfo.upgradeType);


            version.setText(info);
        }
    }

}
