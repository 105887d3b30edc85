/*
 * Builds RxJava Observables for backend requests by calling the service from
 * RetrofitManager.getWordPressService() and passing each result through an RxRepository
 * transformer. Calls that return typed data use unWrap(), which raises API error codes and turns
 * missing data into an error. Calls that only report success use verify(). click, clickAdvertising
 * and openIncomeDetail only set schedulers. Many requests read the signed-in user's id and share
 * id from MainApp.getUserInfo() at call time. Signed parameters come from setIid and md5iid, which
 * apply two nested MD5 hashes to a salt and the user's ids.
 */
package com.misaren.explorer.data.repository;

import android.os.Build;
import android.text.TextUtils;

import com.misaren.explorer.MainApp;
import com.misaren.explorer.data.Constants;
import com.misaren.explorer.data.bean.app.Advertising;
import com.misaren.explorer.data.bean.app.AppUpdate;
import com.misaren.explorer.data.bean.app.IP;
import com.misaren.explorer.data.bean.explorer.CollectionBean;
import com.misaren.explorer.data.bean.explorer.Weather;
import com.misaren.explorer.data.bean.explorer.configuration.BookmarksBean;
import com.misaren.explorer.data.bean.user.ImagePath;
import com.misaren.explorer.data.bean.user.IncomeDate;
import com.misaren.explorer.data.bean.user.InvitationBenefits;
import com.misaren.explorer.data.bean.user.Promotion;
import com.misaren.explorer.data.bean.user.RedBag;
import com.misaren.explorer.data.bean.user.TaskInfo;
import com.misaren.explorer.data.bean.user.TomatoAll;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.data.bean.withdraw.WithdrawBean;
import com.misaren.explorer.data.bean.withdraw.WithdrawInfo;
import com.misaren.explorer.data.bean.wordpress.CategoryPost;
import com.misaren.explorer.data.bean.wordpress.CollectionState;
import com.misaren.explorer.data.bean.wordpress.Comment;
import com.misaren.explorer.data.bean.wordpress.CommentCount;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.data.bean.wordpress.SearchBean;
import com.misaren.explorer.data.collection.Favorites;
import com.misaren.explorer.data.collection.Follows;
import com.misaren.explorer.listener.OnclickItemListener;
import com.misaren.explorer.net.ApiCodeException;
import com.misaren.explorer.net.ResponseWrapper;
import com.misaren.explorer.net.RetrofitManager;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.app.ExceptionUtils;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.utils.luban.Luban;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 与后台接口相关的数据请求。
 */
public class PostsRepository {


    /**
     * 获取不同的主页 分类展示数据
     */

    public static Observable<CategoryPost> getTypeInformation(int maxTime, int minTime, int categoryId, int up, int random) {
        // 判断是否为推荐视频
        if (categoryId==Constants.RECOMMENDED_VIDEO){
            // 推荐视频：请求视频接口
            return RetrofitManager.getWordPressService().getVideo(maxTime, minTime, 12, up).compose(RxRepository.unWrap());
        }
        else {
            // Only the non-video branch logs, under the "onResume" tag. The page size of 12
            // matches the recommended-video branch.
            LogHelper.i("onResume","getTypeInformation");
            // 非推荐视频：请求新闻列表接口
            return RetrofitManager.getWordPressService().getTypeInformation(maxTime, minTime, categoryId, 12, up, random).compose(RxRepository.unWrap());
        }


    }

    /**
     * 获取媒体信息
     */
    public static Observable<List<PostsBean>> getMediaPosts(int page, int mediaId) {
        // Requests 15 posts per page for the given media id.
        return RetrofitManager.getWordPressService().getMediaPosts(15, page, mediaId).compose(RxRepository.unWrap());
    }

