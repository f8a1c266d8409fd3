/*
 * Builds a two-tab pager whose first page is a DepartsFragment and whose second is a
 * DoubleTabFragment for id 9110000. onCreateView inflates and sets up the view only on its first
 * call, then returns the cached view. initView must give mViewPager its adapter before linking the
 * TabLayout, and initTab then replaces each tab with a custom view titled from the adapter. A
 * Dialog tip and an index request are also defined, and the request's callback closes the tip
 * whether it succeeds or fails.
 */
package com.calvedor.province.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.collection.GrowingIO;
import com.calvedor.province.R;
import com.calvedor.province.bean.IndexData;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;
import com.calvedor.province.tool.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GovernmentFragment extends BaseFragment {
    private final String TAG = this.getClass().getSimpleName();
    private View mView;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private boolean exist;
    /**
     * The list handed to GovernmentPagerAdapter; its order fixes which title each page gets.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    Dialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with container but attachToRoot false; later calls skip initView, so pages and
        // listeners are not added again.
        if (mView == null) {

            mView = inflater.inflate(R.layout.fragment_government, container, false);
            initView(mView);
        }
        return mView;
    }








    /**
     * 初始化视图
     */
    private void initView(View view) {

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // Registers the pager with the GrowingIO tracker as a banner, with one label for each of
        // the two pages in page order.
        GrowingIO.getInstance().trackBanner(mViewPager,new ArrayList<String>(Arrays.asList("政务部门","信息公开")));

        // initFragment must set the adapter first, because setupWithViewPager creates one tab for
        // each adapter page, and initTab can only restyle tabs that already exist.
        initFragment();
        tabLayout = (TabLayout) view.findViewById(R.id.tab);
        tabLayout.setupWithViewPager(mViewPager);
        initTab();

    }


    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // Position 0 must stay the departments page and position 1 the leaders page, to match
        // getPageTitle.
        fragments.add(new DepartsFragment());
        fragments.add(DoubleTabFragment.newInstance("领导", "9110000"));

        mViewPager.setAdapter(new GovernmentPagerAdapter(getChildFragmentManager(), fragments));
        // The listener is removed before it is added, so a repeated call does not register it
        // twice.
        mViewPager.removeOnPageChangeListener(pageListener);
        mViewPager.addOnPageChangeListener(pageListener);
    }

    /**
     * 初始化Tab
     */
    private void initTab() {
        // Each tab's content becomes a custom view; page 0 is then selected and its custom view is
        // marked selected so the first tab shows its selected state. This needs at least one tab
        // that has a custom view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(getTabView(i));
            }
        }
        mViewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).getCustomView().setSelected(true);
    }


    /**
     * 页面选中时切换到对应页
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Inflates the tab layout but returns only its title TextView, with text from the adapter's
     * title, so the adapter must be set before this runs.
     */
    private View getTabView(int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab, null);
        TextView tv = (TextView) view.findViewById(R.id.title);
        tv.setText(mViewPager.getAdapter().getPageTitle(position));
        return tv;
    }

    /**
     * When offline it closes the tip, dismisses dialog directly and shows a toast without
     * requesting; otherwise it requests the index for this device's id. dialog must already exist
     * from showTip.
     */
    private void getData() {
        if (!NetUtils.isConnected(getActivity())) {
            hideTip();
            dialog.dismiss();
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
        } else {
            GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
            Call<IndexData> index = gdf.getIndex(Utils.getDeviceId(getActivity()));
            index.enqueue(callback);
        }
    }

    /**
     * The response body is not used; both outcomes only close the tip, and a failure also logs the
     * stack trace.
     */
    private Callback callback = new Callback<IndexData>() {

        @Override
        public void onResponse(Call<IndexData> call, Response<IndexData> response) {
            hideTip();
        }

        @Override
        public void onFailure(Call<IndexData> call, Throwable t) {
            hideTip();
            t.printStackTrace();
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves the given list by position; getItem returns the stored instances, so the state
     * adapter reuses the same fragment objects when it re-creates pages.
     */
    private class GovernmentPagerAdapter extends FragmentStatePagerAdapter {
        private int mChildCount = 0;
        private FragmentManager fm;
        private ArrayList<Fragment> fragments;


        public GovernmentPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        public GovernmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fm = fm;
            this.fragments = fragments;

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {


            return fragments.get(position);
        }



        /**
         * Records the current page count before the base class refreshes the pager.
         */
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();

            super.notifyDataSetChanged();
        }

        /**
         * Positions 0 and 1 get the departments and leaders titles; any other position gets an
         * empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "机构设置";
            } else if (position == 1) {
                return "领导信息";
            }
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    /**
     * Each call creates a new translucent dialog and replaces the dialog reference; hideTip
     * dismisses it only when it exists and is showing, so calling hideTip with no dialog, or
     * twice, does nothing.
     */
    public void showTip() {
        dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        dialog.setContentView(R.layout.tip_dialog);
        dialog.show();
    }
    public void hideTip(){
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }

}
