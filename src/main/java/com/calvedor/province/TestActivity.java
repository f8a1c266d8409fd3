/*
 * Builds the main tabbed screen: a `ViewPager` of three fragments linked to a `TabLayout` whose
 * tabs use custom icon-and-label views. Header buttons open the settings and search screens.
 * `onClick` opens `WebViewActivity` on fixed pages, and back must be pressed twice to exit.
 */
package com.calvedor.province;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bugly.Bugly;
import com.calvedor.province.fragment.GovernmentFragment;
import com.calvedor.province.fragment.IndexFragment;
import com.calvedor.province.fragment.SerFragment;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends FragmentActivity {
    private ViewPager content;
    private TabLayout tab;

    private final String TAG = "TabActivity";
    private ImageView top_head;
    private ImageView top_more;
    private View all;
    private View search;
    /**
     * Parallel arrays indexed by tab position; only as many entries as the adapter has pages are
     * used.
     */
    private int icons[] = new int[]{R.drawable.bar_index, R.drawable.bar_business, R.drawable.bar_service, R.drawable.bar_setting};
    private String[] names = new String[]{"首页", "政务", "服务", "设置"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onNewIntent(getIntent());
        setContentView(R.layout.tab_other);
        initSlidingMenu();
        initView();
        initBugly();
    }

    private void initBugly() {
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    private void initView() {

        top_head = (ImageView) findViewById(R.id.top_head);
        top_more = (ImageView) findViewById(R.id.top_more);
        all = findViewById(R.id.all);
        top_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent setting = new Intent(TestActivity.this, SettingsActivity.class);
                startActivity(setting);
            }
        });
        top_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TestActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        tab = (TabLayout) findViewById(R.id.tab);
        content = (ViewPager) findViewById(R.id.content);
        // All three fragments are created up front in the adapter's constructor, and the pager
        // serves those instances.
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        content.setAdapter(adapter);
        content.setCurrentItem(0);
        // This creates one tab per adapter page, so the custom views can only be set once it has
        // run.
        tab.setupWithViewPager(content);
        for (int i = 0; i < tab.getTabCount(); i++) {
            tab.getTabAt(i).setCustomView(makeIndicator(i));
        }
        // The listener moves the pager itself and sets the selected flag on the chosen tab's icon
        // and label. It hides `all` when position 3 is selected.
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e("test",tab.getPosition()+" position");
                content.setCurrentItem(tab.getPosition());
                tab.getCustomView().findViewById(R.id.bottom_news).setSelected(true);
                ((TextView) tab.getCustomView().findViewById(R.id.bottom_tv)).setSelected(true);
                if (tab.getPosition() == 3) {
                    all.setVisibility(View.GONE);
                } else {
                    all.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(false);
                ((TextView) tab.getCustomView().findViewById(R.id.bottom_tv)).setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Tab 0 was already selected during `setupWithViewPager`, before this listener existed, so
        // its selected state is set here by hand.
        tab.getTabAt(0).getCustomView().setSelected(true);

        ((TextView) tab.getTabAt(0).getCustomView().findViewById(R.id.bottom_tv)).setSelected(true);
    }

    protected void initSlidingMenu() {


    }

    /**
     * Inflates a tab view with no parent and fills it from `icons[i]` and `names[i]`, so `i` must
     * be below four.
     */
    private View makeIndicator(int i) {
        View view = getLayoutInflater().inflate(R.layout.tabitem, null);
        ImageView image = (ImageView) view.findViewById(R.id.bottom_news);
        TextView bottom_tv = (TextView) view.findViewById(R.id.bottom_tv);
        image.setImageResource(icons[i]);
        bottom_tv.setText(names[i]);
        return view;
    }


    /**
     * Starts at 0, so the first back press always finds more than two seconds passed and only
     * shows the toast.
     */
    private long mExitTime;

    // back must be pressed twice within two seconds to leave; the menu key is swallowed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Trace: a press at 10000 ms stores 10000. Another at 11500 is 1500 ms later, not over
            // 2000, so the activity finishes. One at 12500 would be 2500 ms later, so it shows the
            // toast again and restarts the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            ret = true;
        }
        // Back and menu are consumed here; any other key goes to the default handling.
        return ret || super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a fixed web page in `WebViewActivity`, passing the page URL and a title as the `url`
     * and `name` extras. Two targets share the same title, and an unknown id leaves `intent` null
     * so nothing starts.
     */
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.write:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://app.province.example/html/welcome.html");
                intent.putExtra("name", "我要写信");


                break;
            case R.id.query:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://app.province.example/html/queryCountyMail.html");
                intent.putExtra("name", "受理查询");


                break;
            case R.id.ask:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://app.province.example/html/consultlist.html");
                intent.putExtra("name", "我要咨询");
                break;
            case R.id.query_ask:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://app.province.example/html/queryConsult.html");
                intent.putExtra("name", "受理查询");
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Holds the prebuilt fragments in a list; `getItem` returns the instance at that position and
     * the count is the list size, three.
     */
    class MyAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            fragmentList = new ArrayList<>();
            fragmentList.add(new IndexFragment());
            fragmentList.add(new GovernmentFragment());
            fragmentList.add(new SerFragment());
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
