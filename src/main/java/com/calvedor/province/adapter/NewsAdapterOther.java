/*
 * Binds NewsItem records to a list view in two row layouts: items whose type is "1" show a title
 * over a MultiImageView, and all others show a picture, channel, time, title and fav and like
 * buttons. A fav or like tap sends a request through the Retrofit service from GetDataFromServer,
 * flips the item's "0"/"1" flag locally at once and refreshes the list; the two Callback fields
 * only log the outcome. Tapping a normal row opens DetailsActivity with the item's url, id and
 * title. Rows are recycled per view type, each layout keeping its own holder class in the view's
 * tag.
 */
package com.calvedor.province.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.calvedor.province.DetailsActivity;
import com.calvedor.province.R;
import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.bean.Result;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.Utils;
import com.calvedor.province.widget.MultiImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsAdapterOther extends BaseAdapter {
    /**
     * May be replaced or set to null through setItems; null gives zero rows.
     */
    List<NewsItem> items = new ArrayList<NewsItem>();
    ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * The two view type values must stay 0 and 1, because getViewTypeCount returns 2 and ListView
     * expects every type to lie in that range.
     */
    private static final int NORMAL = 0;
    private static final int THREE = 1;
    
    Activity activity;
    
    public NewsAdapterOther() {
    }

    public NewsAdapterOther(Activity activity) {
        this.activity = activity;
    }

    public NewsAdapterOther(Activity activity, List<NewsItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public List<NewsItem> getItems() {
        return items;
    }

    public void setItems(List<NewsItem> items) {
        this.items = items;
    }

    /**
     * 多少个item
     */
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 返回指定位置的item
     */
    @Override
    public NewsItem getItem(int position) {
        return items.get(position);
    }

    /**
     * 每个item对应的ID， 不是数据编号
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 定义了几种类型
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 返回该item属于哪种类型
     */
    @Override
    public int getItemViewType(int position) {
        // "1".equals is used so that a null type falls to NORMAL instead of throwing.
        return "1".equals(getItem(position).getType())?THREE:NORMAL;
    }

    /**
     * 在这里集合了所有的可能的类型，对每种类型都进行处理
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        final NewsItem item = getItem(position);
        int type = getItemViewType(position);

        View view = convertView;

        // ListView hands back a convertView of the same view type as this position, so each branch
        // can cast the tag to its own holder class.
        switch (type) {
            case NORMAL:
				ViewHolder mHolder;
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
				mHolder.sep.setVisibility(View.VISIBLE);
				
				// Precondition: like and store are non-null, since equals is called on them. A
				// button is selected when its flag is anything other than "1"; for example, store
				// "0" gives a selected fav button.
				mHolder.like.setSelected(!item.getLike().equals("1"));
				mHolder.fav.setSelected(!item.getStore().equals("1"));
				
				// The separator was just made visible, so a recycled row that used to be last
				// shows it again, and only the current last row hides it.
				if(position==getCount()-1){
					mHolder.sep.setVisibility(View.GONE);
				}
				imageLoader.displayImage(item.getPic(), mHolder.pic);
				
				mHolder.fav.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						Logger.d("click");
                        //收藏逻辑
						if(item.getStore().equals("0")){
							cancel(item.getId());
						}else{
							fav(item.getId());
						}
                        // A store value of "0" sends cancel and any other value sends fav. The
                        // flag then flips right after the request is queued, without waiting for
                        // its response: "1" becomes "0" and any other value becomes "1". For
                        // example, store "0" sends cancel and the store becomes "1".
                        item.setStore(item.getStore().equals("1")?"0":"1");
                        // Rebinds the visible rows so the buttons follow the new flag, and also
                        // fires the notify listener.
                        notifyDataSetChanged();

					}
				});
				
				mHolder.like.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						Logger.d("click");
                        //点赞逻辑
						if(item.getLike().equals("0")){
							unlike(item.getId());
						}else{
							like(item.getId());
						}
                        // Same scheme as fav: like "0" sends unlike, any other value sends like,
                        // and then the flag flips locally without waiting for the server.
                        item.setLike(item.getLike().equals("1")?"0":"1");
                        notifyDataSetChanged();

					}
				});
				
		        
		        
		        view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						Intent intent = new Intent(activity,DetailsActivity.class);
						intent.putExtra("url", item.getUrl());
						intent.putExtra("id", item.getId());
						intent.putExtra("title", item.getTitle());
						activity.startActivity(intent);
						
					}
				});
                break;
             
                
			case THREE:
				
				ViewHolderThree mHolderThree;
		        if (view == null) {
		            view = LayoutInflater.from(activity).inflate(
		                    R.layout.list_item_three, null);
		            mHolderThree = new ViewHolderThree();
		            mHolderThree.title = (TextView) view.findViewById(R.id.title);
		            mHolderThree.mi = (MultiImageView) view.findViewById(R.id.three);

		            view.setTag(mHolderThree);
		        } else {
		        	mHolderThree = (ViewHolderThree) view.getTag();
		        }
		        mHolderThree.title.setText(item.getTitle());
		        // Pictures are set only when pic has a comma. For example, "a,b,c" gives a list of
		        // three URLs. With no comma the list is emptied, so a recycled row drops the
		        // pictures of the item it showed before.
		        if(!TextUtils.isEmpty(item.getPic())&&item.getPic().contains(",")){
		        	Log.e("test", Arrays.asList(item.getPic().split(",")).size()+" 长度");
		        	for(int i=0;i<item.getPic().split(",").length;i++){
		        		Log.e("test", item.getPic().split(",")[i]);
		        	}
			        // split drops trailing empty strings, so "a,b," yields two URLs, while "a,,b"
			        // keeps an empty middle entry and yields three.
			        mHolderThree.mi.setList(Arrays.asList(item.getPic().split(",")));
		        }else{
		        	mHolderThree.mi.setList(new ArrayList<String>());
		        }
				break;

            default:
                break;
        }
        return view;
    }

    class ViewHolder {
        public ImageView pic;
        public TextView title;
        public TextView time;
        public TextView board;
        public ImageButton fav;
        public ImageButton like;
        public View sep;
    }
    
    class ViewHolderThree{
    	public MultiImageView mi;
    	public TextView title;
    }

	/**
	 * The listener hears of every refresh, including the ones that the fav and like taps trigger.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (listener != null) {
			listener.onNotify();
		}
	}
	  public static interface OnNoTifyListener{
	    	public void onNotify();
	    }
	private OnNoTifyListener listener;
	/**
	 * @return the listener
	 */
	public OnNoTifyListener getListener() {
		return listener;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(OnNoTifyListener listener) {
		this.listener = listener;
	}
	//retrofit 回调接口
	private Callback<Result> favcallback = new Callback<Result>() {
		

		@Override
		public void onResponse(Call<Result> call, Response<Result> response) {
			// Both outcomes only log. Nothing in the adapter changes in response, so the flag
			// flipped on tap stays as it is either way.
			Log.v("test", "success");
			
		}

		@Override
		public void onFailure(Call<Result> call, Throwable t) {
			Log.v("test", "fail");
			t.printStackTrace();
		}
	};
	/**
	 * cancel and unlike share this callback, just as fav and like share favcallback; it also only
	 * logs.
	 */
	private Callback<Result> cancelcallback = new Callback<Result>() {
		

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
	//收藏
	private void fav(String nid){
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
		Call<Result> call = gdf.fav(Utils.getDeviceId(activity), nid);
		// enqueue runs the request in the background and returns at once; its result reaches only
		// favcallback.
		call.enqueue(favcallback);
	}
	//取消收藏
	private void cancel(String nid){
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
		// cancelFav takes the news id first and the device id second, the opposite order to fav.
		Call<Result> call = gdf.cancelFav(nid,Utils.getDeviceId(activity));
		call.enqueue(cancelcallback);
	}
	//点赞
	private void like(String nid){
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
		Call<Result> call = gdf.like(Utils.getDeviceId(activity), nid);
		call.enqueue(favcallback);
	}
	//取消点赞
	private void unlike(String nid){
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
		Call<Result> call = gdf.cancelLike(nid,Utils.getDeviceId(activity));
		call.enqueue(cancelcallback);
	}
}
