package com.misaren.explorer.net.api;

import com.misaren.explorer.data.bean.app.Advertising;
import com.misaren.explorer.data.bean.app.AppUpdate;
import com.misaren.explorer.data.bean.app.IP;
import com.misaren.explorer.data.bean.app.UpdateApps;
import com.misaren.explorer.data.bean.explorer.AdvertisingMsgBean;
import com.misaren.explorer.data.bean.explorer.AppRecommend;
import com.misaren.explorer.data.bean.explorer.CollectionBean;
import com.misaren.explorer.data.bean.explorer.ConfigurationBean;
import com.misaren.explorer.data.bean.explorer.EnterBean;
import com.misaren.explorer.data.bean.explorer.Fiction;
import com.misaren.explorer.data.bean.explorer.SearchPlatform;
import com.misaren.explorer.data.bean.explorer.Weather;
import com.misaren.explorer.data.bean.explorer.Webpagekeyword;
import com.misaren.explorer.data.bean.explorer.XsRegex;
import com.misaren.explorer.data.bean.explorer.configuration.BookmarksBean;
import com.misaren.explorer.data.bean.explorer.search.SearchBean;
import com.misaren.explorer.data.bean.user.ImagePath;
import com.misaren.explorer.data.bean.user.IncomeDate;
import com.misaren.explorer.data.bean.user.InvitationBenefits;
import com.misaren.explorer.data.bean.user.Promotion;
import com.misaren.explorer.data.bean.user.RedBag;
import com.misaren.explorer.data.bean.user.TaskInfo;
import com.misaren.explorer.data.bean.user.TomatoAll;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.data.bean.weixin.WXUserInfo;
import com.misaren.explorer.data.bean.weixin.WxTokenInfo;
import com.misaren.explorer.data.bean.withdraw.WithdrawBean;
import com.misaren.explorer.data.bean.withdraw.WithdrawInfo;
import com.misaren.explorer.data.bean.wordpress.CategoryPost;
import com.misaren.explorer.data.bean.wordpress.CollectionState;
import com.misaren.explorer.data.bean.wordpress.Comment;
import com.misaren.explorer.data.bean.wordpress.CommentCount;
import com.misaren.explorer.data.bean.wordpress.CommentData;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.data.collection.Favorites;
import com.misaren.explorer.data.collection.Follows;
import com.misaren.explorer.net.ResponseWrapper;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface Api {
    /**
     * 分类分页数据
     *
     * @param maxTime 上拉加载数据
     * @param size    获取多少条数据
     * @param up      1 获取到maxTime时刻的文章  0获取大于maxtime时刻的文章
     * @return
     */
    @GET("post/category")
    Observable<ResponseWrapper<CategoryPost>> getTypeInformation(@Query("maxTime") int maxTime, @Query("minTime") int minTime, @Query("category_id") int category_id, @Query("size") int size, @Query("up") int up, @Query("random") int weight);

    /**
     * 搜索
     *
     * @param keyword 关键字
     * @param size    获取多少条数据
     * @param page    页数
     * @return
     */

    @GET("search")
    Observable<ResponseWrapper<com.misaren.explorer.data.bean.wordpress.SearchBean>> search(@Query("keyword") String keyword, @Query("size") int size, @Query("page") int page);

    /**
     * 推荐列表
     *
     * @param maxTime 上拉加载数据
     * @param size    获取多少条数据
     * @param up      1 获取到maxTime时刻的文章  0获取大于maxtime时刻的文章
     * @return
     */
    @GET("recommend")
    Observable<ResponseWrapper<CategoryPost>> getRecommend(@Query("maxTime") int maxTime, @Query("minTime") int minTime, @Query("vTime") int vTime, @Query("size") int size, @Query("up") int up);

    /**
     * 评论列表
     *
     * @param pid  文章id
     * @param size 获取多少条数据
     * @param page 页数
     * @return
     */
    @GET("v2/post/comments")
    Observable<ResponseWrapper<CommentCount>> getCommentList(@Query("pid") int pid, @Query("size") int size, @Query("page") int page);

    /**
     * 评论回复列表
     *
     * @param pid  文章id
     * @param cid  评论id
     * @param size 获取多少条数据
     * @param page 页数
     * @return
     */
    @GET("v2/post/replies")
    Observable<ResponseWrapper<CommentCount>> getReplies(@Query("pid") int pid, @Query("cid") int cid, @Query("size") int size, @Query("page") int page);

    /**
     * 首次激活
     *
     * @param imei    加密的imei
     * @param channal 网址来源
     * @param typeid  网址来源
     * @return
     */
    @GET("http://stats-api.example/api/BDActivation/Activate")
    Observable<ResponseWrapper> firstActivation(@Query("imei") String imei, @Query("channal") String channal, @Query("typeid") int typeid);

    /**
     * 配置文件
     *
     * @param cl    安卓
     * @param appid 爬虫
     * @param verid 内嵌版本号
     * @return
     */
    @GET("http://stats-api.example/api/config/Browser")
    Observable<ResponseWrapper<ConfigurationBean>> getConfigurationData(@Query("cl") String cl, @Query("appid") int appid, @Query("verid") int verid);

    /**
     * 收藏点击量
     *
     * @param id 收藏id
     * @return
     */
    @GET("http://stats-api.example/GOURL/Click_BookMark")
    Observable<ResponseWrapper> navigationStatistics(@Query("id") int id);

    /**
     * 获取广告
     *
     * @param typeid  安卓传5
     * @param imei    IDIMEI
     * @param ua      游览器，webview
     * @param ver     版本号
     * @param imsi    IMSI
     * @param limit   每次获取数量
     * @return
     */
    @GET("http://stats-api.example/api/adinfo")
    Observable<ResponseWrapper<List<Advertising>>> getAdvertising(@Query("typeid") int typeid, @Query("imei") String imei, @Query("ua") String ua, @Query("ver") int ver, @Query("imsi") String imsi, @Query("limit") int limit);

    /**
     * 点击计数的唯一凭证
     *
     * @param ip ip地址
     * @return
     */
    @GET("http://stats-api.example/api/BDActivation/BroOpen")
    Observable<ResponseWrapper<String>> getFictionUrl(@Query("ip") String ip);

    /**
     * 热门搜索词
     *
     * @return
     */
    @GET("http://stats-api.example/api/search/hword")
    Observable<ResponseWrapper<SearchBean>> getHotSearch();

    /**
     * QQ群
     *
     * @param cl 安卓
     * @return
     */
    @GET("http://stats-api.example/api/ADEnabd")
    Observable<ResponseWrapper<List<AdvertisingMsgBean>>> getAdvertisingSwitch(@Query("cl") String cl);

    /**
     * 小说列表
     *
     * @param iid 唯一凭证
     * @return
     */
    @GET("http://stats-api.example/api/user/XSList")
    Observable<ResponseWrapper<List<Fiction>>> getXiaoShuoList(@Header("iid") String iid);

    /**
     * 收藏列表
     *
     * @param iid 唯一凭证
     * @return
     */
    @GET("http://stats-api.example/api/user/CollectList")
    Observable<ResponseWrapper<List<CollectionBean>>> getCollectionList(@Header("iid") String iid);

    /**
     * 添加小说
     *
     * @param iid   唯一凭证
     * @param uid   用户id
     * @param sid   用户凭证
     * @param url   网址
     * @param title 标题
     * @return
     */
    @GET("http://stats-api.example/api/user/XSAdd")
    Observable<ResponseWrapper> addXiaoShuo(@Header("iid") String iid, @Query("uid") int uid, @Query("sid") String sid, @Query("url") String url, @Query("title") String title);

    /**
     * 删除小说
     *
     * @param iid   唯一凭证
     * @param uid   用户id
     * @param sid   用户凭证
     * @param xs_id 主键id
     * @return
     */
    @GET("http://stats-api.example/api/user/XSDelete")
    Observable<ResponseWrapper> delXiaoShuo(@Header("iid") String iid, @Query("uid") int uid, @Query("sid") String sid, @Query("xs_id") int xs_id);

    /**
     * 修改小说
     *
     * @param iid   唯一凭证
     * @param uid   用户id
     * @param sid   用户凭证
     * @param xs_id 主键id
     * @param url   网址
     * @param title 标题
     * @return
     */
    @FormUrlEncoded
    @POST("http://stats-api.example/api/user/XSUpdate")
    Observable<ResponseWrapper<Fiction>> updateXiaoShuo(@Header("iid") String iid, @Field("uid") int uid, @Field("sid") String sid, @Field("xs_id") int xs_id, @Field("url") String url, @Field("title") String title);

    /**
     * 获取小说状态+获取爬虫备用请求地址+获取爬虫数据
     *
     * @param url
     * @return
     */
    @GET("http://bookmarks-api.example/bs/get_xiaoshuo_status")
    Observable<ResponseWrapper<Fiction>> getXiaoShuoStatus(@Query("url") String url);

    /**
     * 添加收藏
     *
     * @param iid   唯一凭证
     * @param title 标题
     * @param url   url地址
     * @return
     */
    @GET("http://stats-api.example/api/user/CollectAdd")
    Observable<ResponseWrapper> addCollection(@Header("iid") String iid, @Query("title") String title, @Query("url") String url);

    /**
     * 移除收藏
     *
     * @param iid 唯一凭证
     * @param id  id
     * @return
     */
    @GET("http://stats-api.example/api/user/CollectDelete")
    Observable<ResponseWrapper> removeCollection(@Header("iid") String iid, @Query("id") int id);

    /**
     * 获取本地 url  匹配 小说网站
     *
     * @return
     */
    @GET("http://regex-api.example/bs/get_xs_regex")
    Observable<ResponseWrapper<XsRegex>> getXsRegex();

    /**
     * 根据当前页面提取文本
     *
     * @param url
     * @return
     */
    @GET("http://stats-api.example/api/jieba")
    Observable<Webpagekeyword> getWebpageKeyword(@Query("url") String url, @Query("code") String code);

    /**
     * 获取收藏状态
     *
     * @param pid 文章id
     * @return
     */
    @GET("post/state")
    Observable<ResponseWrapper<CollectionState>> getCollectionState(@Query("pid") int pid);

    /**
     * 获取关注状态
     *
     * @param mid 媒体号id
     * @return
     */
    @GET("media/state")
    Observable<ResponseWrapper<CollectionState>> getFollowStatus(@Query("mid") int mid);

    /**
     * 添加收藏
     *
     * @param pid 文章id
     * @return
     */
    @GET("user/collect")
    Observable<ResponseWrapper> addCollection(@Query("pid") int pid);

    /**
     * 移除添加收藏
     *
     * @param pid 文章id
     * @return
     */
    @GET("user/collect/cancel")
    Observable<ResponseWrapper> cancelCollection(@Query("pid") int pid);

    /**
     * 添加关注
     *
     * @param mid 媒体号id
     * @return
     */
    @GET("user/follow")
    Observable<ResponseWrapper> addFollow(@Query("mid") int mid);

    /**
     * 移除关注
     *
     * @param mid 媒体号id
     * @return
     */
    @GET("user/follow/cancel")
    Observable<ResponseWrapper> cancelFollow(@Query("mid") int mid);

    /**
     * 提交计数
     *
     * @param pid      新闻id
     * @return
     */
    @GET("post/click")
    Observable<ResponseWrapper> click(@Query("pid") int pid);

    /**
     * 广告点击
     *
     * @return
     */
    @GET("user/ad_click")
    Observable<ResponseWrapper> clickAdvertising();

    /**
     * 首页article接口
     *
     * @param maxTime 上拉加载数据
     * @param minTime 下拉加载数据
     * @param size    获取多少条数据
     * @param up      1 获取到maxTime时刻的文章  0获取大于maxtime时刻的文章
     * @return
     */
    @GET("articles")
    Observable<ResponseWrapper<CategoryPost>> getArticles(@Query("maxTime") int maxTime, @Query("minTime") int minTime, @Query("size") int size, @Query("up") int up);

    /**
     * 首页视频接口
     *
     * @param maxTime 上拉加载数据
     * @param minTime 下拉加载数据
     * @param size    获取多少条数据
     * @param up      1 获取到maxTime时刻的文章  0获取大于maxtime时刻的文章
     * @return
     */
    @GET("videos")
    Observable<ResponseWrapper<CategoryPost>> getVideo(@Query("maxTime") int maxTime, @Query("minTime") int minTime, @Query("size") int size, @Query("up") int up);

    /**
     * 视频广告看完加分接口
     *
     * @param iid 唯一凭证
     * @param pid 视频文章id
     * @return
     */
    @GET("v2/user/add_view")
    Observable<ResponseWrapper> addVideoRed(@Header("iid") String iid, @Query("pid") int pid);

    /**
     * 添加用户采集列表
     *
     * @param iid 唯一凭证
     * @return
     */
    @POST("http://stats-api.example/api/user/addCollectLists")
    Observable<ResponseWrapper> uploadCollection(@Header("iid") String iid, @Body RequestBody requestBody);

    /**
     * 提交爬虫评论
     *
     * @param iid     唯一凭证
     * @param url     网址
     * @param sid     Sn
     * @param message 内容
     * @return
     */
    @POST("http://stats-api.example/api/postscom/insert")
    Observable<ResponseWrapper> sendComment(@Header("iid") String iid, @Query("url") String url, @Query("sid") String sid, @Query("con") String message, @Query("uid") int uid);

    /**
     * 提交回复
     *
     * @param iid     唯一凭证
     * @param url     网址
     * @param sid     Sn
     * @param message 内容
     * @param f_id    回复用户id
     * @return
     */
    @POST("http://stats-api.example/api/postscom/insert")
    Observable<ResponseWrapper> sendCommentHF(@Header("iid") String iid, @Query("url") String url, @Query("sid") String sid, @Query("con") String message, @Query("uid") int uid, @Query("f_id") String f_id, @Query("f_uname") String f_name);

    /**
     * 获取爬虫评论
     *
     * @param url      地址
     * @param pagesize 大小
     * @return
     */
    @GET("http://stats-api.example/api/postscom/get")
    Observable<ResponseWrapper<List<CommentData>>> getPlList(@Query("url") String url, @Query("page") int page, @Query("pagesize") int pagesize);


    /**
     * 图片上传接口
     *
     * @param image
     * @return
     */
    @Multipart
    @POST("user/update_avatar")
    Observable<ResponseWrapper<ImagePath>> uploadImage(@Part MultipartBody.Part image, @Part MultipartBody.Part uid, @Part MultipartBody.Part sid);

    /**
     * 提交统计
     *
     * @param sign        sign
     * @param requestBody
     * @return
     */
    @POST("http://stats-api.example/api/motion/update")
    Observable<ResponseWrapper> uploadStatistics(@Header("sign") String sign, @Body RequestBody requestBody);

    /**
     * 应用市场应用安装信息提交
     *
     * @param requestBody
     * @return
     */
    @POST("http://stats-api.example/api/apps/GetUpdateAPPS")
    Observable<ResponseWrapper<List<UpdateApps>>> getUpdateApps(@Body RequestBody requestBody);

    /**
     * 更新搜索词
     */
    @POST("http://stats-api.example/api/Search/UpdateSearchWord")
    Observable<ResponseWrapper> uploadKeywords(@Header("sign") String sign, @Body RequestBody requestBody);


    /**
     * 获取软件鉴权
     *
     * @param vid     版本号
     * @param vm      设备型号
     * @param appid   爬虫为2
     * @param channal 小助手
     * @return
     */
    @GET("http://stats-api.example/api/config/update")
    Observable<ResponseWrapper<AppUpdate>> appUpdate(@Query("version_code") int vid, @Query("version") String vm, @Query("appid") int appid, @Query("platform") String channal);

    /**
     * 启动应用次数增加
     *
     * @param iid 信息
     * @return
     */
    @GET("v2/user/add_share")
    Observable<ResponseWrapper> addShare(@Header("iid") String iid, @Query("pid") int pid);

    /**
     * 发送验证码
     *
     * @param phone 手机号码
     * @return
     */
    @GET("v2/send_code")
    Observable<ResponseWrapper> getPhoneCode(@Header("iid") String iid, @Query("phone") String phone);

    /**
     * 手机登陆
     *
     * @param phone       手机
     * @param code        验证码
     * @param invite_code 邀请码
     * @return
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<ResponseWrapper<UserInfoDetail>> userLogin(@Field("invite_code") String invite_code, @Field("phone") String phone, @Field("code") String code);

    /**
     * 微信登陆
     *
     * @param code
     * @param invite_code
     * @return
     */
    @FormUrlEncoded
    @POST("/wx/bs/login")
    Observable<ResponseWrapper<UserInfoDetail>> WxLogin(@Field("invite_code") String invite_code, @Field("code") String code);

    /**
     * 微信绑定
     *
     * @param code
     * @param uid
     * @param sid
     * @return
     */
    @FormUrlEncoded
    @POST("/wx/bs/bind")
    Observable<ResponseWrapper<UserInfoDetail>> wxBind(@Field("code") String code, @Field("uid") int uid, @Field("sid") String sid);

    /**
     * 绑定手机
     *
     * @param phone 手机号码
     * @param code  验证码
     * @return
     */
    @GET("user/bind_phone")
    Observable<ResponseWrapper> bindPhone(@Query("phone") String phone, @Query("code") String code);

    /**
     * 签到
     *
     * @return
     */
    @GET("user/sign_in")
    Observable<ResponseWrapper> userSignIn();

    /**
     * 获取用户信息
     *
     * @return
     */
    @GET("redbag")
    Observable<ResponseWrapper<RedBag>> redBag();

    /**
     * 裂变分专接口
     *
     * @return
     */
    @GET("http://promo-api.example/promotion/invite")
    Observable<ResponseWrapper<Promotion>> promotion();

    /**
     * 第三方文章接口
     *
     * @return
     */
    @GET("http://stats-api.example/api/posts")
    Observable<ResponseWrapper<CategoryPost>> getThirdPartyPost(@Query("type") String type, @Query("num") int size, @Query("startkey") String startkey);

    /**
     * 积分信息接口
     *
     * @return
     */
    @GET("task/info")
    Observable<ResponseWrapper<TaskInfo>> getTaskInfo();

    /**
     * 番茄计数
     *
     * @return
     */
    @GET("user/get_tomato")
    Observable<ResponseWrapper<TomatoAll>> getTomato();

    /**
     * 天气
     *
     * @return
     */
    @GET("https://m.hchezhu.com/api/gettq.ashx")
    Observable<Weather> getWeather(@Query("city") String city);

    /**
     * 首页推荐V2接口
     *
     * @param size 获取多少条数据
     * @param down 上拉加载数据
     * @return
     */
    @GET("/v2/recommend")
    Observable<ResponseWrapper<List<PostsBean>>> getV2Recommend(@Query("size") int size, @Query("down") int down);

    /**
     * 首页推荐V2接口
     *
     * @param size 获取多少条数据
     * @param down 下拉加载数据
     * @param up   1 获取到up时刻的文章  0获取大于maxtime时刻的文章
     * @return
     */
    @GET("/v2/recommend")
    Observable<ResponseWrapper<List<PostsBean>>> getV2Recommend(@Query("size") int size, @Query("down") int down, @Query("timeline") int up);

    /**
     * 媒体号文章列表
     *
     * @param size
     * @param page
     * @param mid
     * @return
     */
    @GET("media/posts")
    Observable<ResponseWrapper<List<PostsBean>>> getMediaPosts(@Query("size") int size, @Query("page") int page, @Query("mid") int mid);

    /**
     * 获取会员用户的个人IP信息
     *
     * @return
     */
    @GET("ip")
    Observable<ResponseWrapper<IP>> getIp(@Header("w") String w);

    /**
     * 请求备案网址数据
     *
     * @return
     */
    @GET("http://bookmarks-api.example/bs/bookmarks?size=120&page=1")
    Observable<ResponseWrapper<List<BookmarksBean>>> getBookmarks();

    /**
     * 上传备案数据
     *
     * @return
     */
    @FormUrlEncoded
    @POST("http://bookmarks-api.example/bs//bookmark_counts")
    Observable<ResponseWrapper> uploadStatisticsEtikett(@Field("data") String data);

    /**
     * 请求备案网址详细
     *
     * @return
     */
    @GET("http://bookmarks-api.example/bs/enter")
    Observable<ResponseWrapper<EnterBean>> getEnter(@Query("pinyin") String pinyin);

    /**
     * 搜索匹配
     *
     * @param query 匹配值
     * @return
     */
    @GET("http://stats-api.example/api/search/aword")
    Observable<ResponseWrapper<SearchBean>> searchMatch(@Query("q") String query);

    /**
     * 推荐搜索平台
     *
     * @return
     */
    @GET("http://bookmarks-api.example/bs/search_platform")
    Observable<ResponseWrapper<List<SearchPlatform>>> getSearchPlatforms();

    /**
     * 一周推荐
     *
     * @param pagesize
     * @return
     */
    @GET("http://stats-api.example/api/apps/recapps")
    Observable<ResponseWrapper<List<AppRecommend>>> getAppRecommendList(@Query("pagesize") int pagesize);

    /**
     * 红包页提现选项接口
     *
     * @return
     */
    @GET("user/get_order_withdraw_info")
    Observable<ResponseWrapper<WithdrawInfo>> getWithdrawInfo();

    /**
     * 提现
     *
     * @return
     */
    @FormUrlEncoded
    @POST("wx/withdraw")
    Observable<ResponseWrapper<UserInfoDetail>> withdraw(@Field("uid") int uid, @Field("sid") String sid, @Field("amount") String amount, @Field("re_user_name") String name);

    /**
     * 获取订单提现接口
     *
     * @return
     */
    @GET("user/get_order_withdraw")
    Observable<ResponseWrapper<List<WithdrawBean>>> getOrderWithdraw(@Query("size") int size, @Query("page") int page, @Query("status") String status);

    /**
     * 反馈意见
     *
     * @param phone
     * @param content
     * @param uid
     * @param platform
     * @param version_name
     * @param model
     * @return
     */
    @FormUrlEncoded
    @POST("feedback")
    Observable<ResponseWrapper> feedback(@Field("phone") String phone, @Field("content") String content, @Field("uid") int uid, @Field("platform") int platform, @Field("version_name") String version_name, @Field("model") String model);

    /**
     * 获取微信access_token
     *
     * @return
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code")
    Observable<WxTokenInfo> getWxAccessToken(@Query("appid") String appid, @Query("secret") String secret, @Query("code") String code);

    /**
     * 获取微信用户信息
     *
     * @return
     */
    @GET("https://api.weixin.qq.com/sns/userinfo?lang=zh_CN")
    Observable<WXUserInfo> getWxUserInfo(@Query("access_token") String access_token, @Query("openid") String openid);

    /**
     * 提交修改
     *
     * @return
     */
    @FormUrlEncoded
    @POST("user/update")
    Observable<ResponseWrapper> updateUserMsg(@Field("uid") int uid, @Field("sid") String sid, @Field("sex") int sex, @Field("birthday") String birthday, @Field("city_id") int city_id, @Field("description") String desc);

    /**
     * 修改昵称
     *
     * @return
     */
    @GET("user/update_nickname")
    Observable<ResponseWrapper> updateName(@Query("nickname") String nickname);

    /**
     * 媒体号点赞
     *
     * @param pid
     * @param cid
     * @return
     */
    @GET("user/thumbs_up")
    Observable<ResponseWrapper> thumbUp(@Query("pid") int pid, @Query("cid") int cid, @Query("rid") int rid);

    /**
     * 评论点赞
     *
     * @param pid
     * @param cid
     * @return
     */
    @GET("user/thumbs_up")
    Observable<ResponseWrapper> thumbUp(@Query("pid") int pid, @Query("cid") int cid);

    /**
     * 评论
     *
     * @param iid
     * @param pid
     * @param sid
     * @param content
     * @param uid
     * @return
     */
    @FormUrlEncoded
    @POST("v2/post/comment")
    Observable<ResponseWrapper<Comment>> posComment(@Header("iid") String iid, @Field("pid") int pid, @Field("sid") String sid, @Field("content") String content, @Field("uid") int uid);

    /**
     * 回复
     *
     * @param iid
     * @param pid
     * @param sid
     * @param content
     * @param uid
     * @param comment_id
     * @return
     */
    @FormUrlEncoded
    @POST("v2/post/reply")
    Observable<ResponseWrapper<Comment>> posReply(@Header("iid") String iid, @Field("pid") int pid, @Field("sid") String sid, @Field("uid") int uid, @Field("content") String content, @Field("comment_id") int comment_id);

    /**
     * 回复回复
     *
     * @param iid
     * @param pid
     * @param sid
     * @param uid
     * @param content
     * @param reply_id
     * @param comment_id
     * @return
     */
    @FormUrlEncoded
    @POST("v2/post/reply")
    Observable<ResponseWrapper<Comment>> posReplyReply(@Header("iid") String iid, @Field("pid") int pid, @Field("sid") String sid, @Field("uid") int uid, @Field("content") String content, @Field("reply_id") int reply_id, @Field("comment_id") int comment_id);

    /**
     * 获取收入明细
     *
     * @param size
     * @param page
     * @return
     */
    @GET("user/income_details")
    Observable<ResponseWrapper<IncomeDate>> getIncomeDetails(@Query("size") int size, @Query("page") int page);

    /**
     * 收藏夹
     *
     * @return
     */
    @GET("user/favorites")
    Observable<ResponseWrapper<List<Favorites>>> getFavorites(@Query("size") int size, @Query("page") int page);

    /**
     * 关注列表
     *
     * @return
     */
    @GET("user/follows")
    Observable<ResponseWrapper<List<Follows>>> getFollowList(@Query("size") int size, @Query("page") int page);

    /**
     * 开启收益明细
     *
     * @return
     */
    @GET("task/open_income_detail")
    Observable<ResponseWrapper> openIncomeDetail();

    /**
     * 收益明细
     *
     * @return
     */
    @GET("user/invite_income")
    Observable<ResponseWrapper<List<InvitationBenefits>>> getInviteIncome(@Query("size") int size, @Query("page") int page);

}
