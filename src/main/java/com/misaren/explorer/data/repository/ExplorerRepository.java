/*
 * Static entry points that wrap remote calls from RetrofitManager.getWordPressService() as RxJava
 * Observables. Most calls subscribe on the io scheduler and deliver on the main thread, then
 * compose either RxRepository.unWrap(), which makes the stream emit the payload type, or
 * RxRepository.verify(), which keeps ResponseWrapper. The upload methods sign a JSON string with a
 * salted MD5 and send that same string as the body. The novel methods identify the current user
 * through md5iid() plus the user's id and share id. getUpdateApps(Context) chains an installed-app
 * scan into a JSON request and then replaces the locally stored UpdateApps rows with the reply.
 */
package com.misaren.explorer.data.repository;

import android.content.Context;

import com.google.gson.Gson;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.data.bean.app.UpdateApps;
import com.misaren.explorer.data.bean.explorer.AdvertisingMsgBean;
import com.misaren.explorer.data.bean.explorer.AppRecommend;
import com.misaren.explorer.data.bean.explorer.ConfigurationBean;
import com.misaren.explorer.data.bean.explorer.EnterBean;
import com.misaren.explorer.data.bean.explorer.Fiction;
import com.misaren.explorer.data.bean.explorer.SearchPlatform;
import com.misaren.explorer.data.bean.explorer.Webpagekeyword;
import com.misaren.explorer.data.bean.explorer.XsRegex;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.data.bean.wordpress.CommentData;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.management.apk.ApkInfo;
import com.misaren.explorer.management.apk.AppInfoManagement;
import com.misaren.explorer.net.ResponseWrapper;
import com.misaren.explorer.net.RetrofitManager;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.app.AppUtils;
import com.misaren.explorer.utils.app.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Repository
 */

public class ExplorerRepository {

