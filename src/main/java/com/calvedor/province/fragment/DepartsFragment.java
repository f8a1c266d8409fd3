/*
 * Shows government departments as titled groups: each ListView row holds a group title and a
 * GridView of that group's entries, and tapping an entry opens a detail, list or web screen.
 * getData enqueues getDepartList with the device id. The callback replaces departs and rebuilds
 * titles sorted by each group's first seq, then notifies TitleGridAdapter, which reads both fields
 * to bind rows and hands each group's list to a per-row GridViewAdapter. Pulling the
 * SwipeRefreshLayout repeats getData, and showTip and hideTip bracket each request with a loading
 * dialog.
 */
package com.calvedor.province.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.calvedor.province.DepartInfoActivity;
import com.calvedor.province.DepartListActivity;
import com.calvedor.province.DogListActivity;
import com.calvedor.province.NewsListActivity;
import com.calvedor.province.R;
import com.calvedor.province.WebViewActivity;
import com.calvedor.province.bean.Depart;
import com.calvedor.province.bean.GovernmentDepartData;
import com.calvedor.province.constant.ConstantId;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DepartsFragment extends BaseFragment {

    private static final String TAG = "NewsFragment";

    private ListView mListView;


    private boolean refresh = true;

    /**
     * Maps a group title to its entries. It is replaced wholesale on each response that carries an
     * object, and TitleGridAdapter looks groups up here by title.
     */
    private HashMap<String, List<Depart>> departs = new HashMap<String, List<Depart>>();

    /**
     * Display order of group titles, rebuilt from the keys of departs. Only groups whose first
     * entry has a numeric seq get a title, so this can hold fewer items than departs has keys.
     */
    private List<String> titles = new ArrayList<String>();

    private TitleGridAdapter adapter;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public static NewsFragment newInstance(String title, String cid) {
        NewsFragment f = new NewsFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and loaded once per fragment instance. On later calls the cached
        // rootView is detached from its old parent so it can be returned again, and no new request
        // is made.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.depart_list_fragment, null);
            // configRefresh must run before getData, because both the no-network branch and the
            // callback call refreshLayout.setRefreshing.
            configRefresh(rootView);
            mListView = (ListView) rootView.findViewById(R.id.mListView);
            adapter = new TitleGridAdapter();
            mListView.setAdapter(adapter);

            detail_loading = (ImageView) rootView.findViewById(R.id.detail_loading);
            getData();

        }
        return rootView;
    }


    PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            Toast toast = Toast.makeText(activity, "刷新中...", Toast.LENGTH_SHORT);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
            refresh = true;
            getData();
        }
    };

    /**
     * Binds the pull gesture to a full reload; the spinner is stopped later by the callback or by
     * the no-network branch.
     */
    private void configRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.store_house_ptr_frame);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = true;
                getData();
            }
        });
    }


    private GovernmentDepartData data;

    private boolean requestOver = true;

    private void getData() {
        // Without a connection this only warns and stops the spinner. The dialog is still shown
        // and the request is still enqueued, so the callback is what closes the dialog again.
        if (!NetUtils.isConnected(getActivity())) {
            Toast toast = Toast.makeText(activity, "无法连接到网络", Toast.LENGTH_LONG);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
            refreshLayout.setRefreshing(false);
        }
        showTip();
        // Uses ConstantId.DEPART_LIST as cid and deviceId as rid; deviceId is set in
        // BaseFragment.onAttach.
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
        Call<GovernmentDepartData> call = gdf.getDepartList(deviceId, ConstantId.DEPART_LIST);
        call.enqueue(callback);
    }

    private boolean allSingle = true;

    /**
     * Serves both the first load and each refresh. Either outcome hides the loading dialog and
     * stops the refresh spinner before anything else.
     */
    private Callback callback = new Callback<GovernmentDepartData>() {
        @Override
        public void onResponse(Call<GovernmentDepartData> call, Response<GovernmentDepartData> response) {
            allSingle = true;
            hideTip();
            refreshLayout.setRefreshing(false);
            // A null body or object leaves the current groups and titles untouched; only a body
            // with its object clears and rebuilds them.
            if(response.body() != null && response.body().getObject() != null){
                // If the object has no depart map, both collections are still cleared, which
                // leaves an empty list on screen.
                HashMap<String, List<Depart>> add = response.body().getObject().getDepart();
                departs.clear();
                if(add != null){
                    departs.putAll(add);
                }
                titles.clear();
                // groups are ordered by the seq of their first entry; groups sharing a seq share its entry
                TreeMap<Integer,List<String>> sort = new TreeMap<Integer,List<String>>(new Comparator<Integer>() {
                    @Override
                    public int compare(Integer lhs, Integer rhs) {
                        if (lhs > rhs)
                            return 1;
                        if (lhs < rhs)
                            return -1;
                        return 0;
                    }
                });
                // Each group's seq is read from its first entry. An empty or null group, or a
                // non-numeric seq, throws; the exception is logged and that group gets no title,
                // so it is not shown. Example: A with first seq "2" and B and C with "1" give B
                // and C first, in HashMap iteration order, then A.
                for (String key : departs.keySet()) {
                    try {
                        Integer seq = Integer.parseInt(departs.get(key).get(0).getSeq());
                        if (!sort.containsKey(seq)) sort.put(seq, new ArrayList<String>());
                        sort.get(seq).add(key);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                allSingle = false;

                // Iterating the TreeMap yields the seq keys in ascending order, following the
                // comparator above.
                for (Integer key : sort.keySet()) {
                    Logger.e(key+" key");
                    titles.addAll(sort.get(key));
                }

                // Redraws the outer list; each visible row then rebinds its grid from departs in
                // getView.
                adapter.notifyDataSetChanged();
            }
        }

        // On failure the previous groups and titles stay on screen.
        @Override
        public void onFailure(Call<GovernmentDepartData> call, Throwable t) {
            hideTip();
            refreshLayout.setRefreshing(false);

            t.printStackTrace();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static final int SET_NEWSLIST = 0;
    private TextView tip;

    SwipeRefreshLayout refreshLayout;

    Dialog dialog;
    ImageView detail_loading;

    /**
     * Each call stores a new Dialog in the field, so hideTip can dismiss only the one created most
     * recently.
     */
    public void showTip(){
        dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        dialog.setContentView(R.layout.tip_dialog);
        if(!(dialog instanceof Dialog)){
            dialog.show();
        }else{
            VdsAgent.showDialog(dialog);
        }
    }

    public void hideTip(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }



    /**
     * Outer adapter with one row per entry in titles; each row shows the title and a grid of that
     * group's departments.
     */
    private class TitleGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public String getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            final String title = getItem(position);
            final GridViewAdapter adapter;
            ViewHolder holder;
            // A fresh row gets its own GridViewAdapter and click listener. A recycled row keeps
            // both, and the setDeparts call below swaps in the current group, so the listener,
            // which reads adapter.getItem, acts on the group now bound.
            if (view == null) {
                adapter = new GridViewAdapter(departs.get(title));
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.depart_list_item, null);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.content = (GridView) view.findViewById(R.id.content);

                holder.content.setAdapter(adapter);

                holder.content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VdsAgent.onItemClick(this, parent, view, position, id);
                        Intent intent;
                        String status = adapter.getItem(position).getStatus();
                        // The name check comes first, so an entry with this name opens
                        // DogListActivity whatever its status. Otherwise status "1" opens
                        // NewsListActivity, and any other status, including null, opens
                        // DepartListActivity. All three receive the cid and name extras.
                        if (adapter.getItem(position).getName().equals("政务领导")) {
                            intent = new Intent(activity, DogListActivity.class);
                            intent.putExtra("cid", adapter.getItem(position).getId());
                            intent.putExtra("name", adapter.getItem(position).getName());
                        } else if ("1".equals(status)) {
                            intent = new Intent(activity, NewsListActivity.class);
                            intent.putExtra("cid", adapter.getItem(position).getId());
                            intent.putExtra("name", adapter.getItem(position).getName());
                        } else {
                            intent = new Intent(activity, DepartListActivity.class);
                            intent.putExtra("cid", adapter.getItem(position).getId());
                            intent.putExtra("name", adapter.getItem(position).getName());
                        }
                        activity.startActivity(intent);
                    }
                });
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.title.setText(title);
            // Every title came from a group whose first entry parsed, so this list is non-empty. A
            // group with a single entry uses one column; larger groups use three.
            if (departs.get(title).size() == 1) {
                holder.content.setNumColumns(1);
            } else {
                holder.content.setNumColumns(3);
            }


            if (departs.get(title) != null && departs.get(title).size() != 0) {
                ((GridViewAdapter) holder.content.getAdapter()).setDeparts(departs.get(title));
            } else {
                ((GridViewAdapter) holder.content.getAdapter()).setDeparts(new ArrayList<Depart>());
            }
            return view;
        }


        class ViewHolder {
            //标题
            TextView title;

            //列表
            GridView content;

        }

        class ListViewHolder {
            //标题
            TextView title;

            //列表
            ListView content;

            //更多按钮
            TextView more;
        }
    }


    /**
     * Inner grid adapter for one group's departments. The constructor replaces a null list with an
     * empty one.
     */
    private class GridViewAdapter extends BaseAdapter {

        private List<Depart> departs = new ArrayList<Depart>();

        public GridViewAdapter(List<Depart> departs) {
            this.departs = departs == null ? new ArrayList<Depart>() : departs;
        }

        /**
         * Replaces the list and redraws at once. A null list is accepted, since getCount then
         * reports zero.
         */
        public void setDeparts(List<Depart> departs) {
            this.departs = departs;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return departs == null ? 0 : departs.size();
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
            View view = convertView;

            final Depart depart = departs.get(position);
            ViewHolder mHolder;
            if (view == null) {
                mHolder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.depart_list_item_p, null);
                mHolder.tv = (TextView) view.findViewById(R.id.text);
                mHolder.iv = (ImageView) view.findViewById(R.id.img);
                mHolder.div = view.findViewById(R.id.div);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            if (departs.size() == 1) {
                mHolder.div.setVisibility(View.GONE);
            } else {
                mHolder.div.setVisibility(View.GONE);
            }

            mHolder.tv.setText(depart.getName());

            // ImageLoader fills the row's ImageView with the entry's picture, reusing the recycled
            // view.
            ImageLoader.getInstance()
                    .displayImage(departs.get(position).getPic(),
                            mHolder.iv);

            // A new listener is set on every bind, so a click uses the depart at this position
            // rather than the one the recycled view first showed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Logger.e("special " + depart.getId());
                    // Only the entry with this id opens WebViewActivity, with its link as the url;
                    // every other entry opens DepartInfoActivity with its cid and name.
                    if (depart.getId().equals("3024700")) {
                        Logger.e("special id" + depart.getId());
                        Intent it = new Intent(activity, WebViewActivity.class);
                        it.putExtra("id", depart.getId());
                        it.putExtra("title", depart.getName());
                        it.putExtra("url", depart.getLink());
                        activity.startActivity(it);
                        return;
                    }

                    Intent intent = new Intent(activity, DepartInfoActivity.class);
                    intent.putExtra("cid", depart.getId());
                    intent.putExtra("name", depart.getName());
                    activity.startActivity(intent);

                }
            });


            return view;
        }

        class ViewHolder {
            TextView tv;
            ImageView iv;

            View div;
        }
    }
}
