/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Retrofit generates the
 * implementation, and each method yields an RxJava Flowable that sends the request when subscribed
 * and emits the Gson-parsed response bean. GET and DELETE arguments become query parameters, while
 * @FormUrlEncoded methods send theirs as form fields. An instance comes from getApiService of
 * RetrofitManager or RetrofitUtils, so requests use the client and converters that manager was
 * built with.
 */
package com.gardadex.bodyfatscale.httplib;

import com.gardadex.bodyfatscale.bean.HistoryAvgInfo;
import com.gardadex.bodyfatscale.bean.HistoryChartInfo;
import com.gardadex.bodyfatscale.bean.HistoryLastMeasureInfo;
import com.gardadex.bodyfatscale.bean.HistoryListInfo;
import com.gardadex.bodyfatscale.bean.HistoryOneInfo;
import com.gardadex.bodyfatscale.bean.LoginInfo;
import com.gardadex.bodyfatscale.bean.LoginStatusInfo;
import com.gardadex.bodyfatscale.bean.RegisterInfo;
import com.gardadex.bodyfatscale.bean.ResponseInfo;
import com.gardadex.bodyfatscale.bean.SaveDataInfo;
import com.gardadex.bodyfatscale.bean.UpdateUserInfo;
import com.gardadex.bodyfatscale.bean.UserListInfo;
import com.gardadex.bodyfatscale.bean.UserMessageInfo;
import com.gardadex.bodyfatscale.bean.VersionInfo;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface Api {
    //获取短信验证码
    @GET("/v2_0/api/login/code")
    Flowable<ResponseInfo> sendCode(@Query("phone") String phone);
    /**
     * Same endpoint as the one-argument sendCode, with an extra type query parameter that the
     * one-argument form leaves out.
     */
    @GET("/v2_0/api/login/code")
    Flowable<ResponseInfo> sendCode(@Query("phone") String phone,@Query("type")String type);
    //获取注册信息
    @FormUrlEncoded
    @POST("/v2_0/api/login/register")
    Flowable<RegisterInfo> register(@Field("phone") String phone,@Field("password") String password,@Field("code") String code);

    //登录
    @FormUrlEncoded
    @POST("/v2_0/api/login/login")
    Flowable<LoginInfo> login(@Field("phone") String phone,@Field("password") String password);

    //保存数据
    @FormUrlEncoded
    @POST("/v2_0/api/history/weight_history")
    Flowable<SaveDataInfo> saveData(@FieldMap Map<String, Object> params);

    //重置密码
    @FormUrlEncoded
    @PUT("/v2_0/api/login/password")
    Flowable<ResponseInfo> resetPassword(@Field("phone")String phone,@Field("newpassword")String newPassword,@Field("code")String code);

    //获取历史记录
    @GET("/v2_0/api/history/all")
    Flowable<HistoryListInfo> getAllHistory(@Query("page") int page);

    //添加历史记录
    @FormUrlEncoded
    @POST("/v2_0/api/history/add_history")
    Flowable<ResponseInfo> saveHistory(@Field("data")String data);

    //获取Chart图表
    @GET("/v2_0/api/chart/chart")
    Flowable<HistoryChartInfo> getChart();

    //判断用户是否登录
    @GET("/v2_0/api/login/is_login")
    Flowable<LoginStatusInfo> judgeUserLogin();

    //获取最新的历史记录
    @GET("/v2_0/api/history/last_history")
    Flowable<HistoryLastMeasureInfo> getLastMeasureInfo();

    //获取平均历史记录
    @GET("/v2_0/api/history/average_data")
    Flowable<HistoryAvgInfo> getHistoryAvg();

    //获取用户信息
    @GET("/v2_0/api/user/user_info")
    Flowable<UserMessageInfo> getUserInfo();

    //修改用户信息
    @FormUrlEncoded
    @PUT("/v2_0/api/user/updateuserinfo")
    Flowable<UpdateUserInfo> changeUserInfo(@FieldMap Map<String,String> params);

    //获取用户列表信息
    @GET("/v2_0/api/user/userlist")
    Flowable<UserListInfo> getUserList();

    //新建用户
    @FormUrlEncoded
    @POST("/v2_0/api/user/user")
    Flowable<UpdateUserInfo> addUser(@FieldMap Map<String,String> params);

    //删除用户
    @DELETE("/v2_0/api/user/deleteuser")
    Flowable<ResponseInfo> deleteUser(@Query("sub_id")String sub_id);

    //切换用户
    @FormUrlEncoded
    @PUT("/v2_0/api/user/change_user")
    Flowable<UpdateUserInfo> switchUser(@Field("sub_id") String sub_id);

    /**
     * This path has no leading slash, so it is appended to the base URL's own path rather than to
     * its host alone. The email address is sent as a form field.
     */
    @FormUrlEncoded
    @POST("v2_0/api/send_email")
    Flowable<ResponseInfo> getEmailCode(@Field("email")String email);

    /**
     * Overload that adds a type form field to the same email request.
     */
    @FormUrlEncoded
    @POST("v2_0/api/send_email")
    Flowable<ResponseInfo> getEmailCode(@Field("email")String email,@Field("type")String type);

    /**
     * Fetches one history record, with the id sent as the history_id query parameter.
     */
    @GET("/v2_0/api/history/one")
    Flowable<HistoryOneInfo> getOneHistory(@Query("history_id") String history_id);

    /**
     * Takes no arguments, and the response is parsed into VersionInfo.
     */
    @GET("/v2_0/api/versions")
    Flowable<VersionInfo> getVersionInfo();

    /**
     * Logout is a plain GET and does not touch TokenHelper, so clearing the stored token is left
     * to the caller.
     */
    @GET("/v2_0/api/login/exit_login")
    Flowable<ResponseInfo> logOut();

}