    /**
     * 搜索引擎网站
     */
    public static Observable<List<SearchPlatform>> getSearchPlatforms() {
        // Composing unWrap() last makes the stream emit the list itself instead of the response
        // wrapper.
        return RetrofitManager
                .getWordPressService()
                .getSearchPlatforms()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.unWrap());
    }

    /**
     * 获取推荐APP列表
     *
     * @return Observable<AppRecommend>
     */
    public static Observable<List<AppRecommend>> getAppRecommendList() {
        // The request always passes the fixed argument 8.
        return RetrofitManager
                .getWordPressService()
                .getAppRecommendList(8)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.unWrap());
    }

    /**
     * 底栏按钮配置
     *
     * @return EnterBean
     */
    public static Observable<EnterBean> getEnter(String channel) {
        return RetrofitManager
                .getWordPressService()
                .getEnter(channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.unWrap());
    }

    /**
     * 上传热词搜索
     */
    public static Observable<ResponseWrapper> uploadKeywords(String data) {

        // The signature is the MD5 of the exact JSON text followed by a constant salt; the body
        // below is built from the same string, so both must come from one unchanged value.
        String sign = Utils.stringMD5(data + "SIGN_SALT_PLACEHOLDER");

        // Posted as a raw JSON body, not as form fields.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), data);

        // verify() keeps ResponseWrapper as the emitted type, so callers see the server's status
        // wrapper rather than a payload.
        return RetrofitManager
                .getWordPressService()
                .uploadKeywords(sign,requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.verify());
    }

    /**
     * 上传统计数据
     */
    public static Observable<ResponseWrapper> uploadStatistics(String data) {

        // Same signing scheme as uploadKeywords: MD5 of the data plus the constant salt.
        String sign = Utils.stringMD5(data + "SIGN_SALT_PLACEHOLDER");

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), data);

        return RetrofitManager
                .getWordPressService()
                .uploadStatistics(sign,requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.verify());
    }

    public static Observable<ResponseWrapper> firstActivation() {

        // Device IMEI and distribution channel are read from the application context each time
        // this is called.
        String imei = Utils.getIMEI(MainApp.getInstance());
        String channel = AppUtils.getChannel(MainApp.getInstance());
        // status is always sent as 1.
        int status = 1;

        return RetrofitManager
                .getWordPressService()
                .firstActivation(imei, channel, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.verify());
    }

    /**
     * 上传网站列表
     */
    public static Observable<ResponseWrapper> uploadStatisticsEtikett(String etikett) {
        return RetrofitManager
                .getWordPressService()
                .uploadStatisticsEtikett(etikett)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.verify());
    }

    /**
     * 检测APK是否需要更新
     */
    public static Observable<List<UpdateApps>> getUpdateApps(String apk) {

        // apk must already be JSON text; getUpdateApps(Context) builds it from the installed-app
        // list.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), apk);

        return RetrofitManager
                .getWordPressService()
                .getUpdateApps(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.unWrap());
    }

    /**
     * 获取小说下载地址
     */
    public static Observable<String> getFictionUrl(String url) {

        // No schedulers are applied here, so the request runs on whatever thread the caller's
        // subscription uses.
        return RetrofitManager
                .getWordPressService()
                .getFictionUrl(url)
                .compose(RxRepository.unWrap());
    }

    /**
     * 获取网页关键词
     */
    public static Observable<Webpagekeyword> getWebpagekeyword(String url, String keyword) {
        // Neither unWrap() nor verify() is applied, so the Webpagekeyword arrives exactly as the
        // service returns it.
        return RetrofitManager
                .getWordPressService()
                .getWebpageKeyword(url, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 广告开关
     */
    public static Observable<List<AdvertisingMsgBean>> getAdvertisingSwitch() {
        // The channel is read on every call; threading is left to the caller.
        return RetrofitManager
                .getWordPressService()
                .getAdvertisingSwitch(AppUtils.getChannel(MainApp.getInstance()))
                .compose(RxRepository.unWrap());

    }

    /**
     * 导航栏点击计数
     */
    public static Observable<ResponseWrapper> navigationStatistics(int id) {
        // No schedulers are set, so threading is left to the caller.
        return RetrofitManager
                .getWordPressService()
                .navigationStatistics(id)
                .compose(RxRepository.verify());
    }

    /**
     * 首页按钮配置
     */
    public static Observable<ConfigurationBean> getConfigurationData() {
        // The current channel is sent with the fixed arguments 1 and 36.
        return RetrofitManager
                .getWordPressService()
                .getConfigurationData(AppUtils.getChannel(MainApp.getInstance()), 1, 36)
                .compose(RxRepository.unWrap());
    }

    /**
     * 添加小说
     */
    public static Observable<ResponseWrapper> addXiaoShuo(String url, String title) {

        // User info is read when the call is built; md5iid() reads it again for the derived
        // identifier.
        UserInfoDetail userInfoDetail = MainApp.getUserInfo();

        return RetrofitManager
                .getWordPressService()
                .addXiaoShuo(md5iid(), userInfoDetail.getId(), userInfoDetail.getShare_id(), url, title)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.verify());
    }

    /**
     * 删除小说
     */
    public static Observable<ResponseWrapper> delXiaoShuo(int novel_id) {

        UserInfoDetail userInfoDetail = MainApp.getUserInfo();

        return RetrofitManager
                .getWordPressService()
                .delXiaoShuo(md5iid(), userInfoDetail.getId(), userInfoDetail.getShare_id(), novel_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.verify());
    }

    /**
     * 更新小说
     */
    public static Observable<Fiction> updateXiaoShuo(int novel_id, String url, String title) {

        UserInfoDetail userInfoDetail = MainApp.getUserInfo();

        // unWrap() here yields the updated Fiction instead of a status wrapper.
        return RetrofitManager
                .getWordPressService()
                .updateXiaoShuo(md5iid(), userInfoDetail.getId(), userInfoDetail.getShare_id(), novel_id, url, title)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.unWrap());
    }

    /**
     * 获取小说列表
     */
    public static Observable<List<Fiction>> getXiaoShuoList() {

        // Only the derived identifier is sent, without the raw user id or share id.
        return RetrofitManager
                .getWordPressService()
                .getXiaoShuoList(md5iid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.unWrap());
    }

    /**
     * 获取小说下载状态
     */
    public static Observable<Fiction> getXiaoShuoStatus(String data) {

        return RetrofitManager
                .getWordPressService()
                .getXiaoShuoStatus(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.unWrap());
    }


    /**
     * 获取小说解析规则
     */
    public static Observable<XsRegex> getXsRegex() {

        return RetrofitManager
                .getWordPressService()
                .getXsRegex()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxRepository.unWrap());
    }


    /**
     * 根据文章id加载评论列表
     */
    public static Observable<List<CommentData>> getPlList(String url, int page) {
        // The fixed value 15 is passed after the page number; threading is left to the caller.
        return RetrofitManager
                .getWordPressService()
                .getPlList(url, page, 15)
                .compose(RxRepository.unWrap());
    }


    public static void getUpdateApps(Context context) {

        // Scans installed apps, turns each into an ApkInfo, posts the whole list as JSON, then
        // stores the server's update list locally.
        AppInfoManagement.getInstalledAppInfoUsingObservable(context, true)
                .subscribe(infoBeans -> {

                    List<ApkInfo> apkInfoList = new ArrayList<>();

                    // One ApkInfo per installed app, copying its name, package, version code and
                    // version name.
                    for (int i = 0; i < infoBeans.size(); i++) {

                        ApkInfo apkInfo = new ApkInfo();

                        apkInfo.setName(infoBeans.get(i).getName());
                        apkInfo.setPkg(infoBeans.get(i).getPackageName());
                        apkInfo.setVerid(infoBeans.get(i).getVersionCode());
                        apkInfo.setVerstr(infoBeans.get(i).getVersionName());

                        apkInfoList.add(apkInfo);

                        // The request is sent only once the last index is reached, so for 30 apps
                        // there is one call after the 30th item; with no apps nothing is sent and
                        // the stored list is left as it was.
                        if (infoBeans.size() - 1 == i) {

                            Gson gson = new Gson();
                            String apkJson = gson.toJson(apkInfoList);//apk列表

                            getUpdateApps(apkJson)
                                    .subscribe(updateApps -> {

                                        // Clearing the table first leaves only the latest server
                                        // reply stored, without duplicates from earlier checks.
                                        LocalDataSource.getInstance().delete(UpdateApps.class);

                                        for (UpdateApps update : updateApps) {

                                            LocalDataSource.getInstance()
                                                    .save(update);
                                        }
                                    }, throwable -> {
                                        // On failure only the message is logged, and the stored
                                        // rows stay untouched because the delete runs only on
                                        // success.
                                        LogHelper.i("ceshiyo", throwable.getMessage());
                                    });
                        }
                    }


                }, Throwable::printStackTrace);

    }

    private static String md5iid() {

        // Two rounds of MD5: first over the salt, the share id and the user id joined as text,
        // then over that hex digest plus the salt again, uppercased at the end.
        return Utils.stringMD5(Utils.stringMD5("IID_SALT_PLACEHOLDER" + MainApp.getUserInfo().getShare_id()
                + MainApp.getUserInfo().getId()) + "IID_SALT_PLACEHOLDER")
                .toUpperCase();
    }
}
