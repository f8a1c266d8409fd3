/*
 * Shows one news item in a WebView and lets the user favorite it, enlarge its text and share it.
 * onCreate reads the url, title and id extras, sets up the views and the WebView, requests the
 * item's detail and fills the list of share targets. The detail callback sets the favorite state
 * and the summary text that sharing uses later. Favorite taps call fav() or cancel() depending on
 * isFav, and their callbacks update isFav and the star. Pages in the WebView can also start a
 * share through the provinceApp JavaScript bridge.
 */
package com.calvedor.province;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.calvedor.province.bean.NewsInfoEntity;
import com.calvedor.province.bean.Result;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("JavascriptInterface")
public class DetailsActivity extends TitleActivity {

	WebView webView;
	private ProgressBar progressBar;
	private TextView title;
	private FrameLayout customview_layout;
	private String news_url;
	private String news_title;
	private String summary;
	private String share_content;
	private String nid;
	private ImageView fav;
	private ImageView font;
	private boolean isFav = false;
	private String name;
	private static String TITLE = "河南政务客户端";
	private View shareView;
	private String share_url;
	private String share_title;
	private PopupWindow pop;

	/**
	 * Copies the summary into both summary and share_content, and marks the item as favorited when
	 * the store field is "0". With no body or no object, the item stays unfavorited and the share
	 * text stays empty.
	 */
	private retrofit2.Callback<NewsInfoEntity> callback = new retrofit2.Callback<NewsInfoEntity>() {
		@Override
		public void onResponse(Call<NewsInfoEntity> call,
				Response<NewsInfoEntity> response) {
			if (response.body() != null&&response.body().getObject() != null) {
				String store = response.body().getObject().getStore();
				summary = response.body().getObject().getSummary();
				share_content = summary;
				if (store.equals("0")) {
					isFav = true;
					fav.setSelected(isFav);
				}
			}
		}

		@Override
		public void onFailure(Call<NewsInfoEntity> call, Throwable t) {
			t.printStackTrace();
		}

	};

