/*
 * Hosts four tabs, each a FragmentGrid for one category in names, and fills them all from one
 * service request. onCreateView inflates the layout once; on later calls it returns that same view
 * and sets exist. onActivityCreated does its setup only while exist is false, so the pager, tabs
 * and first request are wired once. In the reply, each channel key that equals a name has its
 * child channels copied into that index's list, which is then passed to the grid at the same
 * position.
 */
package com.calvedor.province.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.province.R;
import com.calvedor.province.bean.Depart;
import com.calvedor.province.bean.ServiceData;
import com.calvedor.province.constant.ConstantId;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.tool.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceFragment extends BaseFragment {


    private View mView;
    private List<Fragment> fragmentList = new ArrayList<>();
    private TabLayout tab;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    /**
     * False until onCreateView runs again with the view already built; from then on,
     * onActivityCreated skips setup.
     */
    private boolean exist = false;
    /**
     * One list per tab, in the order of names; each is cleared and refilled when a reply carries
     * its key, and the grid receives the list object itself.
     */
    private List<Depart> personlist = new ArrayList<>();
    private List<Depart> lowlist = new ArrayList<>();
    private List<Depart> sociallist = new ArrayList<>();
    private List<Depart> orglist = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;
    private View rootView;
    /**
     * Channel map of the last reply that had an object; a reply whose map is null empties it.
     */
    private HashMap<String, ServiceData.DepartContainer> channels = new HashMap<>();
    ImageView detail_loading;
    /**
     * icons and names are parallel arrays of four: index i picks the tab's icon and label, the
     * grid in fragmentList and the channel key matched in the callback.
     */
    private int[] icons = new int[]{R.drawable.tab_person,R.drawable.low,R.drawable.org,R.drawable.depart};
    private String[] names = new String[]{"公民","法人","社会组织","部门"};

    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        if(!exist){
            adapter = new MyPagerAdapter(getChildFragmentManager());
            for (int i = 0;i<icons.length;i++){
                // A recreated fragment gets back the grids its pager held, under the pager's tags;
                // the pager shows those, so they are the ones to fill.
                Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
                if (f == null) f = new FragmentGrid();
                Bundle data = new Bundle();
                // Each grid gets its category label under the key "name".
                data.putString("name",names[i]);
                f.setArguments(data);
                fragmentList.add(f);
            }

            tab = (TabLayout) getView().findViewById(R.id.tab);
            pager = (ViewPager) getView().findViewById(R.id.pager);

            // setupWithViewPager builds the tabs from the adapter, so the adapter must be set
            // first; after that, tab i exists for each grid i.
            pager.setAdapter(adapter);
            tab.setupWithViewPager(pager);
            for (int i = 0;i<icons.length;i++){
                TabLayout.Tab tabitem = tab.getTabAt(i);
                if(tab!=null){
                    // Replaces the default tab content with makeIndicator's icon-and-label view.
                    tabitem.setCustomView(makeIndicator(i));
                }
            }
            tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    pager.setCurrentItem(tab.getPosition());
                    // The cast expects each page to be a FragmentGrid, as every page this class
                    // creates is; the pager's height is then set to the value that grid reports.
                    int height = ((FragmentGrid)fragmentList.get(tab.getPosition())).getAllHeight();
                    Log.v("test","height "+ height);
                    pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Unselect and reselect both reset the custom view to tabbg; nothing here sets
                    // a distinct selected color.
                    tab.getCustomView().setBackgroundColor(getResources().getColor(R.color.tabbg));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    tab.getCustomView().setBackgroundColor(getResources().getColor(R.color.tabbg));
                }
            });

            // Must precede getData, which clears the spinner on refreshLayout when offline.
            configRefresh(getView());
            getData();
        }

    }


    private void configRefresh(View view){
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.store_house_ptr_frame);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe repeats the whole request and refills every grid whose key comes back.
                getData();
            }
        });

    }


    /**
     * Serves pages straight from fragmentList, so that list's size and order must be fixed before
     * setAdapter is called.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter{

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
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

    /**
     * Builds the custom tab view for one index, with the icon and label taken from the parallel
     * arrays.
     */
    private View makeIndicator(int index) {
        View view = LayoutInflater.from(activity).inflate(R.layout.tablayout_item, null);
        ImageView button = (ImageView) view.findViewById(R.id.buttom_news);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(names[index]);
        button.setImageResource(icons[index]);

        return view;
    }

    public ServiceFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A later view creation returns the first view, detached from its old parent, and sets
        // exist so that onActivityCreated adds no pages again.
        if(mView!=null){
            exist = true;
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        }else{
            mView = inflater.inflate(R.layout.fragment_service, container, false);
            return mView;
        }
    }

    /**
     * Offline, unlike SerFragment, no request is sent: the toast and the spinner reset are the
     * whole result.
     */
    private void getData(){
        if(!NetUtils.isConnected(getActivity())){
            Toast.makeText(getActivity(),"无法连接到网络",Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
            return;
        }
        Call<ServiceData> call = GetDataFromServer.getInstance(activity).getService().getService(ConstantId.SID);
        call.enqueue(callback);

    }

    private Callback<ServiceData> callback  =new Callback<ServiceData>() {
        @Override
        public void onResponse(Call<ServiceData> call, Response<ServiceData> response) {
            refreshLayout.setRefreshing(false);
            // A reply without a body or object changes nothing: channels, lists and grids all keep
            // their previous data.
            if(response.body()!=null && response.body().getObject()!=null) {
                HashMap<String, ServiceData.DepartContainer> add = response.body().getObject().getChannel();
                // Clearing before putAll drops keys that the new reply lacks; the grids for those
                // keys are not told and keep their last list.
                channels.clear();
                if (add != null) {
                    channels.putAll(add);
                }
                // Keys outside names are ignored. A key equal to names[2], for example, refills
                // sociallist and hands it to fragmentList.get(2).
                for (String key : channels.keySet()) {
                    if(key.equals(names[0])){
                        personlist.clear();
                        personlist.addAll(channels.get(key).getChildChannel());
                        ((FragmentGrid)fragmentList.get(0)).setData(personlist);
                    }else if(key.equals(names[1])){
                        lowlist.clear();
                        lowlist.addAll(channels.get(key).getChildChannel());
                        ((FragmentGrid)fragmentList.get(1)).setData(lowlist);
                    }else if(key.equals(names[2])){
                        sociallist.clear();
                        sociallist.addAll(channels.get(key).getChildChannel());
                        ((FragmentGrid)fragmentList.get(2)).setData(sociallist);
                    }else if(key.equals(names[3])){
                        orglist.clear();
                        orglist.addAll(channels.get(key).getChildChannel());
                        ((FragmentGrid)fragmentList.get(3)).setData(orglist);
                    }
                }
            }
        }


        @Override
        public void onFailure(Call<ServiceData> call, Throwable t) {
            // A failed request only ends the spinner; the grids keep their data.
            refreshLayout.setRefreshing(false);
            t.printStackTrace();
        }
    };
}
