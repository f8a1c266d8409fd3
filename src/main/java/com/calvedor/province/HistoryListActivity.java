/*
 * Shows the push history as a paged list with pull-to-refresh and load-more, in the same layout as
 * the favourites list and with the empty tip set to its own text. getData asks for page 1 on a
 * refresh or currentPage otherwise, keeps the call in lastCall and enqueues callback. The callback
 * drops other calls, empties items on a refresh, appends the page and advances currentPage.
 * HistoryAdapter draws each History as a simple row with its title and push date, and a tap on a
 * row opens DetailsActivity for it. The adapter holds the same items list, so the callback only
 * has to call notifyDataSetChanged after changing it.
 */
package com.calvedor.province;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.calvedor.province.bean.HistoryListData;
import com.calvedor.province.bean.Result;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.DateTools;
import com.calvedor.province.tool.NetUtils;
import com.calvedor.province.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HistoryListActivity extends TitleActivity {
    private final String title = "历史消息";
    SwipeRefreshLayout refreshLayout;
    private LoadMoreListView loadMoreListView;
    private TextView tip;
    private HistoryAdapter adapter;
    private int totalPage, currentPage = 1;
    private boolean refresh = false;
    /**
     * Shared with HistoryAdapter, which gets this same list object in initView.
     */
    private List<HistoryListData.History> items = new ArrayList<>();

    /**
     * Set by load-more and cleared only when the end of the list is reported.
     */
    private boolean loadMore = false;
    /** The latest request: an answer to an earlier one, overtaken by another, is dropped. */
    private Call<HistoryListData> lastCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favlist);
        initView();
        setTitleBar(title);
        setNeedBackGesture(false);
    }

    private void initView() {
        loadMoreListView = (LoadMoreListView) findViewById(R.id.mListView);
        tip = (TextView) findViewById(R.id.tip);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.store_house_ptr_frame);

        loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refresh = false;
                loadMore = true;
                getData();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refresh = true;
                getData();
            }
        });

        // The text is set before the tip becomes the list's empty view.
        tip.setText("无历史推送");
        adapter = new HistoryAdapter(this, items);
        loadMoreListView.setEmptyView(tip);
        loadMoreListView.setAdapter(adapter);
        // Hidden at start so the empty tip does not show before the first page arrives.
        loadMoreListView.getEmptyView().setVisibility(View.GONE);
        getData();
    }

    private void getData() {
        if (!NetUtils.isConnected(this))
            Toast.makeText(this, "连接不到网络", Toast.LENGTH_LONG).show();
        showTip();
        // Only the page number is sent; unlike the favourites list, no device id is passed. A
        // refresh asks for page 1 and leaves currentPage to its answer, so a failed one loses no
        // place.
        lastCall = GetDataFromServer.getInstance(this).getService().getHistory(refresh ? 1 : currentPage);
        lastCall.enqueue(callback);
    }

    private void cancel(String nid) {
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(this).getService();
        Call<Result> call = gdf.cancelFav(nid, deviceId);
        call.enqueue(cancelcallback);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 删除收藏dialog
    private void createDialog(final String id, final int position) {


        new AlertDialog.Builder(this)
                .setTitle("取消收藏")
                .setMessage("取消收藏")
                .setNegativeButton(
                        "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();
                            }

                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                cancel(id);
                                items.remove(position);
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }

                        }).create().show();

    }


    private retrofit2.Callback callback = new retrofit2.Callback<HistoryListData>() {

        @Override
        public void onResponse(Call<HistoryListData> call, Response<HistoryListData> response) {
            if (call != lastCall)
                return;

            hideTip();
            Log.v("test", "response");
            refreshLayout.setRefreshing(false);
            loadMoreListView.onLoadMoreComplete();
            if (response.body() != null) {
                totalPage = response.body().getTotalPage();
                // On a refresh the counter goes back to 1 and the list is emptied, so page 1
                // replaces the old rows; the increment below then makes the counter 2.
                if (refresh) {
                    currentPage = 1;
                    items.clear();
                }

                if(response.body().getObject()!=null)
                    items.addAll(response.body().getObject());
                Logger.e("items "+items.size());
                adapter.notifyDataSetChanged();
                // After pages 1 to 3, currentPage is 4 and load-more asks for page 4. With
                // totalPage 3, 3 <= 3 holds and a toast says there is no more. Any rows in that
                // answer are already appended, and currentPage still becomes 5. A refresh never
                // takes this branch.
                if (loadMore && totalPage <= currentPage-1 && !refresh) {
                    loadMore = false;
                    Toast.makeText(HistoryListActivity.this, "无更多数据", Toast.LENGTH_SHORT).show();
                    loadMoreListView.onLoadMoreComplete();
                }
                currentPage++;
            }
        }

        @Override
        public void onFailure(Call<HistoryListData> call, Throwable t) {
            if (call != lastCall)
                return;

            hideTip();
            refreshLayout.setRefreshing(false);
            // currentPage stays as it was, so the next load-more asks for the same page.
            loadMoreListView.onLoadMoreComplete();
            Log.v("test", "response fail ");
            t.printStackTrace();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private retrofit2.Callback cancelcallback = new retrofit2.Callback<Result>() {

        @Override
        public void onResponse(Call<Result> call, Response<Result> response) {

        }

        @Override
        public void onFailure(Call<Result> call, Throwable t) {

            Log.v("test", "fail");
            t.printStackTrace();
        }
    };

    /**
     * Adapter over the activity's history list. Its rows are list_item_simple views, reused
     * through a ViewHolder kept in each view's tag.
     */
    class HistoryAdapter extends BaseAdapter {
        private Context context;
        private List<HistoryListData.History> items;

        public HistoryAdapter(Context context, List<HistoryListData.History> items) {
            this.context = context;
            // The list is kept by reference, not copied, so additions and removals made by the
            // activity show once notifyDataSetChanged is called.
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty and gives zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public HistoryListData.History getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HistoryListData.History item = getItem(position);
            ViewHolder mHolder = null;
            View view = convertView;
            // A new row is inflated, and its child views looked up, only when no recycled view is
            // offered. The lookups are cached in a ViewHolder set as the tag, and a recycled view
            // gives its holder back through getTag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_simple, null);
                mHolder = new ViewHolder();
                mHolder.title = (TextView) view.findViewById(R.id.title);
                mHolder.time = (TextView) view.findViewById(R.id.time);
                mHolder.board = (TextView) view.findViewById(R.id.board);
                mHolder.sep = view.findViewById(R.id.sep);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            mHolder.title.setText(item.getTitle());
            // pushDate is joined to an empty string to make the text that
            // DateTools.getStrTime_y_m_d takes, and a fixed label is added after the formatted
            // date.
            mHolder.time.setText(DateTools.getStrTime_y_m_d("" + item.getPushDate()) + "（推送日期）");
            // Both visibilities are set on every bind, so a recycled row shows the same separator
            // and hidden board as a new one.
            mHolder.sep.setVisibility(View.VISIBLE);

            mHolder.board.setVisibility(View.GONE);

            // A new listener is set on every bind so it captures this position's item; a recycled
            // view would otherwise open the item it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailsActivity.class);
                    intent.putExtra("url", item.getUrl());
                    // The detail id here comes from getNid, where the other lists pass getId.
                    intent.putExtra("id", item.getNid());
                    intent.putExtra("title", item.getTitle());
                    // This is the enclosing activity's startActivity, reachable because
                    // HistoryAdapter is an inner class.
                    startActivity(intent);
                }
            });
            return view;
        }

        /**
         * Holds the row's child views found at inflation, so binding skips the lookups.
         */
        class ViewHolder {
            ImageView pic;
            TextView time, title, board;
            ImageButton like, fav;
            View sep;
        }
    }
}
