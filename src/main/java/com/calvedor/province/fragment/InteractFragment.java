/*
 * Shows three lists of interaction items that arrive together in a single Retrofit response, as a
 * map from category key to items. The callback splits that map into three backing lists, and each
 * list is bound to its own adapter and ListView. The root view is inflated only once and kept in
 * rootView. Later onCreateView calls detach it from its old parent and return it again. A swipe on
 * the refresh layout calls getData. The callback then stops the spinner, refills the three lists
 * in place and notifies every adapter.
 */
package com.calvedor.province.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.province.DetailsActivity;
import com.calvedor.province.R;
import com.calvedor.province.bean.HuDong;
import com.calvedor.province.bean.HuDongItem;
import com.calvedor.province.constant.ConstantId;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.tool.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InteractFragment extends BaseFragment {
    private View rootView;
    private MyAdapter inventAdapter;
    private MyAdapter joinAdapter;
    private MyAdapter reportAdapter;
    private ListView joinListView;
    private ListView inventListView;
    private ListView reportListView;

    private View write;
    private View query;
    private View ask;
    private View queryAsk;
    SwipeRefreshLayout refreshLayout;
    ImageView detail_loading;

    /**
     * Each adapter holds these same list objects, so they must be changed in place with clear and
     * addAll and never reassigned, or the adapters would keep showing the old lists.
     */
    List<HuDongItem> joinnews = new ArrayList<>();
    List<HuDongItem> inventnews = new ArrayList<>();
    List<HuDongItem> reportnews = new ArrayList<>();
    /**
     * Response map keys are compared to these three with equals, so a key that matches none of
     * them is ignored.
     */
    private final String joinkey = "公众参与";
    private final String inventkey = "在线访谈";
    private final String reportkey = "举报投诉";

    /**
     * Retrofit on Android delivers these callbacks on the main thread, which is why they can touch
     * views and adapters directly.
     */
    private Callback callback = new Callback<HuDong>() {
        @Override
        public void onResponse(Call<HuDong> call, Response<HuDong> response) {
            // The spinner is stopped before the null check, so it also stops when the body is
            // null, as it is for a non-2xx response.
            refreshLayout.setRefreshing(false);
            if (response.body() == null) {
                return;
            }
            HashMap<String, List<HuDongItem>> data = response.body().getObject();
            // All three lists are cleared before any refill, so a category missing from the
            // response ends up empty instead of keeping old items. For example, a map holding only
            // the interview key leaves the join and report lists empty.
            inventnews.clear();
            joinnews.clear();
            reportnews.clear();
            for(String key : data.keySet()) {
                if (key.equals(inventkey)) {
                    inventnews.addAll(data.get(key));
                } else if (key.equals(joinkey)) {
                    joinnews.addAll(data.get(key));
                } else if (key.equals(reportkey)) {
                    Log.v("test", "举报");
                    reportnews.addAll(data.get(key));
                }
            }
            // All adapters are notified only after every list is filled, so each ListView redraws
            // once per response.
            inventAdapter.notifyDataSetChanged();
            reportAdapter.notifyDataSetChanged();
            joinAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Call<HuDong> call, Throwable t) {
            // A failure leaves the three lists untouched, so the items from the last successful
            // load stay on screen.
            refreshLayout.setRefreshing(false);
            t.printStackTrace();
        }
    };
    public InteractFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view must be removed from its old
        // container before the framework attaches it again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // The adapters and the first load are set up only when the view is first built, so
            // they happen once per fragment instance.
            joinAdapter = new MyAdapter(joinnews);
            reportAdapter = new MyAdapter(reportnews);
            inventAdapter = new MyAdapter(inventnews);
            rootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_interact, null);
            write = rootView.findViewById(R.id.write);
            query = rootView.findViewById(R.id.query);
            ask = rootView.findViewById(R.id.ask);
            queryAsk = rootView.findViewById(R.id.query_ask);
            joinListView = (ListView) rootView.findViewById(R.id.join_list);
            inventListView = (ListView) rootView.findViewById(R.id.invent_list);
            reportListView = (ListView) rootView.findViewById(R.id.report_list);
            joinListView.setAdapter(joinAdapter);
            reportListView.setAdapter(reportAdapter);
            inventListView.setAdapter(inventAdapter);
            // Must run before any getData call, since getData and the callback both use
            // refreshLayout.
            configRefresh(rootView);
            // When offline at creation no request is made, and the lists stay empty until a swipe
            // calls getData, which then shows the no-network toast.
            if (NetUtils.isConnected(getActivity())) {
                getData();
            }
        }
        return rootView;
    }

    private void configRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.store_house_ptr_frame); // pullrefresh
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }
    /**
     * When offline, getData shows a toast and stops the spinner. Otherwise it enqueues an
     * asynchronous request, and the results reach the lists only through callback.
     */
    private void getData() {
        if (!NetUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
        } else {
            Call<HuDong> call = GetDataFromServer.getInstance(activity).getService().getInteract(ConstantId.SID);
            call.enqueue(callback);
        }
    }


    /**
     * Wraps a list by reference rather than copying it, so changes made by the fragment show up
     * after notifyDataSetChanged. setData clears that same list and leaves it empty when add is
     * null.
     */
    private class MyAdapter extends BaseAdapter {
        private List<HuDongItem> items;

        public MyAdapter(List<HuDongItem> items) {
            this.items = items;
        }

        public void setData(List<HuDongItem> add) {
            items.clear();
            if (add != null) {
                items.addAll(add);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HuDongItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = convertView;

            final HuDongItem item = getItem(position);
            ViewHolder mHolder;
            // A row view is inflated only when no recycled view is passed in. Its two TextViews
            // are then kept in a ViewHolder tag, so recycled rows skip findViewById.
            if (view == null) {
                mHolder = new ViewHolder();

                view = LayoutInflater.from(activity).inflate(
                        R.layout.hudong_item, null);

                mHolder.title = (TextView) view.findViewById(R.id.title);
                mHolder.time = (TextView) view.findViewById(R.id.time);

                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            mHolder.title.setText(item.getNews().getTitle());
            mHolder.time.setText(item.getNews().getPubTime());
            // The listener is set again on every bind, so a recycled row opens the item now at its
            // position, which is the final item captured here.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The details screen receives the item's url, its title and its news id as
                    // extras.
                    Intent intent = new Intent(activity, DetailsActivity.class);
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("title", item.getNews().getTitle());
                    intent.putExtra("id", item.getNews().getId());
                    activity.startActivity(intent);
                }
            });

            return view;
        }
        class ViewHolder {
            TextView title;
            TextView time;
        }
    }
}
