/*
 * Fetches the device's index news feed and shows it in one ListView. Row 0 is an image carousel,
 * then one row per headline item, then one row per titled group, each group drawn as a nested
 * list. getData enqueues a Retrofit call, and its callback replaces the shared lists pagerNews,
 * normalNews, titlenews and alltitle. processData then rebuilds allitems in alltitle order,
 * notifies the adapters and stops the loading indicators. The list adapters are created on the
 * first response, so the list is empty until then; onDestroy writes three of the lists into
 * ACache.
 */
package com.calvedor.province.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.calvedor.province.DetailsActivity;
import com.calvedor.province.R;
import com.calvedor.province.adapter.NewsAdapterOther;
import com.calvedor.province.app.AppApplication;
import com.calvedor.province.bean.IndexData;
import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.bean.Result;
import com.calvedor.province.constant.AcacheName;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;
import com.calvedor.province.tool.Utils;
import com.calvedor.province.view.AutoRefreshView;
import com.calvedor.province.view.ChildViewPager;
import com.calvedor.province.view.ExpandableHeightListView;
import com.calvedor.province.view.IndicatorLayout;
import com.calvedor.province.widget.MultiImageView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.afinal.simplecache.ACache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

 public class FirstNewsFragment extends BaseFragment {

    private static final String TAG = "NewsFragment";
    public static final int SET_NEWSLIST = 0;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private View rootView;
    private ListView mListView;
    private ViewPager pager;
    private MyAdapter adapter;
    private NewsAdapterOther otherAdapter;
    private MyPagerAdapter pagerAdapter;
    private boolean refresh = false;
    AutoRefreshView refreshLayout;

    /**
     * Carousel entries. A carousel page index, the touched page in onSingleTouch and the caption
     * in MyPageChangeListener all index this list directly.
     */
    private List<NewsItem> pagerNews = new ArrayList<NewsItem>();
    /**
     * Headline items. List row n, for n from 1 to size(), shows normalNews.get(n - 1), because row
     * 0 is the carousel.
     */
    private List<NewsItem> normalNews = new ArrayList<NewsItem>();
    /**
     * Groups of items keyed by title, copied whole from the response; alltitle decides which of
     * them are shown and in what order.
     */
    private Map<String, List<NewsItem>> titlenews = new HashMap<String, List<NewsItem>>();
    /**
     * Group titles in display order, straight from the response's sort list.
     */
    private List<String> alltitle = new ArrayList<String>();
    /**
     * Groups resolved in alltitle order. The callback clears it and processData rebuilds it; title
     * rows read it by index.
     */
    private List<List<NewsItem>> allitems = new ArrayList<List<NewsItem>>();

    int channel_id;
    String cid;
    ImageView detail_loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments both fields fall back to defaults. When arguments exist but have no
        // "cid" key, Bundle.getString returns null, not "0".
        channel_id = args != null ? args.getInt("id", 0) : 0;
        cid = args != null ? args.getString("cid") : "0";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated root is kept across view re-creation, so its list, adapters and data
        // survive. The first fetch runs only when the view is inflated for the first time.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.index, null);
            // Must run before getData, because getData calls refreshLayout straight away.
            configRefresh(rootView);
            mListView = (ListView) rootView.findViewById(R.id.list);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    // Offsets by one for the carousel row. For example, tapping row 3 opens
                    // normalNews.get(2).
                    intent.putExtra("url", normalNews.get(position - 1).getUrl());
                    intent.putExtra("title", normalNews.get(position - 1).getTitle());
                    intent.putExtra("id", normalNews.get(position - 1).getId());
                    getActivity().startActivity(intent);
                }
            });
            detail_loading = (ImageView) rootView.findViewById(R.id.detail_loading);

            getData();
        } else {
            // Reuse the existing root view; detach it from its previous parent first
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view handed back from onCreateView must not already have a parent, so it is
            // detached from the old container first.
            if (parent != null) {
                parent.removeView(rootView);
            }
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
            getData();
            refresh = true;
        }
    };

    /**
     * Looks up the refresh layout and makes a pull-to-refresh call getData again; the callbacks
     * below stop the spinner.
     */
    private void configRefresh(View view) {
        refreshLayout = (AutoRefreshView) view.findViewById(R.id.store_house_ptr_frame);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                refresh = true;
            }
        });
    }

    private void getData() {

        // When offline it shows a long toast and stops the spinner, but execution goes on:
        // autoRefresh still runs and the request is still enqueued.
        if (!NetUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
        }
        // Starts the refresh spinner. The success path in processData clears it, as do the
        // null-body branch and onFailure.
        refreshLayout.autoRefresh();

        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
        Log.e(TAG, deviceId + "device");
        // The request is keyed only by the inherited deviceId; channel_id and cid are not sent.
        Call<IndexData> index = gdf.getIndex(deviceId);
        index.enqueue(callback);
    }

    /**
     * Receives the index response. Retrofit on Android delivers it on the main thread, which lets
     * it touch the views and adapters directly.
     */
    private Callback callback = new Callback<IndexData>() {
        @Override
        public void onResponse(Call<IndexData> call, Response<IndexData> response) {

            // The adapters are built once, on the first response. pagerAdapter is created before
            // setAdapter so the carousel row already has a pager adapter when the list first lays
            // it out.
            if (adapter == null || otherAdapter == null) {
                otherAdapter = new NewsAdapterOther(getActivity(), normalNews);
                adapter = new MyAdapter();
                pagerAdapter = new MyPagerAdapter();
                mListView.setAdapter(adapter);
            }
            Log.v("test", "get data ");

            // A missing body or object leaves the earlier data and adapters as they were and only
            // clears the loading indicators.
            if (response.body() != null && response.body().getObject() != null) {

                // Each section is cleared before it is refilled, so a section that is missing from
                // the response ends up empty rather than keeping the previous load's entries.
                normalNews.clear();
                if (response.body().getObject().getYw_news() != null) {
                    normalNews.addAll(response.body().getObject().getYw_news());
                }

                pagerNews.clear();
                if (response.body().getObject().getLbt_news() != null) {
                    pagerNews.addAll(response.body().getObject().getLbt_news());
                }

                titlenews.clear();
                if (response.body().getObject().getNormal_news() != null) {
                    titlenews.putAll(response.body().getObject().getNormal_news());
                }

                // allitems is only emptied here. processData refills it from alltitle and
                // titlenews once both have been replaced.
                allitems.clear();
                alltitle.clear();
                if (response.body().getObject().getNews_sort() != null) {
                    alltitle.addAll(response.body().getObject().getNews_sort());
                }

                Log.v("test", "get data and notify");

                // processData must follow the refill of all four collections, since it reads
                // alltitle and titlenews.
                processData();
            } else {
                refreshLayout.setRefreshing(false);
                detail_loading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<IndexData> call, Throwable t) {
            refreshLayout.setRefreshing(false);
            detail_loading.setVisibility(View.GONE);

            t.printStackTrace();
        }
    };

    /**
     * Resolves the ordered titles into groups, then refreshes the adapters and stops the loading
     * indicators.
     */
    private void processData()  {

        // Titles with no matching group are skipped. For example, with alltitle [A, B, C] and
        // groups only for A and C, allitems becomes [A's items, C's items].
        for (String key : alltitle) {
            if (titlenews.containsKey(key)) {
                allitems.add(titlenews.get(key));
            }
        }

        // 数据操作完成后，进行界面展示工作
        if (otherAdapter != null && pagerAdapter != null) {
            Log.e("test", "pagerAdapter");
            otherAdapter.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
            // adapter is set whenever otherAdapter is, since the callback creates both together,
            // so this call is reached only once the adapters exist.
            adapter.notifyDataSetChanged();
        }

        // The spinner and loading image are cleared here, and for a response with a null body or
        // object in onResponse and in onFailure.
        refreshLayout.setRefreshing(false);
        detail_loading.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("test", "destroy view " + this.getClass().getName());
    }

    @Override
    public void onDestroy() {
        // The casts hold because these fields are an ArrayList and a HashMap, never reassigned.
        // Whether the entries themselves can be serialized depends on NewsItem.
        ACache.get(getActivity()).put(AcacheName.INDEX_PAGER, (Serializable) pagerNews);
        ACache.get(getActivity()).put(AcacheName.INDEX_TITLE, (Serializable) titlenews);
        ACache.get(getActivity()).put(AcacheName.INDEX_NORMAL, (Serializable) normalNews);

        super.onDestroy();
    }

    /**
     * Sends a favourite request. The service's fav and like take the device id first, while
     * cancelFav and cancelLike take the news id first.
     */
    private void fav(String nid) {
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
        Call<Result> call = gdf.fav(Utils.getDeviceId(activity), nid);
        call.enqueue(favcallback);
    }

    private void cancel(String nid) {
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
        Call<Result> call = gdf.cancelFav(nid, Utils.getDeviceId(activity));
        call.enqueue(cancelcallback);
    }

    /**
     * like reuses favcallback and unlike reuses cancelcallback; both callbacks only log the
     * outcome.
     */
    private void like(String nid) {
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
        Call<Result> call = gdf.like(Utils.getDeviceId(activity), nid);
        call.enqueue(favcallback);
    }

    private void unlike(String nid) {
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
        Call<Result> call = gdf.cancelLike(nid, Utils.getDeviceId(activity));
        call.enqueue(cancelcallback);
    }

    /**
     * Lays out the main list. Position 0 is the carousel, positions 1 to N are the N headline
     * items, and later positions are the titled groups in allitems order.
     */
    private class MyAdapter extends BaseAdapter {

        private final int TYPE_PAGER = 0;
        private final int TYPE_NORMAL = 1;
        private final int TYPE_TITLE = 2;
        private final int TYPE_THREE = 3;
        private final int TYPE_TOPIC = 4;

        public MyAdapter() {

        }

        @Override
        public int getCount() {
            // One carousel row, one row per normal item and one per titled group; zero only when
            // both lists are empty. For example, 4 normal items and 2 groups give 7 rows.
            return Utils.isListEmpty(pagerNews) && Utils.isListEmpty(normalNews) ? 0 : (normalNews.size() + 1 + allitems.size());
        }

        @Override
        public Object getItem(int position) {
            // Row 0 returns the whole carousel list, headline rows return their item, and group
            // rows return null; group rows read alltitle and allitems themselves.
            return position == 0 ? pagerNews : (position > normalNews.size()) ? null : normalNews.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the five TYPE_ constants 0 to 4. ListView requires every value from
            // getItemViewType to fall in that range so that recycled views match.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // The type is chosen from the row's position and the item's type string. With 3
            // headlines, position 0 is TYPE_PAGER, position 2 holding type "1" is TYPE_THREE, a
            // type "2" item is TYPE_TOPIC, any other headline is TYPE_NORMAL, and position 4 is
            // TYPE_TITLE.
            int type;
            if (position == 0) {
                type = TYPE_PAGER;
            } else if (position <= normalNews.size()) {
                NewsItem item = (NewsItem) getItem(position);
                if ("1".equals(item.getType())) {
                    type = TYPE_THREE;
                } else if ("2".equals(item.getType())) {
                    type = TYPE_TOPIC;
                } else {
                    type = TYPE_NORMAL;
                }
            } else {
                type = TYPE_TITLE;
            }
            return type;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // Each case reuses the recycled view only through its own holder class, which works
            // because recycled views come back only for the same view type.
            int type = getItemViewType(position);

            ViewHolderThree mHolderThree;
            ViewHolderThree mHolderTopic;
            ViewHolderPager mHolderPager;
            ViewHolderTitle mHolderTitle;

            switch (type) {
                case TYPE_PAGER:
                    if (view == null) {
                        view = LayoutInflater.from(activity).inflate(R.layout.lunbo, null);
                        mHolderPager = new ViewHolderPager();
                        mHolderPager.pager = (ChildViewPager) view.findViewById(R.id.pic);
                        mHolderPager.title = (TextView) view.findViewById(R.id.title);
                        mHolderPager.indicator = (IndicatorLayout) view.findViewById(R.id.indicator);

                        view.setTag(mHolderPager);

                        // The carousel is wired up only when the row is first inflated. Its
                        // caption is seeded from pagerNews.get(0) when there is a first entry.
                        mHolderPager.pager.setAdapter(pagerAdapter);
                        mHolderPager.pager.addOnPageChangeListener(new MyPageChangeListener(mHolderPager.title));

                        mHolderPager.indicator.setViewPager(mHolderPager.pager);
                        if (!pagerNews.isEmpty()) {
                            mHolderPager.title.setText(pagerNews.get(0).getTitle());
                        }
                    } else {
                        mHolderPager = (ViewHolderPager) view.getTag();
                    }
                    // The touch handler is attached again on every bind, so it always reads the
                    // current pagerNews by page index.
                    mHolderPager.pager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
                        @Override
                        public void onSingleTouch(int position) {
                            Intent intent = new Intent(getActivity(), DetailsActivity.class);
                            intent.putExtra("url", pagerNews.get(position).getUrl());
                            intent.putExtra("title", pagerNews.get(position).getTitle());
                            intent.putExtra("id", pagerNews.get(position).getId());
                            getActivity().startActivity(intent);
                        }
                    });
                    break;
                case TYPE_NORMAL:
                    ViewHolder mHolder;
                    // The item is final so that the click listeners below act on the item bound at
                    // this moment, not on whatever the recycled view shows later.
                    final NewsItem item = (NewsItem) getItem(position);
                    if (view == null) {

                        view = LayoutInflater.from(activity).inflate(
                                R.layout.list_item_pt, null);
                        mHolder = new ViewHolder();
                        mHolder.pic = (ImageView) view.findViewById(R.id.pic);
                        mHolder.title = (TextView) view.findViewById(R.id.title);
                        mHolder.time = (TextView) view.findViewById(R.id.time);
                        mHolder.board = (TextView) view.findViewById(R.id.board);

                        mHolder.fav = (ImageButton) view.findViewById(R.id.fav);
                        mHolder.like = (ImageButton) view.findViewById(R.id.like);

                        mHolder.sep = view.findViewById(R.id.sep);

                        view.setTag(mHolder);

                    } else {
                        mHolder = (ViewHolder) view.getTag();
                    }

                    mHolder.board.setText(item.getChannel());
                    mHolder.time.setText(item.getPubTime());
                    mHolder.title.setText(item.getTitle());
                    // A button is drawn selected when its flag is anything other than "1".
                    mHolder.like.setSelected(!item.getLike().equals("1"));
                    mHolder.fav.setSelected(!item.getStore().equals("1"));

                    mHolder.sep.setVisibility(View.VISIBLE);
                    // The last headline row hides its separator. With 4 headlines, row 4 is the
                    // last one.
                    if (position == (normalNews.size())) {
                        mHolder.sep.setVisibility(View.GONE);
                    }

                    imageLoader.displayImage(item.getPic(), mHolder.pic);

                    mHolder.fav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.d("click");
                            // A store flag of "0" sends a cancel request and any other value sends
                            // a favourite request. The flag is then flipped locally: "1" becomes
                            // "0" and any other value becomes "1", without waiting for the server.
                            if (item.getStore().equals("0")) {
                                cancel(item.getId());
                            } else {
                                fav(item.getId());
                            }
                            item.setStore(item.getStore().equals("1") ? "0" : "1");
                            notifyDataSetChanged();
                        }
                    });

                    mHolder.like.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.d("click");
                            // Works the same way as the favourite toggle: "0" sends unlike and
                            // anything else sends like, then the flag flips locally.
                            if (item.getLike().equals("0")) {
                                unlike(item.getId());
                            } else {
                                like(item.getId());
                            }
                            item.setLike(item.getLike().equals("1") ? "0" : "1");
                            notifyDataSetChanged();
                        }
                    });

                    // Headline rows set their own click handler, which opens the same detail
                    // screen as the list's item listener.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DetailsActivity.class);
                            intent.putExtra("url", item.getUrl());
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("id", item.getId());
                            getActivity().startActivity(intent);
                        }
                    });
                    break;
                case TYPE_TITLE:
                    if (view == null) {
                        view = LayoutInflater.from(activity).inflate(
                                R.layout.titlelist, null);
                        mHolderTitle = new ViewHolderTitle();
                        mHolderTitle.content = (ExpandableHeightListView) view.findViewById(R.id.content);
                        mHolderTitle.title = (TextView) view.findViewById(R.id.title);

                        view.setTag(mHolderTitle);

                    } else {
                        mHolderTitle = (ViewHolderTitle) view.getTag();
                    }
                    // Group rows are indexed after the carousel and the headlines. With 4
                    // headlines, position 5 maps to index 0 of alltitle and allitems.
                    mHolderTitle.title.setText(alltitle.get(position - 1 - normalNews.size()));
                    final List<NewsItem> items = allitems.get(position - 1 - normalNews.size());
                    final String title = alltitle.get(position - 1 - normalNews.size());
                    mHolderTitle.content.setExpanded(true);
                    // A new MyTitleAdapter is attached on every bind, so a recycled group row
                    // shows its new group's items.
                    mHolderTitle.content.setAdapter(new MyTitleAdapter(title, items));
                    break;
                case TYPE_THREE:
                    NewsItem three = (NewsItem) getItem(position);
                    if (view == null) {
                        view = LayoutInflater.from(activity).inflate(R.layout.list_item_three, null);
                        mHolderThree = new ViewHolderThree();
                        mHolderThree.title = (TextView) view.findViewById(R.id.title);
                        mHolderThree.mi = (MultiImageView) view.findViewById(R.id.three);
                        view.setTag(mHolderThree);
                    } else {
                        mHolderThree = (ViewHolderThree) view.getTag();
                    }
                    mHolderThree.title.setText(three.getTitle());
                    // pic holds comma-separated image URLs. For example "a.jpg,b.jpg" splits into
                    // a list of two entries for the image grid.
                    if (!TextUtils.isEmpty(three.getPic())) {
                        Log.e("test", Arrays.asList(three.getPic().split(",")).size() + " 长度");
                        for (int i = 0; i < three.getPic().split(",").length; i++) {
                            Log.e("test", three.getPic().split(",")[i]);
                        }
                        mHolderThree.mi.setList(Arrays.asList(three.getPic().split(",")));
                    } else {
                        if ("2".equals(three.getType())) {
                            List<String> urls = new ArrayList<String>();
                            urls.add("");
                            mHolderThree.mi.setList(urls);
                        } else {
                            // Otherwise no images, so a recycled row drops the previous item's.
                            mHolderThree.mi.setList(new ArrayList<String>());
                        }
                    }
                    break;
                case TYPE_TOPIC:
                    NewsItem topic = (NewsItem) getItem(position);
                    if (view == null) {
                        view = LayoutInflater.from(activity).inflate(R.layout.list_item_single, null);
                        mHolderTopic = new ViewHolderThree();
                        mHolderTopic.title = (TextView) view.findViewById(R.id.title);
                        mHolderTopic.mi = (MultiImageView) view.findViewById(R.id.three);
                        view.setTag(mHolderTopic);
                    } else {
                        mHolderTopic = (ViewHolderThree) view.getTag();
                    }
                    mHolderTopic.title.setText(topic.getTitle());
                    // Only type "2" items reach this case, so an empty pic always takes the inner
                    // branch and gets a one-entry list holding an empty URL.
                    if (!TextUtils.isEmpty(topic.getPic())) {
                        Log.e("test", Arrays.asList(topic.getPic().split(",")).size() + " 长度");
                        for (int i = 0; i < topic.getPic().split(",").length; i++) {
                            Log.e("test", topic.getPic().split(",")[i]);
                        }
                        mHolderTopic.mi.setList(Arrays.asList(topic.getPic().split(",")));
                    } else {
                        if ("2".equals(topic.getType())) {
                            List<String> urls = new ArrayList<String>();
                            urls.add("");
                            mHolderTopic.mi.setList(urls);
                        }
                    }
                    break;
                default:
                    break;
            }

            return view;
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

        class ViewHolderPager {
            ChildViewPager pager;
            TextView title;
            IndicatorLayout indicator;
        }

        class ViewHolderTitle {
            TextView title;
            ExpandableHeightListView content;
        }

        class ViewHolderThree {
            TextView title;
            MultiImageView mi;
        }

    }

    /**
     * Backs the carousel ViewPager with one page per pagerNews entry, inflating each page when it
     * is needed.
     */
    private class MyPagerAdapter extends PagerAdapter {

        public MyPagerAdapter() {
            Log.v("test", "adapter const");
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the ViewPager destroy and rebuild every page on
            // notifyDataSetChanged, so a refresh shows the new images and click targets.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pagerNews != null ? pagerNews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so comparing
            // identities is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("test", "get view");
            View v = LayoutInflater.from(activity).inflate(R.layout.lunboitem, null);
            // The position is copied into a final local so the click listener opens the entry this
            // page was built for.
            final int position1 = position;
            ImageView iv = (ImageView)v.findViewById(R.id.img);
            imageLoader.displayImage(pagerNews.get(position).getPic(), iv, AppApplication.getGalleryOption());
            container.addView(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra("url", pagerNews.get(position1).getUrl());
                    intent.putExtra("title", pagerNews.get(position1).getTitle());
                    intent.putExtra("id", pagerNews.get(position1).getId());
                    getActivity().startActivity(intent);
                }
            });
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, which keeps the container in step with
            // the pages the pager holds.
            container.removeView((View) object);
        }
    }

    /**
     * Keeps the carousel caption in step with the selected page.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private TextView tv;

        public MyPageChangeListener(TextView tv) {
            this.tv = tv;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Shows the title of the newly selected page, indexed the same way as the pager
            // adapter's pages.
            tv.setText(pagerNews.get(position).getTitle());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Shared by fav and like. It only logs the result, so the locally flipped flags stay as they
     * are even when a request fails.
     */
    private Callback favcallback = new Callback<Result>() {
        @Override
        public void onResponse(Call<Result> call, Response<Result> response) {
            Log.v("test", "success");
        }

        @Override
        public void onFailure(Call<Result> call, Throwable t) {
            Log.v("test", "fail");
            t.printStackTrace();
        }
    };

    private Callback cancelcallback = new Callback<Result>() {
        @Override
        public void onResponse(Call<Result> call, Response<Result> response) {
            Log.v("test", "success");
        }

        @Override
        public void onFailure(Call<Result> call, Throwable t) {
            Log.v("test", "fail");
            t.printStackTrace();
        }
    };

    /**
     * Renders one titled group inside its row, using the same item layout and the same favourite
     * and like toggles as the headline rows.
     */
    private class MyTitleAdapter extends BaseAdapter {
        private List<NewsItem> items;
        private String title;

        public MyTitleAdapter(String title, List<NewsItem> normalItems) {
            this.title = title;
            items = normalItems;
        }

        @Override
        public int getCount() {
            // A null group gives zero rows instead of failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public NewsItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder mHolder;
            final NewsItem item = getItem(position);
            if (view == null) {

                view = LayoutInflater.from(activity).inflate(
                        R.layout.list_item_pt, null);
                mHolder = new ViewHolder();
                mHolder.pic = (ImageView) view.findViewById(R.id.pic);
                mHolder.title = (TextView) view.findViewById(R.id.title);
                mHolder.time = (TextView) view.findViewById(R.id.time);
                mHolder.board = (TextView) view.findViewById(R.id.board);

                mHolder.fav = (ImageButton) view.findViewById(R.id.fav);
                mHolder.like = (ImageButton) view.findViewById(R.id.like);

                mHolder.sep = view.findViewById(R.id.sep);

                view.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            mHolder.board.setText(item.getChannel());
            mHolder.time.setText(item.getPubTime());
            mHolder.title.setText(item.getTitle());
            mHolder.like.setSelected(!item.getLike().equals("1"));
            mHolder.fav.setSelected(!item.getStore().equals("1"));

            mHolder.sep.setVisibility(View.VISIBLE);
            // Here the separator is hidden on the group's last index. For example, with 3 items
            // the row at position 2 drops it.
            if (position == (items.size() - 1)) {
                mHolder.sep.setVisibility(View.GONE);
            }

            imageLoader.displayImage(item.getPic(), mHolder.pic);

            mHolder.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("click");
                    // The same toggle as the headline rows: "0" sends a cancel request, anything
                    // else sends a favourite request, then the flag flips locally and the nested
                    // list redraws.
                    if (item.getStore().equals("0")) {
                        cancel(item.getId());
                    } else {
                        fav(item.getId());
                    }
                    item.setStore(item.getStore().equals("1") ? "0" : "1");
                    notifyDataSetChanged();
                }
            });

            mHolder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("click");
                    if (item.getLike().equals("0")) {
                        unlike(item.getId());
                    } else {
                        like(item.getId());
                    }
                    item.setLike(item.getLike().equals("1") ? "0" : "1");
                    notifyDataSetChanged();
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("title", item.getTitle());
                    // Starts the detail screen through the fragment rather than through
                    // getActivity(), passing the same three extras as the other entry points.
                    startActivity(intent);
                }
            });
            return view;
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