    /**
     * 第三方数据 16条
     */
    public static Observable<CategoryPost> getThirdPartyPost(String channelId, String startkey) {
        // Shares the getThirdPartyPost endpoint with getThirdPartyPost8. Only the item count
        // differs: 16 here, 8 there.
        return RetrofitManager.getWordPressService().getThirdPartyPost(channelId, 16, startkey).compose(RxRepository.unWrap());
    }

    /**
     * 第三方数据 8条
     */
    public static Observable<CategoryPost> getThirdPartyPost8(String channelId, String startkey) {
        return RetrofitManager.getWordPressService().getThirdPartyPost(channelId, 8, startkey).compose(RxRepository.unWrap());
    }

    /**
     * Both branches fetch 10 items per page. Type 0 calls the two-argument overload without a
     * type. Any other type calls onclickItemListener.onClick(0, null) before building the request,
     * so the listener must be non-null in that case.
     */
    public static Observable<List<PostsBean>> getV2Recommend(int page, int type, OnclickItemListener onclickItemListener) {
        LogHelper.i("timeline","timeline="+type);
        if (type==0){
            return RetrofitManager.getWordPressService().getV2Recommend(10,page).compose(RxRepository.unWrap());
        }else {
            onclickItemListener.onClick(0, null);
            return RetrofitManager.getWordPressService().getV2Recommend(10,page,type).compose(RxRepository.unWrap());
        }
    }

