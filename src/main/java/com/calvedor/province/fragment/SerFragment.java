/*
 * Shows a two-row list: a weather card on top and a grid of service links below, both filled by
 * asynchronous Retrofit calls. onCreate sets up the Baidu location client, and onCreateView builds
 * the view once, requests the service list and starts location. When the listener gets a city, it
 * stores it in lastcity, requests that city's weather and stops the client. Each callback stores
 * its body in data or weatherData and tells SerAdapter to redraw, so the replies may come in
 * either order; the card fills in only once both have arrived.
 */
package com.calvedor.province.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.calvedor.province.R;
import com.calvedor.province.WebViewActivity;
import com.calvedor.province.bean.SerData;
import com.calvedor.province.bean.WeatherData;
import com.calvedor.province.constant.WeatherCode;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.data.GetWeatherData;
import com.calvedor.province.tool.NetUtils;
import com.calvedor.province.tool.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SerFragment extends BaseFragment{

    private String name;
    private View rootView;
    /**
     * Checked by callback before it clears the spinner; it starts true and each refresh path sets
     * it true again.
     */
    private boolean refresh = true;
    private TextView tip;
    private ListView mListView;
    /**
     * Latest service reply body, read by SerAdapter and GridViewAdapter; it is null before the
     * first reply and again after a non-2xx one.
     */
    private SerData data;
    public LocationClient mLocationClient = null;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so the unregister
     * matches the registration.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Set by weatherCallback and null until a weather reply arrives; onRefreshBegin uses that null
     * to decide whether to retry the weather request.
     */
    private WeatherData weatherData;
    SwipeRefreshLayout refreshLayout;
    private static final String TAG = "NewsFragment";
    public static final int SET_NEWSLIST = 0;
    private SerAdapter adapter;


    /**
     * Creates and configures the location client once per fragment instance; it is started only
     * when onCreateView first builds the view, and it is released in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //声明LocationClient类
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        //注册监听函数
        mLocationClient.registerLocationListener( myListener );
        initLocation();
    }

    /**
     * Pull handler for a PtrFrameLayout: a pull is allowed only when the content is scrolled to
     * its top. A pull retries the weather request if none has arrived yet and a city is known,
     * then reloads the service list.
     */
    PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            Toast.makeText(activity,"刷新中...",Toast.LENGTH_SHORT).show();
            refresh = true;
            if(weatherData ==null && !TextUtils.isEmpty(lastcity))
            getWeather(lastcity);
            getData();
        }
    };

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static SerFragment newInstance() {
        SerFragment f = new SerFragment();

        Bundle args = new Bundle();
       f.setArguments(args);

        return f;
    }

    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Log.v("test", "on activity created " + name);
    }

    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        Log.v("test", "visible " + name + " " + isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("test", "create view "+getClass().getName()+" " + name);
        // On a later call the first view is reused: it is detached from its old parent so the
        // caller can attach it again, and no new request or location scan starts.
        if(rootView!=null){
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }else{
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ser_fragment, null);
            // This must run before getData, because getData uses refreshLayout when offline.
            configRefresh(rootView);
            tip = (TextView) rootView.findViewById(R.id.tip);
            mListView = (ListView) rootView.findViewById(R.id.mListView);
            adapter = new SerAdapter();
            mListView.setAdapter(adapter);
            // Loading indicator that either service callback hides when the request ends, whatever
            // its outcome.
            detail_loading = (ImageView) rootView.findViewById(R.id.detail_loading);
            getData();
            // The listener stops the client after the first city arrives, so the repeating scan
            // runs only until then, or until onDestroy.
            mLocationClient.start();
        }
        return rootView;
    }

    /**
     * Each swipe reloads only the service list; unlike onRefreshBegin, it does not retry the
     * weather request.
     */
    private void configRefresh(View view){
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.store_house_ptr_frame);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = true;
                getData();
            }
        });

    }

    private boolean requestOver = true;
    /**
     * refreshLayout must already be set. The offline branch only toasts and clears the spinner;
     * the request is sent either way.
     */
    private void getData(){
        if(!NetUtils.isConnected(getActivity())){
            Toast.makeText(getActivity(),"无法连接到网络",Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
        }
        // Marks a request in flight until either callback sets it back to true.
        requestOver = false;
        // A fresh Call is built on each request, because a Retrofit Call can be enqueued only
        // once.
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
        Call<SerData> call = gdf.getSer();
        call.enqueue(callback);

    }

    ImageView detail_loading;
    /**
     * Success and failure both end the spinner and hide the loader, but only success replaces
     * data, so after a failure the list keeps showing the previous reply.
     */
    private Callback<SerData> callback = new Callback<SerData>() {
        @Override
        public void onResponse(Call<SerData> call, Response<SerData> response) {
            requestOver = true;
            if (refresh) {
                refreshLayout.setRefreshing(false);
            }
            detail_loading.setVisibility(View.GONE);
            // The body is null for a non-2xx reply. SerAdapter then reports zero rows, as for a body
            // without its object, so neither the header nor the grid shows.
            data = response.body();
            if(adapter!=null)
                adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Call<SerData> call, Throwable t) {
            requestOver = true;
            if (refresh) {
                refreshLayout.setRefreshing(false);
            }
            detail_loading.setVisibility(View.GONE);
            t.printStackTrace();
        }
    };

    /**
     * A failed weather request is ignored: weatherData keeps its old value, and while it is still
     * null a later pull in onRefreshBegin can retry.
     */
    private Callback weatherCallback = new Callback<WeatherData>() {
        @Override
        public void onResponse(Call<WeatherData> call, Response<WeatherData> response) {
            Logger.e("数据获取完毕");
            // A non-2xx reply gives a null body, which SerAdapter treats the same as no weather.
            weatherData = response.body();
            if(adapter!=null)
                adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Call<WeatherData> call, Throwable t) {

        }
    };

    /**
     * city arrives from MyLocationListener with every 市 removed; the reply is handled by
     * weatherCallback.
     */
    private void getWeather(String city){
        Call<WeatherData> call = GetWeatherData.getInstance(activity).getService().getWeather("YOUR_WEATHER_API_KEY",city);
        call.enqueue(weatherCallback);

    }




    /**
     * Fills the service grid from data's object list, one cell per entry; tapping a cell opens
     * WebViewActivity with that entry's url and name as the extras "url" and "name".
     */
    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Only SerAdapter's second row builds this adapter, and that row exists only while
            // data and its object are non-null, so the check here covers data alone.
            return data==null?0:data.getObject().getList().size();
        }

        @Override
        public SerData.Ser getItem(int position) {
            return data.getObject().getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Final so that the click listener below captures the entry shown in this cell.
            final SerData.Ser service = data.getObject().getList().get(position);

            ViewHolder mHolder;
            // A recycled cell keeps its child views in its tag, so findViewById runs only when a
            // cell is first inflated.
            if (view == null) {
                mHolder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.ser_list_item, null);
                mHolder.tv = (TextView) view.findViewById(R.id.text);
                mHolder.iv = (ImageView) view.findViewById(R.id.img);
                mHolder.div = view.findViewById(R.id.div);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            mHolder.tv.setText(service.getName() );
            ImageLoader.getInstance().displayImage(service.getIcon(), mHolder.iv);
            // A new listener is set on every bind, replacing the listener for the cell's previous
            // entry when the cell is recycled.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url",service.getUrl());
                    intent.putExtra("name",service.getName());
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

    /**
     * Empty until the first located city; onRefreshBegin checks it before retrying the weather
     * request, and the weather card prints it.
     */
    private String lastcity = "";
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            Logger.e("city "+bdLocation);
            String city = bdLocation.getCity();
            // A location can come without an address; the client keeps scanning every second, as
            // set in initLocation, until a result carries a city.
            if(city!=null){
                Logger.e("city "+city);
                // Removes every 市 from the name before the weather lookup, so 杭州市 becomes 杭州.
                lastcity = city.replace("市","");
                getWeather(lastcity);
                mLocationClient.stop();
            }

        }
    }

    /**
     * Two fixed rows over the whole reply: row 0 is the weather card and row 1 a grid driven by
     * GridViewAdapter.
     */
    private class SerAdapter extends BaseAdapter{

        private static final int WEATHER = 0;
        private static final int SERVICE = 1;
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position other than 0 is SERVICE; with getCount fixed at 2, that is only
            // position 1.
            return position==0?WEATHER:SERVICE;
        }

        @Override
        public int getCount() {
            // Zero rows also hides the weather card, even if weatherData has already arrived.
            return data==null || data.getObject()==null?0:2;
        }

        /**
         * Rows are never looked up by item or id; getView reads data and weatherData directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused: each call inflates a fresh row, so every view below
            // starts from its layout defaults.
            View view = convertView;
            int type = getItemViewType(position);
            switch (type){
                case WEATHER:
                    view = LayoutInflater.from(activity).inflate(R.layout.weather,null);
                    view.findViewById(R.id.container);
                    ImageView iv = (ImageView) view.findViewById(R.id.bg);
                    ImageView weather = (ImageView) view.findViewById(R.id.weather);
                    TextView time = (TextView) view.findViewById(R.id.time);
                    TextView city = (TextView) view.findViewById(R.id.city);
                    TextView temp = (TextView) view.findViewById(R.id.temp);
                    TextView tempN = (TextView) view.findViewById(R.id.temp_n);
                    TextView tempLT = (TextView) view.findViewById(R.id.temp_l_t);
                    TextView real = (TextView) view.findViewById(R.id.city_real);
                    TextView weatherText = (TextView) view.findViewById(R.id.weather_text);
                    TextView ws = (TextView) view.findViewById(R.id.ws);
                    TextView city_name = (TextView) view.findViewById(R.id.city_name);
                    // The background picture comes from the service reply, not the weather reply,
                    // so it shows before any weather arrives.
                    ImageLoader.getInstance().displayImage(data.getObject().getPic(), iv);
                    Logger.e("未各种信息");

                    // Without weather, the card keeps its layout's default texts and images.
                    if(weatherData!=null && weatherData.getRetData()!=null){
                        time.setText(Utils.getDate());
                        // The labels name lastcity, the city whose weather was requested.
                        city.setText(lastcity);
                        city_name.setText(lastcity);
                        real.setText(lastcity + " 实时天气");
                        // For a temp of 20, a high of 25 and a low of 15, the labels read 20℃,
                        // then 20℃/, then 25℃ over 15℃ on two lines.
                        temp.setText(weatherData.getRetData().getTemp()+"℃");
                        tempN.setText(weatherData.getRetData().getTemp()+"℃/");
                        tempLT.setText(weatherData.getRetData().getH_tmp()+"℃\n"+weatherData.getRetData().getL_tmp()+"℃");
                        ws.setText(weatherData.getRetData().getWD()+" "+weatherData.getRetData().getWS());
                        weatherText.setText(weatherData.getRetData().getWeather());
                        // Maps the weather text to an asset path; if opening that asset throws,
                        // the error is logged and the icon keeps its default.
                        String path = WeatherCode.getImgByWeather(weatherData.getRetData().getWeather());
                        try {
                            InputStream in = activity.getAssets().open(path);
                            Bitmap bit = BitmapFactory.decodeStream(in);
                            // The stream is closed once decoded; if decodeStream cannot decode it,
                            // bit is null and the icon is cleared.
                            in.close();
                            weather.setImageBitmap(bit);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Logger.e("设置各种信息");
                    }

                    break;

                case SERVICE:
                    // The grid gets a new GridViewAdapter on each bind, and that adapter reads
                    // data as it draws, so the grid shows the latest reply.
                    view = LayoutInflater.from(activity).inflate(R.layout.service_grid, null);
                    GridView content = (GridView) view.findViewById(R.id.content);
                    content.setAdapter(new GridViewAdapter());
                    break;
            }

            return view;
        }
    }

    /**
     * Asks for high-accuracy fixes in bd09ll coordinates with address details, repeated every 1000
     * ms once started; the address is what gives the listener a city.
     */
    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        int span=1000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(true);//设置是否使用gps
        option.setLocationNotify(true);//设置是否当gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位SDK的进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
        mLocationClient.setLocOption(option);

    }
    /**
     * rootView is kept when the view is destroyed, so the next onCreateView reuses it instead of
     * inflating again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate; the scan, if no city stopped it yet, ends too.
        mLocationClient.unRegisterLocationListener( myListener );    //注销掉监听
        mLocationClient.stop();
        super.onDestroy();
    }
}