	private retrofit2.Callback<Result> favcallback = new retrofit2.Callback<Result>() {
		@Override
		public void onResponse(Call<Result> call,
				Response<Result> response) {
			// The body is not read here; any call that reaches onResponse turns the star on.
			fav.setSelected(true);
			isFav = true;
		}

		@Override
		public void onFailure(Call<Result> call, Throwable t) {
			Log.v("test", "fail");
			t.printStackTrace();
		}

	};
	private retrofit2.Callback<Result> cancelcallback = new retrofit2.Callback<Result>() {
		@Override
		public void onResponse(Call<Result> call,
				Response<Result> response) {
			Log.v("test", "success");
			// Like favcallback, any response turns the star off without looking at the body.
			fav.setSelected(false);
			isFav = false;
		}

		@Override
		public void onFailure(Call<Result> call, Throwable t) {
			Log.v("test", "fail");
			t.printStackTrace();
		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		setNeedBackGesture(true);
		// initData must run first: initWebView loads news_url and getData sends nid, and both are
		// set there.
		initData();
		initView();
		initWebView();
		name = getIntent().getStringExtra("name");
		setTitleBar(name == null ? "新闻详情" : name);
		// This last call leaves the title bar text empty; the visible heading is the separate
		// title view set in initView.
		setTitleBar("");
		getData();
		initContainer();
	}

	private void initData() {
		news_url = getIntent().getStringExtra("url");
		news_title = getIntent().getStringExtra("title");
		// The share title and link start out as the news title and url.
		share_title = news_title;
		share_url = news_url;
		nid = getIntent().getStringExtra("id");
	}

	private void getData() {
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(this)
				.getService();
		Call<NewsInfoEntity> newsDetail = gdf.getNewsDetail(deviceId, nid);
		newsDetail.enqueue(callback);
	}
	
	private void fav(){
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(this)
				.getService();
		Call<Result> call = gdf.fav(deviceId, nid);
		call.enqueue(favcallback);
	}
	
	private void cancel(){
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(this)
				.getService();
		// cancelFav takes the news id before the device id, the reverse order of fav.
		Call<Result> call = gdf.cancelFav(nid, deviceId);
		call.enqueue(cancelcallback);
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.wb_details);
		ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// With an empty url the WebView is never set up or loaded, and the progress bar stays
		// visible, since only the page callbacks hide it.
		if (!TextUtils.isEmpty(news_url)) {
			WebSettings webSettings = webView.getSettings();
			// Pages loaded here see this fixed user agent instead of the WebView default.
			String userAgentString = "province_android";
			webSettings.setUserAgentString(userAgentString);
			// 支持Java script
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);
			webView.setBackgroundResource(R.color.transparent);
			// Page scripts can call provinceApp.shareNative(name) to start a native share.
			webView.addJavascriptInterface(new JavascriptInterface(getApplicationContext()), "provinceApp");
			webView.setWebChromeClient(new MyWebChromeClient());
			webView.setWebViewClient(new MyWebViewClient());
			webView.loadUrl(news_url);
		}

	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		progressBar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);
		customview_layout = (FrameLayout) findViewById(R.id.customview_layout);
		font = (ImageView) findViewById(R.id.action_font);
		shareView = findViewById(R.id.action_repost);
		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				show();
			}
		});

		progressBar.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText("新闻详情");
		fav = (ImageView) findViewById(R.id.action_favor);
		fav.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				if(isFav){
					cancel();
				}else {
					fav();
				}
			}
		});
		font.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processResize();
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 100 is never written to the bar; onPageFinished hides the bar instead.
			if (newProgress != 100) {
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This calls the default behavior, which lets the WebView load every link itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			Logger.e("finished test");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			progressBar.setVisibility(View.GONE);
			Logger.e(description + " " + errorCode + failingUrl + " test");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Injects a script that joins every img src into one comma-separated string. Each image gets
	 * an onclick that passes that whole string to window.imagelistner.openImage.
	 */
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\");"
				+ "var imgurl=''; "
				+ "for(var i=0;i<objs.length;i++)  "
				+ "{"
				+ "imgurl+=objs[i].src+',';"
				+ "    objs[i].onclick=function()  "
				+ "    {  "
				+ "        window.imagelistner.openImage(imgurl);  "
				+ "    }  " + "}" + "})()");
	}

	/**
	 * Tracks which text size is active, so each tap of the font button switches between the two
	 * sizes.
	 */
	private boolean big = false;

	/**
	 * The size flips on each tap: the first tap sets LARGER, the second sets NORMAL again, and so
	 * on.
	 */
	private void processResize() {
		if (big) {
			webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		} else {
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		}
		big = !big;
	}


    /**
     * Opens the share library's own board with four platforms. A tap on the board is handled by
     * shareBoardlistener, which builds a new ShareAction for the chosen platform.
     */
    private void share() {
        UMImage image = new UMImage(this, R.drawable.ic_launcher);
        SHARE_MEDIA displaylist[] = {
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA
        };
        new ShareAction(this).setDisplayList(displaylist)
                .withText(summary)
                .withTitle(news_title)
                .withTargetUrl(news_url)
                .withMedia(image)
                .setListenerList(umShareListener, umShareListener)
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {


        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Shares the summary, title and url to the chosen platform, using a different icon
            // from the board.
            new ShareAction(DetailsActivity.this).setPlatform(share_media)
                    .setCallback(umShareListener)
                    .withText(summary)
                    .withTitle(news_title)
                    .withTargetUrl(news_url)
                    .withMedia(new UMImage(DetailsActivity.this, R.drawable.icon))
                    .share();
        }
    };

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            // The toast names the platform and reports a successful share.
            Toast.makeText(DetailsActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(DetailsActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UMShareAPI, so the share library can call its listeners
        // after it returns from another activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The popup is built once, on the first tap, and reused after that. Tapping anywhere on its
     * root view dismisses it.
     */
    private void show() {
		if(pop == null){
			View view = LayoutInflater.from(this).inflate(R.layout.share, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			GridView content = (GridView) view.findViewById(R.id.grid);
			content.setAdapter(new ShareAdapter());
			pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			pop.setFocusable(true);
			// A translucent black backdrop. A background drawable together with focusable and
			// outside-touchable lets outside taps and Back dismiss the popup.
			ColorDrawable dw = new ColorDrawable(0x33000000);
			pop.setBackgroundDrawable(dw);
			pop.setOutsideTouchable(true);
		}
		pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}


	/**
	 * Backs the popup's grid with the containers list. Each getView inflates a fresh row and does
	 * not reuse convertView.
	 */
	private class ShareAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return containers.size();
		}
		@Override
		public PlatContainer getItem(int position) {
			return containers.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PlatContainer item = getItem(position);
			View v = LayoutInflater.from(mContext).inflate(R.layout.share_item, null);
			ImageView img = (ImageView) v.findViewById(R.id.img);
			TextView txt = (TextView) v.findViewById(R.id.txt);
			txt.setText(item.getTitle());
			img.setImageResource(item.getIcon());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on a grid cell shares straight to that cell's platform through
					// share(SHARE_MEDIA).
					share(item.getMedia());
				}
			});
            return v;
		}
	}

	/**
	 * The text falls back to the title when share_content is empty. That happens, for example,
	 * when the detail response has not arrived yet or had no summary.
	 */
	private void share(SHARE_MEDIA media){
		new ShareAction(this).setPlatform(media)
				.setCallback(umShareListener)
				.withText(TextUtils.isEmpty(share_content)?share_title:share_content)
				.withTitle(share_title)
				.withMedia(new UMImage(this, R.drawable.icon))
				.withTargetUrl(share_url)
				.share();
	}

	/**
	 * Filled once by initContainer in onCreate; the order of adding is the order of the cells in
	 * the share grid.
	 */
	private List<PlatContainer> containers = new ArrayList<PlatContainer>();
	private void initContainer(){
		containers.add(new PlatContainer("QQ", R.drawable.share_qq, SHARE_MEDIA.QQ));
		containers.add(new PlatContainer("微信", R.drawable.share_weixin, SHARE_MEDIA.WEIXIN));
		containers.add(new PlatContainer("朋友圈", R.drawable.share_circle, SHARE_MEDIA.WEIXIN_CIRCLE));
		containers.add(new PlatContainer("微博", R.drawable.share_sina, SHARE_MEDIA.SINA));
	}

	private class PlatContainer{
		private String title;
		private int icon;
		private SHARE_MEDIA media;

		public PlatContainer(String title, int iconRes, SHARE_MEDIA media) {
			this.title = title;
			this.icon = iconRes;
			this.media = media;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getIcon() {
			return icon;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public SHARE_MEDIA getMedia() {
			return media;
		}

		public void setMedia(SHARE_MEDIA media) {
			this.media = media;
		}
	}

	/**
	 * Its shareNative method is the bridge method that page scripts call through the provinceApp
	 * name.
	 */
	public class JavascriptInterface{
		private Context context;
		public JavascriptInterface(Context context) {
			this.context = context;
		}
		@android.webkit.JavascriptInterface
		public void shareNative(String media){
			// Only "weixin", "qq", "sina" and "weixin_circle" map to a platform; any other name
			// leaves this null and nothing is shared.
			SHARE_MEDIA share_media = null;
			if(media.equals("weixin")){
				share_media = SHARE_MEDIA.WEIXIN;
			}else if(media.equals("qq")){
				share_media = SHARE_MEDIA.QQ;
			}else if(media.equals("sina")){
				share_media = SHARE_MEDIA.SINA;
			}else if(media.equals("weixin_circle")){
				share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
			}
			if(share_media != null){
				final SHARE_MEDIA finalMedia = share_media;
				// JavaScript bridge calls arrive on a WebView background thread, so the share is
				// posted to run on the UI thread.
				webView.post(new Runnable() {
					@Override
					public void run() {
						share(finalMedia);
					}
				});
			}
		}
	}
}
