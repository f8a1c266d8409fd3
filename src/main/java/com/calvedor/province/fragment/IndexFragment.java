/*
 * Shows a row of channel tabs above a ViewPager with one page per channel. On creation it shows a
 * modal tip dialog and requests the channel list for this device; the callback puts a fixed
 * headline channel first, adds the server's channels, then rebuilds the tab row and the pages.
 * Tabs and pages are kept in step both ways: tapping a tab moves the pager, and a page change
 * selects and centres its tab through selectTab. Returning OK from the channel screen refetches
 * the list, and onDestroy saves the list to ACache and cancels any pending request.
 */
package com.calvedor.province.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.province.ChannelActivity;
import com.calvedor.province.R;
import com.calvedor.province.adapter.NewsFragmentPagerAdapter;
import com.calvedor.province.bean.ChannelItem;
import com.calvedor.province.bean.IndexData;
import com.calvedor.province.constant.AcacheName;
import com.calvedor.province.constant.ConstantId;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.BaseTools;
import com.calvedor.province.tool.NetUtils;
import com.calvedor.province.tool.Utils;
import com.calvedor.province.view.ColumnHorizontalScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IndexFragment extends BaseFragment implements View.OnClickListener {

	private final String TAG = IndexFragment.class.getSimpleName() ;



    /**
     * Request code used when opening ChannelActivity and matched again in onActivityResult.
     */
    public final static int CHANNEL_REQUEST = 1;
    public final static int CHANNELRESULT = 10;


    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
  private ImageView button_more_columns;
    private ViewPager mViewPager;
    /**
     * Index 0 is always the headline channel added by the callback; tab i and pager page i are
     * built from the same entry.
     */
    private List<ChannelItem> channels = new ArrayList<ChannelItem>();
    /**
     * Tab drawn as selected when the row is rebuilt; set by selectTab and reset to 0 after
     * channels are edited.
     */
    private int columnSelectIndex = 0;
    /**
     * Screen width in pixels, used to centre the selected tab and passed to the scroll view's
     * setParam.
     */
    private int mScreenWidth = 0;
    private int mItemWidth = 0;


    public ImageView shade_left;
    public ImageView shade_right;

    private View mView ;
    private ProgressBar top_progress;
    private ImageView top_refresh;
    Dialog dialog ;
    /**
     * Pending channel request, kept so onDestroy can cancel it.
     */
    private Call<IndexData> index;
    /**
     * Set once onCreateView reuses an existing view, so onActivityCreated does not recompute the
     * widths.
     */
    private boolean exist ;
    /**
     * Pages in channel order, refilled by initFragment each time the channels change.
     */
    private  ArrayList<Fragment> fragments = new ArrayList<>()  ;

    /**
     * mItemWidth ends up as a fifth of the screen width: e.g. a 1080 px screen gives 216.
     */
    private void init(){
        mScreenWidth = BaseTools.getWindowsWidth(getActivity());
        mItemWidth = mScreenWidth / 5;

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On the first pass init runs last, so its fifth of the width replaces the seventh set
        // just before.
        if(!exist) {
            mScreenWidth = BaseTools.getWindowsWidth(getActivity());
            mItemWidth = mScreenWidth / 7;
            init();
        }
    }

    private int singleWidth = 0;



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHANNEL_REQUEST:
        Log.v("test","on activityResult");
        // Only an OK result refetches; the first tab is preselected because the rebuilt row may
        // differ from the old one.
        if (resultCode == Activity.RESULT_OK) {
            columnSelectIndex = 0 ;
        getData();

        }
        break;

            default:
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


            // The inflated view is kept for the fragment's lifetime; a View can have only one
            // parent, so it is detached from the old container before being returned again.
            if (mView != null) {
                exist = true;
                ViewGroup parent = (ViewGroup) mView.getParent();

                if (parent != null) {
                    parent.removeView(mView);
                }
            } else {
                // The first creation inflates, shows the tip dialog and starts the channel
                // request, which hides the dialog when it answers.
                mView = inflater.inflate(R.layout.fragment_index, container, false);
                initView(mView);
                showTip();
                getData();
            }
            return mView ;

    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Tabs must be rebuilt together with the pages so that indexes keep matching.
     */
    private void setChannelView() {
        initTabColumn();
        initFragment();
    }



	private void initView(View mView) {

        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) mView
				.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) mView
				.findViewById(R.id.mRadioGroup_content);
            ll_more_columns = (LinearLayout) mView
             .findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) mView.findViewById(R.id.rl_column);
        button_more_columns = (ImageView) mView.findViewById(R.id.button_more_columns);
        mViewPager = (ViewPager) mView.findViewById(R.id.mViewPager);
        shade_left = (ImageView)mView.findViewById(R.id.shade_left);
        shade_right = (ImageView)mView.findViewById(R.id.shade_right);
        top_refresh = (ImageView) mView.findViewById(R.id.top_refresh);
        top_progress = (ProgressBar) mView.findViewById(R.id.top_progress);
		button_more_columns.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent_channel = new Intent(getActivity().getApplicationContext(), ChannelActivity.class);
                // The request code brings the result back to this fragment's onActivityResult.
                startActivityForResult(intent_channel, CHANNEL_REQUEST);
                getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);

            }
        });
    }

	private void initTabColumn() {
		// Old tabs are dropped first; each tab's id and child index are its channel index.
		mRadioGroup_content.removeAllViews();
		int count = channels.size();
        Log.v("test","init tab "+channels.size()) ; 

        mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth,
                mRadioGroup_content, shade_left, shade_right,
                ll_more_columns,rl_column);
		for (int i = 0; i < count; i++) {
            // Width grows with the name length: a 2-character name gives dip2px(2*18+20) = 56 dp.
            int width = Utils.dip2px(getActivity(),channels.get(i).getName().length()*18+20) ;
            Log.v("test","width "+width);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    width, LinearLayout.LayoutParams.MATCH_PARENT);

			final TextView columnTextView = new TextView(getActivity());
			columnTextView.setTextAppearance(getActivity(),
					R.style.top_category_scroll_view_item_text);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(15, 5, 15, 5);
            columnTextView.setSingleLine();
			columnTextView.setId(i);
			columnTextView.setText(channels.get(i).getName());
            // The first tab starts at 18sp whether or not it is selected; other tabs keep the
            // style's size.
            if(i==0){
                columnTextView.setTextSize(18);
            }
            Log.v("test","name"+channels.get(i).getName());
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
			columnTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The inner i is the child index, which is also the page index, so the tapped
					// tab moves the pager to its own page; that fires onPageSelected, which calls
					// selectTab.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
                            ((TextView)localView).setTextSize(16);
                        } else {
							localView.setSelected(true);
                            columnTextView.setTextSize(18);
							mViewPager.setCurrentItem(i);
						}
					}

				}
			});
			mRadioGroup_content.addView(columnTextView, i, params);
		}
	}

    private void selectTab(int position){
        columnSelectIndex = position ;
        for(int i=0;i<mRadioGroup_content.getChildCount();i++){
            View checkView = mRadioGroup_content.getChildAt(position);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // Centres the tab: with left 600, width 100 and screen 1080, the row scrolls to 600 +
            // 50 - 540 = 110.
            int newScrollX = left + width / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(newScrollX, 0);
        }

        // Exactly one tab, the one at position, ends up selected and enlarged, as a tap leaves it.
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == position) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
            ((TextView) checkView).setTextSize(ischeck ? 18 : 16);
        }
}

    private void processData() {
        initTabColumn();

    }

	private void initFragment() {
        fragments.clear();
        mViewPager.removeAllViews();
        // Keeps up to 10 pages on each side of the current one alive, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(10);
		int count = channels.size();
		for (int i = 0; i < count; i++) {
            Log.e("test","init fragment "+channels.get(i).getId()) ; 
            // A channel whose id equals this literal gets an InfoOpenFragment; the headline id
            // gets FirstNewsFragment, and the other pages are chosen by the channel's type.
            if(channels.get(i).getId().equals("3030000") ) {
                Log.e("test","init infoopen") ; 

                fragments.add(new InfoOpenFragment());
            }
            else if(channels.get(i).getId().equals(ConstantId.INDEX_ID) ) {
                Log.v(TAG,channels.get(i).getId()+" first") ;
                fragments.add(new FirstNewsFragment());
            }
            else if(channels.get(i).getType().equals("0") ){
                    Log.v(TAG,channels.get(i).getId()) ;
                    fragments.add(NewsFragment.newInstance(channels.get(i).getName(),channels.get(i).getId()));
                }
            else if(channels.get(i).getType().equals("1") ) {
                Log.v(TAG,channels.get(i).getId()) ;
                fragments.add(NewsFragment.newInstance(channels.get(i).getName(),channels.get(i).getId()));
            }
            else if(channels.get(i).getType().equals("2") ) {
            Log.v(TAG,channels.get(i).getId()) ;
            fragments.add(NewsAndChannelTabFragment.newInstance(channels.get(i).getName(),channels.get(i).getId()));
        }
        else if(channels.get(i).getType().equals("4") ) {
                Log.v(TAG,channels.get(i).getId()) ;
                fragments.add(LeaderTabFragment.newInstance(channels.get(i).getName(),channels.get(i).getId()));
            }
            else {
                // Any other type still gets a page, so tab i and page i stay the same channel.
                fragments.add(NewsFragment.newInstance(channels.get(i).getName(),channels.get(i).getId()));
            }
        }

        NewsFragmentPagerAdapter mAdapter = new NewsFragmentPagerAdapter(
                getActivity().getSupportFragmentManager());
        mAdapter.setFragments(fragments);
        mViewPager.setAdapter(mAdapter);
        // Removing before adding keeps a rebuild from registering the listener twice.
        mViewPager.removeOnPageChangeListener(pageListener);
        mViewPager.addOnPageChangeListener(pageListener);
    }

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Syncs the tab row each time a page becomes current, whether by swipe or by a tab
			// tap.
			mViewPager.setCurrentItem(position);
			selectTab(position);


        }
	};
    private Callback callback = new Callback<IndexData>() {

        @Override
        public void onResponse(Call<IndexData> call,
                               Response<IndexData> response) {
            // The tip dialog is hidden on success and on failure alike.
            hideTip() ;
            channels.clear();
            // The headline channel is always shown first
            ChannelItem  ce = new ChannelItem() ;
            ce.setName("要闻") ;
            ce.setId(ConstantId.INDEX_ID);
            channels.add(ce) ;

            Log.v("test",response.toString()) ;
            // Without a body, object or channel list, only the headline channel is shown.
            if (response != null && response.body() != null) {
                if (response.body().getObject() != null && response.body().getObject().getChannels() != null) {

                    channels.addAll(response.body().getObject().getChannels());
                }
            }
            setChannelView();

        }

        @Override
        public void onFailure(Call<IndexData> call,
                              Throwable t) {
            // A failed request leaves the old channels, tabs and pages in place.
            hideTip() ;
            t.printStackTrace();
        }

    };
	private void getData() {
        if (!NetUtils.isConnected(getActivity())){
            hideTip() ;
            dialog.dismiss();
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
        }
        // The channel list is requested for this device's id, and the answer arrives in callback.
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity)
                .getService();
        index = gdf.getIndex(Utils.getDeviceId(getActivity()));
        index.enqueue(callback);
    }


	@Override
	public void onDestroy() {
		// The channel list is stored under "index_channel" when the fragment is destroyed. A channel
		// request still pending is cancelled, so its answer does not rebuild a detached fragment.
		ACache.get(getActivity()).put(AcacheName.INDEX_CHANNEL, (Serializable) channels);
		if (index != null) {
			index.cancel();
		}
		hideTip();
		super.onDestroy();
	}


    /**
     * Modal, translucent dialog shown only while the first channel request is pending.
     */
    private void showTip(){

        dialog = new Dialog(getActivity() ,R.style.Translucent_NoTitle);
        dialog.setContentView(R.layout.tip_dialog);
        dialog.show();


    }

    /**
     * Safe to call when the dialog was never created or is already closed.
     */
    private void hideTip(){
        if(dialog!=null&&dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
