/*
 * Runs a keyword search against a paged news search service and lists the results, one page per
 * request. A keyword entered with the keyboard's search action is GBK URL-encoded and sent through
 * Retrofit. The shared `callback` then fills `items`, which the adapter reads directly. The fields
 * `keyword`, `currentPage`, `totalPage` and `clear` are shared between requests. `search()` resets
 * them for a new query, and load-more reuses them to fetch the next page. Tapping a result opens
 * `DetailsActivity` with the item's url, title and id.
 */
package com.calvedor.province;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvedor.province.adapter.NewsAdapterOther;
import com.calvedor.province.base.BaseActivity;
import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.bean.NewsListEntity;
import com.calvedor.province.data.GetSearchData;
import com.calvedor.province.data.SearchInterface;
import com.calvedor.province.tool.DateTools;
import com.calvedor.province.view.LoadMoreListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity {
    /**
     * Set as the list's empty view and hidden until a search has run.
     */
    private View tip;
    private LoadMoreListView result;
    private EditText edit;
    private TextView search;
    private List<NewsItem> items = new ArrayList<NewsItem>();
    private MyAdapter adapter;
    /**
     * When true, the next accepted response replaces `items` instead of appending to it;
     * `search()` sets it and load-more clears it.
     */
    private boolean clear = false;
    /**
     * Total page count reported by the most recent response that had a body.
     */
    private int totalPage;
    /**
     * The page the next request asks for; it grows only when a response's results are accepted.
     */
    private int currentPage = 1;
    /** The keyword last submitted: load-more pages it, whatever the field holds since. */
    private String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        initView();
    }

    private void initView() {
        tip = findViewById(R.id.tip);
        result = (LoadMoreListView) findViewById(R.id.result);
        search = (TextView) findViewById(R.id.search);
        edit = (EditText) findViewById(R.id.et_search);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action starts a query; returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();

                    return true;
                }
                return false;
            }
        });
        result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, DetailsActivity.class);
                // The position indexes `items` directly, the same list the adapter shows.
                intent.putExtra("url", items.get(position).getUrl());
                intent.putExtra("title", items.get(position).getTitle());
                intent.putExtra("id", items.get(position).getId());
                startActivity(intent);
            }
        });
        result.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Appends the next page for the stored keyword and `currentPage`.
                clear = false;
                getData();
            }
        });


        // The empty view is attached and then hidden right away, so the tip does not show before
        // the first search.
        result.setEmptyView(tip);

        // The adapter shares `items`, so the callback only has to mutate the list and call
        // `notifyDataSetChanged`.
        adapter = new MyAdapter(this, items);
        result.setAdapter(adapter);
        result.getEmptyView().setVisibility(View.GONE);
    }

    private void search() {
        // A blank field sends no request and only shows a toast.
        if (edit.getText() != null && !edit.getText().toString().equals("")) {
            clear = true;
            keyword = edit.getText().toString();
            // A new query restarts at page 1, and `clear` makes its first response replace the old
            // results.
            currentPage = 1;
            getData();
        } else {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
        }
    }

    private void getData() {
        // The tip shown here is hidden again in both `onResponse` and `onFailure`.
        showTip();
        SearchInterface service = GetSearchData.getInstance(this).getService();
        try {
            // the search service takes GBK-encoded keywords
            String encodedKeyword = URLEncoder.encode(keyword, "gbk");
            Call<NewsListEntity> call = service.search(encodedKeyword, currentPage);
            call.enqueue(callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * One callback serves every request, so it reads the current `clear` and `currentPage` when
     * each response arrives rather than when it was sent.
     */
    private Callback<NewsListEntity> callback = new Callback<NewsListEntity>() {
        @Override
        public void onResponse(Call<NewsListEntity> call, Response<NewsListEntity> response) {
            hideTip();
            // An error status brings no body: the list stays as it was.
            if (response.body() == null) {
                result.onLoadMoreComplete();
                return;
            }
            // Clearing waits for a body, so a new search that returns nothing usable keeps the
            // previous results.
            if (clear) {
                items.clear();
            }
            totalPage = response.body().getTotalPage();
            result.onLoadMoreComplete();
            // a new search always shows its results; paging stops after the last page
            if (clear || totalPage > currentPage - 1) {
                currentPage++;
                if (response.body().getObject() != null) {
                    items.addAll(response.body().getObject());
                }
                // The list is checked after adding, so this toast fires only when nothing has been
                // collected at all, for example a new search with no hits.
                if (items.size() == 0) {
                    Toast.makeText(SearchActivity.this, "搜索结果为空", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(SearchActivity.this, "无更多数据", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onFailure(Call<NewsListEntity> call, Throwable t) {
            hideTip();
            result.onLoadMoreComplete();
        }
    };


    /**
     * Binds each result row to show channel, date and title, with the like, favourite and picture
     * views hidden.
     */
    class MyAdapter extends NewsAdapterOther {
        public MyAdapter(Activity context, List<NewsItem> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder mHolder;
            final NewsItem item = getItem(position);
            // Rows are recycled; a fresh view gets its child lookups cached in a `ViewHolder`
            // stored as its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.list_item_pt_right, null);
                mHolder = new ViewHolder();
                mHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
                mHolder.title = (TextView) convertView.findViewById(R.id.title);
                mHolder.time = (TextView) convertView.findViewById(R.id.time);
                mHolder.board = (TextView) convertView.findViewById(R.id.board);
                mHolder.fav = (ImageButton) convertView.findViewById(R.id.fav);
                mHolder.like = (ImageButton) convertView.findViewById(R.id.like);
                mHolder.sep = convertView.findViewById(R.id.sep);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.board.setText(item.getChannel());
            // An empty channel hides the label so it takes no space.
            mHolder.board.setVisibility(TextUtils.isEmpty(item.getChannel()) ? View.GONE : View.VISIBLE);
            String ymd = DateTools.getStrTime_y_m_d(item.getPubTime());
            mHolder.time.setText(ymd);
            mHolder.title.setText(item.getTitle());
            // Reset on every bind because a recycled view may have been the last row before, where
            // the separator is hidden.
            mHolder.sep.setVisibility(View.VISIBLE);
            mHolder.like.setVisibility(View.GONE);
            mHolder.fav.setVisibility(View.GONE);
            if (position == this.getCount() - 1) {
                mHolder.sep.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(item.getPic(), mHolder.pic);
            // The picture view is hidden whatever `getPic` returns, so rows show text only.
            mHolder.pic.setVisibility(View.GONE);
            // A new listener is set on each bind so it captures this position's `item`; it sends
            // the same three extras as the list's item click.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, DetailsActivity.class);
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("id", item.getId());
                    intent.putExtra("title", item.getTitle());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView pic;
            TextView title;
            TextView time;
            TextView board;
            ImageButton fav;
            ImageButton like;
            View sep;
        }
    }

}
