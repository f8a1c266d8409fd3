package com.calvedor.province.data;

import com.calvedor.province.bean.ChannelList;
import com.calvedor.province.bean.DepartInfoData;
import com.calvedor.province.bean.DepartListData;
import com.calvedor.province.bean.GovernmentDepartData;
import com.calvedor.province.bean.GovernmentInfoData;
import com.calvedor.province.bean.HistoryListData;
import com.calvedor.province.bean.HuDong;
import com.calvedor.province.bean.IndexData;
import com.calvedor.province.bean.LeaderData;
import com.calvedor.province.bean.MemberData;
import com.calvedor.province.bean.NewsAndChannelData;
import com.calvedor.province.bean.NewsInfoEntity;
import com.calvedor.province.bean.NewsListEntity;
import com.calvedor.province.bean.OpenData;
import com.calvedor.province.bean.Result;
import com.calvedor.province.bean.SerData;
import com.calvedor.province.bean.ServiceData;
import com.calvedor.province.bean.TitleNewsData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit service whose paths resolve against the base URL of the Retrofit instance that creates
 * it; nothing is sent until a returned Call is executed or enqueued. Several paths are shared by
 * methods that parse into different types: getNewsListByPage and getGk by three each, getZw and
 * getFw by two each, so the bean type picks the parse, not the path. cancelFav and cancelLike take
 * nid before rid, the reverse of fav and like. In search the page travels as a string.
 */
public interface GetDataFromServerInterface {


    //新闻列表
    @GET("getNewsListByPage")
    Call<NewsListEntity> getNewsList(@Query("rid")String rid,@Query("cid")String cid);


    //新闻列表(分页)
    @GET("getNewsListByPage")
    Call<NewsListEntity> getNewsListByPage(@Query("rid")String rid, @Query("cid")String cid, @Query("dataType")String dataType, @Query("currentPage")int currentPage);


    // 领导列表
    @GET("getNewsAndChannelList")
    Call<LeaderData> getLeader(@Query("rid")String rid, @Query("cid")String cid, @Query("currentPage")int currentPage);

    // 新闻列表+领导列表
    @GET("leaderNews")
    Call<LeaderData> getNewsLeader(@Query("rid")String rid, @Query("cid")String cid, @Query("currentPage")int currentPage);

    // 成员新闻列表
    @GET("getNewsListByPage")
    Call<MemberData> getMemberListByPage(@Query("rid")String rid, @Query("cid")String cid, @Query("dataType")String dataType, @Query("currentPage")int currentPage);

    //副省长
    @GET("viceGovernorList")
    Call<LeaderData> getVice(@Query("rid")String rid, @Query("currentPage")int currentPage);

    //新闻列表+成员列表
    @GET("getNewsAndChannelList")
    Call<NewsAndChannelData> getNewsChannelList(@Query("rid")String rid, @Query("cid")String cid, @Query("currentPage")int currentPage);

    //新闻列表+成员列表2
    @GET("getNewsList2")
    Call<TitleNewsData> getNewsList2(@Query("rid")String rid, @Query("sid")String sid, @Query("cid")String cid);

    // 频道列表
    @GET("channels")
    Call<ChannelList> getChannelList(@Query("rid")String rid);

    //施政报告
    @GET("pushInfoList")
    Call<HistoryListData> getHistory(@Query("currentPage")int currentPage);

    //第一页
    @GET("firstPage")
    Call<IndexData> getIndex(@Query("rid")String rid);

    //新闻样式详情
    @GET("getNewsInfo")
    Call<NewsInfoEntity> getNewsDetail(@Query("rid")String rid, @Query("nid")String nid);

    //部门列表
    @GET("getZw")
    Call<GovernmentDepartData> getDepartList(@Query("rid")String rid, @Query("cid")String cid);

    //部门详情
    @GET("getZw")
    Call<DepartInfoData> getDepartInfo(@Query("rid")String rid, @Query("cid")String cid);

    //机构列表
    @GET("getGk")
    Call<DepartListData> getDepartDetail(@Query("sid")String sid, @Query("cid")String cid);

    //收藏
    @FormUrlEncoded
    @POST("store")
    Call<Result> fav(@Field("rid")String rid,@Field("nid")String nid);

    //收藏列表
    @GET("storelist")
    Call<NewsListEntity> favList(@Query("rid")String rid, @Query("currentPage")int currentPage);

    //删除收藏
    @FormUrlEncoded
    @POST("unstore")
    Call<Result> cancelFav(@Field("nid")String nid, @Field("rid")String rid);

    //搜索
    @FormUrlEncoded
    @POST("search")
    Call<NewsListEntity> search(@Field("sid")String sid, @Field("title")String title, @Field("currentPage")String page);

    //要闻
    @GET("getGk")
    Call<GovernmentInfoData> getGovernmentInfo(@Query("rid")String rid, @Query("currentPage")int currentPage);


    // 政府首页
    @GET("getFw")
    Call<ServiceData> getService(@Query("sid")String sid);

    // 政府
    @GET("getFw")
    Call<SerData> getSer();


    @FormUrlEncoded
    @POST("channelSave")
    Call<Object> manageChannel(@Field("rid")String rid, @Field("cids")String cids);

    // 点赞
    @FormUrlEncoded
    @POST("newsLike")
    Call<Result> like(@Field("rid")String rid, @Field("nid")String nid);

    // 取消点赞
    @FormUrlEncoded
    @POST("unLike")
    Call<Result> cancelLike(@Field("nid")String nid, @Field("rid")String rid);


    //互动
    @GET("getHd")
    Call<HuDong> getInteract(@Query("sid")String sid);



    //公开
    @GET("getGk")
    Call<OpenData> getOpen(@Query("sid")String sid, @Query("cid")String cid);


}