    /**
     * APP升级信息
     */
    public static Observable<AppUpdate> getAppUpdate() {

        // The check is written inline rather than with unWrap() so that missing data does not
        // become an error. After an API code error is raised, a null payload is replaced by an
        // empty AppUpdate, so subscribers always receive an object. The fixed arguments are passed
        // through unchanged.
        return RetrofitManager.getWordPressService().
                appUpdate(36, "2.2.5", 1, "android")
                .flatMap(appUpdateResponseWrapper -> {
                    ExceptionUtils.throwApiCodeException(appUpdateResponseWrapper);
                    if (appUpdateResponseWrapper.getData() == null) {
                        appUpdateResponseWrapper.setData(new AppUpdate());
                    }
                    return Observable.just(appUpdateResponseWrapper.getData());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 登录
     */
    public static Observable<UserInfoDetail> login(String inviteCode, String phone, String code) {
        // delayInterval(1000L) runs before unWrap(), so the reply is held until at least 1000 ms
        // after subscription. For example, a reply after 300 ms is delayed a further 700 ms, while
        // a reply after 1500 ms passes through at once.
        return RetrofitManager.getWordPressService().userLogin(inviteCode, phone, code).compose(RxRepository.delayInterval(1000L)).compose(RxRepository.unWrap());
    }

    /**
     * 微信登录
     */
    public static Observable<UserInfoDetail> wxLogin(String inviteCode, String code) {
        return RetrofitManager.getWordPressService().WxLogin(inviteCode, code).compose(RxRepository.delayInterval(1000L)).compose(RxRepository.unWrap());
    }

    /**
     * 微信绑定
     */
    public static Observable<ResponseWrapper> wxBind(String code) {
        // Sends the WeChat code together with the current user's id and share id.
        return RetrofitManager.getWordPressService().wxBind(code, MainApp.getUserInfo().getId(), MainApp.getUserInfo().getShare_id()).compose(RxRepository.verify());
    }

    /**
     * 提现申请
     */
    public static Observable<ResponseWrapper> withdraw(String amount, String name) {
        // The amount goes through as the caller's string, without parsing or checking here.
        return RetrofitManager.getWordPressService().withdraw(MainApp.getUserInfo().getId(), MainApp.getUserInfo().getShare_id(), amount, name).compose(RxRepository.verify());
    }

    /**
     * 提现申请列表
     */
    public static Observable<List<WithdrawBean>> getOrderWithdraw(String status, int page) {
        return RetrofitManager.getWordPressService().getOrderWithdraw(10, page, status).compose(RxRepository.unWrap());
    }

    /**
     * 意见反馈
     */
    public static Observable<ResponseWrapper> feedback(String phone, String content) {
        // Sends user id 0 when Utils.isLogin() is false, so feedback works without signing in. The
        // device model comes from Build.MODEL.
        return RetrofitManager.getWordPressService().feedback(phone, content, Utils.isLogin() ? MainApp.getUserInfo().getId() : 0, 1, "2.2.5", Build.MODEL).compose(RxRepository.verify());
    }

    /**
     * 获取验证码
     */
    public static Observable<ResponseWrapper> getPhoneCode(String phone) {
        // Signs the phone number as follows: MD5 of the phone plus the salt, uppercased, then the
        // salt appended, hashed again and uppercased. The plain phone number is sent alongside
        // this signature.
        String encodePhone = Utils.stringMD5(Utils.stringMD5(phone + "SIGN_SALT_PLACEHOLDER").toUpperCase() + "SIGN_SALT_PLACEHOLDER").toUpperCase();
        return RetrofitManager.getWordPressService().getPhoneCode(encodePhone, phone).compose(RxRepository.verify());
    }

    /**
     * 添加收藏
     */
    public static Observable<ResponseWrapper> addCollect(int postId) {
        return RetrofitManager.getWordPressService().addCollection(postId).compose(RxRepository.verify());
    }

    /**
     * 点赞
     */
    public static Observable<ResponseWrapper> thumbUp(int pid, int cid) {
        return RetrofitManager.getWordPressService().thumbUp(pid, cid).compose(RxRepository.verify());
    }

    /**
     * Overload that adds a third id, rid, to the like request. The result is checked the same way
     * by verify().
     */
    public static Observable<ResponseWrapper> thumbUp(int pid, int cid, int rid) {
        return RetrofitManager.getWordPressService().thumbUp(pid, cid, rid).compose(RxRepository.verify());
    }

    /**
     * 添加关注
     */
    public static Observable<ResponseWrapper> addFollow(int mediaId) {
        return RetrofitManager.getWordPressService().addFollow(mediaId).compose(RxRepository.verify());
    }


    /**
     * 去除收藏
     */
    public static Observable<ResponseWrapper> cancelCollection(int postsId) {
        return RetrofitManager.getWordPressService().cancelCollection(postsId).compose(RxRepository.verify());
    }


    /**
     * 取消关注
     */
    public static Observable<ResponseWrapper> cancelFollow(int mediaId) {
        return RetrofitManager.getWordPressService().cancelFollow(mediaId).compose(RxRepository.verify());
    }

    /**
     * 绑定手机号
     */
    public static Observable<ResponseWrapper> bindPhone(String phone, String code) {
        return RetrofitManager.getWordPressService().bindPhone(phone, code).compose(RxRepository.verify());
    }

    /**
     * 收藏状态
     */
    public static Observable<CollectionState> getCollectionState(int postsId) {
        return RetrofitManager.getWordPressService().getCollectionState(postsId).compose(RxRepository.unWrap());
    }

    /**
     * 关注状态
     */
    public static Observable<CollectionState> getFollowStatus(int mediaId) {
        return RetrofitManager.getWordPressService().getFollowStatus(mediaId).compose(RxRepository.unWrap());
    }


    /**
     * 关注列表
     */
    public static Observable<List<Follows>> getFollowList(int page) {
        // Fetches 30 followed accounts per page.
        return RetrofitManager.getWordPressService().getFollowList(30, page).compose(RxRepository.unWrap());
    }

    /**
     * 获取评论列表
     */
    public static Observable<CommentCount> getCommentList(int posts_id, int page) {
        // Top-level comments come 10 per page, while replies in getReplies come 20 per page.
        return RetrofitManager.getWordPressService().getCommentList(posts_id, 10, page).compose(RxRepository.unWrap());
    }

    /**
     * 获取回复列表
     */
    public static Observable<CommentCount> getReplies(int pid, int cid, int page) {
        return RetrofitManager.getWordPressService().getReplies(pid, cid, 20, page).compose(RxRepository.unWrap());
    }

    /**
     * 搜索
     */
    public static Observable<SearchBean> search(String query, int page) {
        return RetrofitManager.getWordPressService().search(query, 10, page).compose(RxRepository.unWrap());
    }

    /**
     * 邀请收益
     */
    public static Observable<List<InvitationBenefits>> getInviteIncome(int page) {
        return RetrofitManager.getWordPressService().getInviteIncome(30, page).compose(RxRepository.unWrap());
    }

    /**
     * 获取收益明细
     */
    public static Observable<IncomeDate> getIncomeDetails(int page) {
        return RetrofitManager.getWordPressService().getIncomeDetails(30, page).compose(RxRepository.unWrap());
    }

    /**
     * 获取任务信息
     */
    public static Observable<TaskInfo> getTaskInfo() {
        return RetrofitManager.getWordPressService().getTaskInfo().compose(RxRepository.unWrap());
    }


    /**
     * 获取收藏列表
     */
    public static Observable<List<Favorites>> getFavorites(int page) {
        return RetrofitManager.getWordPressService().getFavorites(15, page).compose(RxRepository.unWrap());
    }


    /**
     * 修改用户名
     */
    public static Observable<ResponseWrapper> updateName(String name) {
        return RetrofitManager.getWordPressService().updateName(name).compose(RxRepository.verify());
    }

    /**
     * 签到
     */
    public static Observable<ResponseWrapper> userSignIn() {
        return RetrofitManager.getWordPressService().userSignIn().compose(RxRepository.verify());
    }

    /**
     * 红包
     */
    public static Observable<RedBag> redBag() {
        return RetrofitManager.getWordPressService().redBag().compose(RxRepository.unWrap());
    }

    /**
     * 邀请页面
     */
    public static Observable<Promotion> promotion() {
        return RetrofitManager.getWordPressService().promotion().compose(RxRepository.unWrap());
    }


    /**
     * 视频红包
     */
    public static Observable<ResponseWrapper> addVideoRed(int id) {
        // The server receives both the id and its signature from setIid(id), which binds the id to
        // the current user.
        return RetrofitManager.getWordPressService().addVideoRed(setIid(id), id).compose(RxRepository.verify());
    }

    /**
     * 获取提现佣金数
     */
    public static Observable<WithdrawInfo> getWithdrawInfo() {
        return RetrofitManager.getWordPressService().getWithdrawInfo().compose(RxRepository.unWrap());
    }

    /**
     * 获取书签列表
     */
    public static Observable<List<BookmarksBean>> getBookmarks() {
        return RetrofitManager.getWordPressService().getBookmarks().compose(RxRepository.unWrap());
    }

    /**
     * 获取收藏列表
     */
    public static Observable<List<CollectionBean>> getCollectionList() {
        // md5iid() stands in for the user on this collection endpoint, and addCollection,
        // removeCollection, uploadCollection and sendComment use it too.
        return RetrofitManager.getWordPressService().getCollectionList(md5iid()).compose(RxRepository.unWrap());
    }

    /**
     * 广告数据
     */
    public static Observable<List<com.misaren.explorer.data.bean.app.Advertising>> getAdvertising(int typeid, String imei, String ua, int ver, String imsi, int limit) {
        return RetrofitManager.getWordPressService().getAdvertising(typeid, imei, ua, ver, imsi, limit).compose(RxRepository.unWrap());
    }


    /**
     * 修改个人信息
     */
    public static Observable<ResponseWrapper> updateUserMsg(int sex, String birthday, int cityId, String description) {
        return RetrofitManager.getWordPressService().updateUserMsg(MainApp.getUserInfo().getId(), MainApp.getUserInfo().getShare_id(), sex, birthday, cityId, description).compose(RxRepository.verify());
    }

    /**
     * 收藏
     */
    public static Observable<ResponseWrapper> addCollection(String title, String url) {
        return RetrofitManager.getWordPressService().addCollection(md5iid(), title, url).compose(RxRepository.verify());
    }

    /**
     * 删除收藏
     */
    public static Observable<ResponseWrapper> removeCollection(int id) {
        return RetrofitManager.getWordPressService().removeCollection(md5iid(), id).compose(RxRepository.verify());
    }

    /**
     * 上传收藏
     */
    public static Observable<ResponseWrapper> uploadCollection(String json) {
        // Wraps the caller's JSON string unchanged as an application/json body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        // Schedulers are set here, and verify() applies its own subscribeOn and observeOn as well.
        return RetrofitManager.getWordPressService().uploadCollection(md5iid(), requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(RxRepository.verify());
    }

    /**
     * 模糊搜索
     */
    public static Observable<com.misaren.explorer.data.bean.explorer.search.SearchBean> searchMatch(String query) {
        return RetrofitManager.getWordPressService().searchMatch(query).compose(RxRepository.unWrap());
    }

    /**
     * 热门搜索
     */
    public static Observable<com.misaren.explorer.data.bean.explorer.search.SearchBean> getHotSearch() {
        return RetrofitManager.getWordPressService().getHotSearch().compose(RxRepository.unWrap());
    }

    /**
     * 天气
     */
    public static Observable<Weather> getWeather(String city) {
        // Removes one trailing "市" so the city name is sent without it. For example, "北京市" becomes
        // "北京". A null city throws before any request is made.
        if (city.endsWith("市"))
            city = city.substring(0, city.length() - 1);
        // Weather is not wrapped in ResponseWrapper, so unWrap() cannot be used here and the
        // status code is checked by hand.
        return RetrofitManager.getWordPressService().getWeather(city).map(new Function<Weather, Weather>() {

            @Override
            public Weather apply(Weather weather) throws Exception {
                // Any code other than the string "200" becomes an ApiCodeException carrying the
                // parsed code. A non-numeric code makes Integer.valueOf throw
                // NumberFormatException instead.
                if (!"200".equals(weather.getCode())) {
                    throw new ApiCodeException(Integer.valueOf(weather.getCode()), weather.getMessage());
                }
                return weather;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * IP
     */
    public static Observable<IP> getIp() {
        // The argument "tomato" is fixed, and the reply is unwrapped into an IP.
        return RetrofitManager.getWordPressService().getIp("tomato").compose(RxRepository.unWrap());
    }


    /**
     * 奖励分享点击
     */
    public static Observable<ResponseWrapper> addShare(int id) {
        return RetrofitManager.getWordPressService().addShare(setIid(id), id).compose(RxRepository.verify());
    }


    /**
     * 统计点击
     */
    public static Observable<ResponseWrapper> click(int id) {
        // Neither verify() nor unWrap() is applied, so an error code in the reply reaches
        // subscribers as a normal ResponseWrapper. Only transport failures surface as errors.
        return RetrofitManager.getWordPressService().click(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 统计点击广告
     */
    public static Observable<ResponseWrapper> clickAdvertising() {
        return RetrofitManager.getWordPressService().clickAdvertising().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 打开收益页面
     */
    public static Observable<ResponseWrapper> openIncomeDetail() {
        return RetrofitManager.getWordPressService().openIncomeDetail().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取番茄信息
     */
    public static Observable<TomatoAll> getTomato() {
        // Schedulers are set before unWrap(), which sets them again.
        return RetrofitManager.getWordPressService().getTomato().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(RxRepository.unWrap());
    }

    /**
     * 发表评论
     */
    public static Observable<Comment> posComment(int id, String comment) {
        // Signs the post id with setIid(id) and sends the comment text with the user's share id
        // and id.
        return RetrofitManager.getWordPressService().posComment(setIid(id), id, MainApp.getUserInfo().getShare_id(), comment, MainApp.getUserInfo().getId()).compose(RxRepository.unWrap());
    }


    /**
     * 发送评论
     */
    public static Observable<ResponseWrapper> sendComment(String url, String content, int replyToId, String replyToName) {
        // The reply endpoint is used only when replyToId is non-zero and replyToName is non-empty.
        // If only one of them is set, the comment is sent as a plain comment. replyToId is sent as
        // a string.
        if (replyToId!=0&&!TextUtils.isEmpty(replyToName)){
            return RetrofitManager.getWordPressService().sendCommentHF(md5iid(),url, MainApp.getUserInfo().getShare_id(), content, MainApp.getUserInfo().getId(),replyToId+"",replyToName).compose(RxRepository.verify());
        }
        return RetrofitManager.getWordPressService().sendComment(md5iid(),url, MainApp.getUserInfo().getShare_id(), content, MainApp.getUserInfo().getId()).compose(RxRepository.verify());

    }


    /**
     * 回复评论
     */
    public static Observable<Comment> posReply(int id, String comment, int details_comment_id) {
        // A reply differs from a top-level comment by the extra details_comment_id. Here the user
        // id comes before the comment text in the argument list.
        return RetrofitManager.getWordPressService().posReply(setIid(id), id, MainApp.getUserInfo().getShare_id(), MainApp.getUserInfo().getId(), comment, details_comment_id).compose(RxRepository.unWrap());
    }


    /**
     * 回复评论下的回复
     */
    public static Observable<Comment> posReplyReply(int id, String
            comment,
                                                    int details_comment_id,
                                                    int cid

    ) {
        // Adds cid on top of posReply's arguments, to answer a reply nested under a comment.
        return RetrofitManager.getWordPressService().posReplyReply(setIid(id), id, MainApp.getUserInfo().getShare_id(), MainApp.getUserInfo().getId(), comment,
                details_comment_id, cid).compose(RxRepository.unWrap());
    }


    /**
     * 上传图片
     */
    public static Observable<ImagePath> uploadImage(String filePath) {
        // The file is compressed with Luban at THIRD_GEAR before upload, and the upload starts
        // only after compression emits the compressed file.
        File file = new File(filePath);
        return Luban.compress(MainApp.getInstance(), file).putGear(Luban.THIRD_GEAR).asObservable().flatMap(file1 -> {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file1);
            // The image goes in form field "avatar" under the compressed file's name, with the
            // user's share id in "sid" and id in "uid".
            MultipartBody.Part body = MultipartBody.Part.createFormData("avatar", file1.getName(), requestBody);
            MultipartBody.Part share_id = MultipartBody.Part.createFormData("sid", MainApp.getUserInfo().getShare_id());
            MultipartBody.Part id = MultipartBody.Part.createFormData("uid", String.valueOf(MainApp.getUserInfo().getId()));
            return RetrofitManager.getWordPressService().uploadImage(body, share_id, id).compose(RxRepository.unWrap());
        });
    }


    /**
     * 参数签名
     */
    private static String setIid(int id) {
        // Example for id 5: MD5 of "5" plus the salt, share id and user id, uppercased. The salt
        // is appended, the result is hashed again, and it is uppercased. The same user with a
        // different id gives a different signature.
        return Utils.stringMD5(Utils.stringMD5(id + "SIGN_SALT_PLACEHOLDER" + MainApp.getUserInfo().getShare_id() + MainApp.getUserInfo().getId()).toUpperCase() + "SIGN_SALT_PLACEHOLDER").toUpperCase();
    }

    /**
     * 参数签名
     */
    private static String md5iid() {
        // Unlike setIid, the salt comes first, no item id is used, and the inner hash is not
        // uppercased before the second round. The result therefore depends only on the current
        // user.
        return Utils.stringMD5(Utils.stringMD5("SIGN_SALT_PLACEHOLDER" + MainApp.getUserInfo().getShare_id() + MainApp.getUserInfo().getId()) + "SIGN_SALT_PLACEHOLDER").toUpperCase();
    }


}
