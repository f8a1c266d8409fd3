/*
 * Shows a service screen with a four-tab strip and a news list, both filled from one server
 * request; the selected tab decides which group of departments fills a grid. onCreateView inflates
 * the layout once and then hands back the same view, setting exist so that onActivityCreated wires
 * the views, adapters, tabs and refresh only the first time. getData enqueues the request. Its
 * callback rebuilds channels, sorts each channel's children into four lists by matching keys
 * against names, shows the list for the selected tab and passes the news to the list adapter.
 * Switching tabs or tapping the grid reads those cached lists and sends no new request.
 */
package com.calvedor.province.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.calvedor.province.DetailsActivity;
import com.calvedor.province.NewsList2;
import com.calvedor.province.R;
import com.calvedor.province.bean.Depart;
import com.calvedor.province.bean.HuDongItem;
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

public class ServiceFragmentNew extends BaseFragment {

    private ViewPager pager;
    private TabLayout tab;
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Set by onCreateView when it reuses the cached view, so onActivityCreated does not add a
     * second set of tabs and listeners.
     */
    private boolean exist = false;
    private View mView;
    /**
     * One cached list per tab, in tab order: personlist, lowlist, sociallist, orglist match
     * positions 0 to 3. The callback replaces them, and tab switches copy from them.
     */
    private List<Depart> personlist = new ArrayList<>();
    private List<Depart> lowlist = new ArrayList<>();
    private List<Depart> sociallist= new ArrayList<>();
    private List<Depart> orglist = new ArrayList<>();
    /**
     * The channel map from the last successful response, keyed by channel name. It is cleared and
     * refilled on every response that has an object.
     */
    private HashMap<String, ServiceData.DepartContainer> channels = new HashMap<>();
    GridView grid;
    private ListView listView;
    /**
     * Parallel to names: index i gives the icon and the label of tab i.
     */
    private int[] icons = {
            R.drawable.tab_person,R.drawable.low,
            R.drawable.org,R.drawable.depart
    };
    /**
     * Tab labels, also used as the channel keys that the callback matches, so a label must equal
     * the server's key for its tab to get any departments.
     */
    private String[] names = {
            "公民","法人","社会组织","部门"
    };
    /**
     * Never assigned here, so MyAdapter receives null and creates its own empty list.
     */
    private List<HuDongItem> news;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!exist){
            grid = (GridView) getView().findViewById(R.id.content);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    // position indexes the grid adapter's current list, which is the department
                    // list of the selected tab; its name and id go to NewsList2.
                    Intent intent = new Intent(activity,NewsList2.class);
                    intent.putExtra("name",adapter.getItem(position).getName());
                    intent.putExtra("cid",adapter.getItem(position).getId());
                    activity.startActivity(intent);
                }
            });
            listView =(ListView) getView().findViewById(R.id.news);
            // Both adapters must exist before getData, because the callback calls setDeparts and
            // setData on them.
            adapter = new GridViewAdapter();
            myAdapter = new MyAdapter(news);
            listView.setAdapter(myAdapter);
            grid.setAdapter(adapter);
            tab = (TabLayout) getView().findViewById(R.id.tab);
            // All tabs are added first, and the second loop then fetches each one by index to give
            // it the indicator view for that position.
            for(int i=0;i<icons.length;i++){
                tab.addTab(tab.newTab(),i);
            }
            for(int i=0;i<icons.length;i++){
                TabLayout.Tab tabitem =tab.getTabAt(i);
                if(tab!=null){
                    tabitem.setCustomView(makeIndicator(i));
                }
            }
            tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    // A fresh copy is passed because setDeparts keeps the reference it is given;
                    // handing over personlist itself would let the callback's clear change the
                    // grid's data behind it.
                    List<Depart> add = new ArrayList<Depart>();
                    switch(position){
                        case 0:
                            add.addAll(personlist);
                            break;
                        case 1:
                            add.addAll(lowlist);
                            break;
                        case 2:
                            add.addAll(sociallist);
                            break;
                        case 3:
                            add.addAll(orglist);
                            break;
                    }
                    // A position outside 0 to 3 matches no case, so the grid is emptied.
                    adapter.setDeparts(add);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });


            // Must run before getData: its offline branch calls setRefreshing on refreshLayout,
            // which is assigned here.
            configRefresh(getView());
            getData();

        }
    }

    /**
     * Pulling down reruns getData; the callback or the offline branch then stops the spinner.
     */
    private void configRefresh(View view) {
        refreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.store_house_ptr_frame);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    /**
     * position must be 0 to 3 to index both names and icons; the view is inflated with no parent
     * and then attached by setCustomView.
     */
    private View makeIndicator(int position){
        View view = LayoutInflater.from(activity).inflate(R.layout.tablayout_item,null);
        ImageView button = (ImageView) view.findViewById(R.id.buttom_news);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(names[position]);
        button.setImageResource(icons[position]);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned for reattachment.
        if (mView != null) {
            exist = true;
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        } else {
            mView = inflater.inflate(R.layout.fragment_service_new, container, false);
            return mView;
        }
    }

    SwipeRefreshLayout refreshLayout;
    ImageView detail_loading;



    private Callback callback = new Callback<ServiceData>() {

        @Override
        public void onResponse(Call<ServiceData> call, Response<ServiceData> response) {
            // The spinner is stopped first, so it ends even when the body is empty.
            refreshLayout.setRefreshing(false);
            // A non-success answer has no body; it, or one without its object, leaves the screen as it was.
            if (response.body() == null || response.body().getObject() == null) return;
            HashMap<String,ServiceData.DepartContainer> add = response.body().getObject().getChannel();
            // Channels missing from the new response drop out of the map, but a tab list is
            // replaced only when its key is present, so a missing key leaves that tab showing its
            // previous departments.
            channels.clear();
            if(add!=null){
                channels.putAll(add);
            }
            // For example, a key equal to names[1] replaces lowlist with that channel's children.
            // Keys that match no name are ignored.
            for(String key:channels.keySet()){
                if(key.equals(names[0])){
                    personlist.clear();
                    personlist.addAll(channels.get(key).getChildChannel());
                }else if(key.equals(names[1])){
                    lowlist.clear();
                    lowlist.addAll(channels.get(key).getChildChannel());
                }else if(key.equals(names[2])){
                    sociallist.clear();
                    sociallist.addAll(channels.get(key).getChildChannel());
                }else if(key.equals(names[3])){
                    orglist.clear();
                    orglist.addAll(channels.get(key).getChildChannel());
                }

            }
            // Repeats the tab listener's selection so the refreshed data appears under the current
            // tab without a tab change.
            int position = tab.getSelectedTabPosition();
            List<Depart> show = new ArrayList<>();
            switch(position){
                case 0:
                    show.addAll(personlist);
                    break;
                case 1:
                    show.addAll(lowlist);
                    break;
                case 2:
                    show.addAll(sociallist);
                    break;
                case 3:
                    show.addAll(orglist);
                    break;
            }
            adapter.setDeparts(show);
            // A null news list clears the list view, because setData clears before it copies.
            myAdapter.setData(response.body().getObject().getNews());
        }

        @Override
        public void onFailure(Call<ServiceData> call, Throwable t) {
            // A failed request only stops the spinner and logs; the lists keep their last
            // contents.
            refreshLayout.setRefreshing(false);
            t.printStackTrace();
        }
    };
    private void getData() {
        // When offline, no request is sent: a toast tells the user and the spinner is stopped
        // directly, since no callback will run.
        if(!NetUtils.isConnected(getActivity())){
            Toast toast = Toast.makeText(getActivity(),"无法连接到网络",Toast.LENGTH_LONG);
            VdsAgent.showToast(toast);
            refreshLayout.setRefreshing(false);
        }else{
            Call<ServiceData> call = GetDataFromServer.getInstance(activity).getService().getService(ConstantId.SID);
            call.enqueue(callback);
        }
    }
    GridViewAdapter adapter;
    MyAdapter  myAdapter;


    /**
     * Adapter for the news list. It owns its item list and fills rows from each item's news title
     * and publish time.
     */
    private class MyAdapter extends BaseAdapter{

        private List<HuDongItem> items;

        public MyAdapter(List<HuDongItem> items){
            // Falls back to an empty list so that setData can always clear and add.
            this.items = items==null ? new ArrayList<HuDongItem>() : items;
        }

        /**
         * Copies into the adapter's own list instead of storing add, so later changes to the
         * caller's list do not reach the adapter.
         */
        public void setData(List<HuDongItem> add){
            this.items.clear();
            if(add!=null){
                this.items.addAll(add);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items==null ? 0:items.size();
        }

        @Override
        public HuDongItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            getItemViewType(position);
            ViewHolder mHolder = null;
            View mView = convertView;
            final HuDongItem item = getItem(position);
            // Rows are recycled: a new view gets a holder stored in its tag, and a reused view
            // gets its holder back from the tag.
            if(mView==null){
                mHolder = new ViewHolder();
                mView = LayoutInflater.from(activity).inflate(R.layout.service_list_item,null);
                mHolder.title = (TextView) mView.findViewById(R.id.title);
                mHolder.time = (TextView) mView.findViewById(R.id.time);
                mView.setTag(mHolder);
            }else{
                mHolder = (ViewHolder) mView.getTag();
            }
            mHolder.title.setText(item.getNews().getTitle());
            mHolder.time.setText(item.getNews().getPubTime());
            // The listener is set on every bind so that a recycled row opens the item now shown in
            // it, not the item it first displayed.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent(activity,DetailsActivity.class);
                    intent.putExtra("url",item.getUrl());
                    intent.putExtra("title",item.getNews().getTitle());
                    intent.putExtra("id",item.getNews().getId());
                    activity.startActivity(intent);
                }
            });
            return mView;
        }

        class ViewHolder{
            TextView  title;
            TextView  time;
        }
    }



    /**
     * Adapter for the department grid, showing each Depart's name.
     */
    private class GridViewAdapter extends BaseAdapter{

        private List<Depart> departs = new ArrayList<>();

        public GridViewAdapter(){

        }

        public List<Depart> getDeparts(){ return departs; }

        /**
         * Stores the given list itself instead of a copy, so callers pass a list that nothing else
         * changes.
         */
        public void setDeparts(List<Depart> departs){
            this.departs = departs;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows nothing.
            return departs==null?0:departs.size();
        }

        @Override
        public Depart getItem(int position) {
            return departs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            View mView = convertView;
            if(mView==null){
                mHolder = new ViewHolder();
                mView = LayoutInflater.from(getActivity()).inflate(R.layout.open_grid_item,null);
                mHolder.tv = (TextView) mView.findViewById(R.id.text);
                mView.setTag(mHolder);
            }else{
                mHolder = (ViewHolder) mView.getTag();
            }
            mHolder.tv.setText(departs.get(position).getName());
            return mView;
        }

        class ViewHolder{
            TextView tv;
        }
    }



    /**
     * Pager adapter that serves fragmentList by position.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter{

        public MyPagerAdapter(FragmentManager fm){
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


}
