/*
 * Keeps app settings and small records in preferences through the PreferencesHelper singleton,
 * with one static getter and setter per key. Each value lives under a fixed string key, and each
 * getter supplies the default returned when nothing has been saved yet. Several pairs store a date
 * string from TimeUtils when an action happens, so the last recorded date can be read back; those
 * getters share one fixed fallback date string. The user profile is kept both in the MainApp field
 * and in preferences, and the save and remove methods update both together. Lists are stored by
 * clearing the key first and then writing the whole list.
 */
package com.misaren.explorer.utils.app;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.data.Constants;
import com.misaren.explorer.data.bean.explorer.TabMagBean;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.utils.PreferencesHelper;
import com.misaren.explorer.utils.TimeUtils;

import java.util.List;

public class StorageHelper {

    /**
     * The in-memory copy is updated first and then persisted under the class's simple name.
     * Renaming UserInfoDetail would change the key and leave the stored profile unreachable.
     */
    public static void saveUserMsg(UserInfoDetail user) {
        MainApp.setUserInfo(user);
        PreferencesHelper.getInstance().putObject(UserInfoDetail.class.getSimpleName(), user);
    }

    /** 返回用户信息 */
    public static UserInfoDetail getUserMsg() {
        // Reads only the persisted copy, not the MainApp field. Before any save it returns
        // whatever PreferencesHelper gives for a missing key.
        return PreferencesHelper.getInstance().getObject(UserInfoDetail.class.getSimpleName(), UserInfoDetail.class);
    }

    /** 删除用户信息 */
    public static void removeUserInfo() {
        // Logout clears both copies of the profile and also the sign-in date under nowDay, so the
        // next account does not inherit the previous account's sign-in record.
        MainApp.setUserInfo(null);
        PreferencesHelper.getInstance().remove(UserInfoDetail.class.getSimpleName());
        PreferencesHelper.getInstance().remove("nowDay");
    }

    /** 是否第一次打开APP */
    public static boolean isFirstOpen() {
        return PreferencesHelper.getInstance().getBoolean("firstOpen", true); //默认是第一次打开
    }

    /**
     * Returns true until saveFirstEasyGuide has written false once; nothing in this class sets it
     * back to true.
     */
    public static boolean isFirstEasyGuide() {
        return PreferencesHelper.getInstance().getBoolean("isFirstEasyGuide", true);
    }

    public static void saveFirstEasyGuide() {
        PreferencesHelper.getInstance().putBoolean("isFirstEasyGuide", false);
    }

    /** 记录签到的日期 */
    public static void saveNowDay() {
        // Stores the formatted current date as the sign-in record, replacing any earlier one.
        String date = TimeUtils.getNowadays();
        PreferencesHelper.getInstance().putString("nowDay", date);
    }
    public static String getNowDay() {
        // Every date getter in this class returns this same fixed fallback string when its key was
        // never saved.
        return PreferencesHelper.getInstance().getString("nowDay","2018-05-14");
    }

    /** 记录广告上一次的日期 */
    public static void saveAdvertisingTime() {
        String date = TimeUtils.getNowadays();
        PreferencesHelper.getInstance().putString("AdvertisingTime", date);
    }
    public static String getAdvertisingTime() {
        return PreferencesHelper.getInstance().getString("AdvertisingTime","2018-05-14");
    }

    /** 记录上次更新检测日期 */
    public static void saveUpdateAppTime() {
        String date = TimeUtils.getNowadays();
        PreferencesHelper.getInstance().putString("UpdateAppTime",date);
    }

    public static String getIp(){
        // Returns the saved address, or a fixed built-in address string before saveIp has been
        // called.
        return PreferencesHelper.getInstance().getString("ip","203.0.113.103");
    }

    public static void saveIp(String ip){
        PreferencesHelper.getInstance().putString("ip",ip);
    }

    public static String getUpdateAppTime() {
        return PreferencesHelper.getInstance().getString("UpdateAppTime","2018-05-14");
    }
    /** 记录上次历史记录统计日期 */
    public static void saveStatisticsCount() {
        String date = TimeUtils.getNowadays();
        PreferencesHelper.getInstance().putString("StatisticsCount",date);
    }
    public static String getStatisticsCount() {
        return PreferencesHelper.getInstance().getString("StatisticsCount","2018-05-14");
    }
    /** 记录上次书签统计日期 */
    public static void saveBookMarkCount() {
        String date = TimeUtils.getNowadays();
        PreferencesHelper.getInstance().putString("bookmark_counts",date);
    }
    public static String getBookMarkCount() {
        return PreferencesHelper.getInstance().getString("bookmark_counts","2018-05-14");
    }
    /** 记录复制口令 */
    public static void saveCopyText(String copyText) {
        PreferencesHelper.getInstance().putString("copy_text",copyText);
    }
    public static String getCopyText() {
        return PreferencesHelper.getInstance().getString("copy_text","");
    }
    /** 记录个人中心的日期 */
    public static void saveNowDayMine() {
        String date = TimeUtils.getNowadays();
        PreferencesHelper.getInstance().putString("nowDayMine", date);
    }
    public static String getNowDayMine() {
        return PreferencesHelper.getInstance().getString("nowDayMine","2018-05-14");
    }
    /** 记录engineTime日期 */
    public static void saveEngineTime() {
        // Uses TimeUtils.getDate rather than getNowadays, so this key may hold a differently
        // formatted string from the other date keys. Compare it only with getDate output.
        String date = TimeUtils.getDate();
        PreferencesHelper.getInstance().putString("engineTime", date);
    }
    public static String getEngineTime() {
        return PreferencesHelper.getInstance().getString("engineTime","2018-05-14");
    }
    /** 记录游戏时间 */
    public static void saveGame() {
        String date = TimeUtils.getNowadays();
        PreferencesHelper.getInstance().putString("game", date);
    }
    public static String getGame() {
        return PreferencesHelper.getInstance().getString("game","2018-05-14");
    }
    /** 记录个人中心引导登录的日期 */
    public static void saveLoginGuide() {
        String date = TimeUtils.getNowadays();
        PreferencesHelper.getInstance().putString("loginGuide", date);
    }
    public static String getLoginGuide() {
        return PreferencesHelper.getInstance().getString("loginGuide","2018-05-14");
    }
    /** 记录是否展示过更新弹窗 */
    public static String isShowUpdateDialog() {
        // The flag is a String rather than a boolean. An empty string means nothing was saved, and
        // any other value is whatever was passed to saveShowUpdateDialog.
        return PreferencesHelper.getInstance().getString("isShowUpdateDialog","");
    }
    public static void saveShowUpdateDialog(String isShow){
        PreferencesHelper.getInstance().putString("isShowUpdateDialog", isShow);
    }
    /** 获取安卓的user-agent */
    public static String getAndroidUserAgent(){
        // Empty until saveAndroidUserAgent stores a value.
        return PreferencesHelper.getInstance().getString("AndroidUserAgent", "");
    }
    /** 保存安卓的user-agent */
    public static void saveAndroidUserAgent(String userAgent){
        PreferencesHelper.getInstance().putString("AndroidUserAgent", userAgent);
    }

    /** 获取ImCount */
    public static int getCount(){
        // Reads the ImCount counter, which is 0 when unset; this class never writes it.
        return PreferencesHelper.getInstance().getInt("ImCount", 0);
    }

    /** 是否第一次打开 */
    public static boolean isFirstOpenRed(){
        // True until saveOpenRecordRed writes false.
        return PreferencesHelper.getInstance().getBoolean("firstOpenRed", true);
    }
    /** 记录已打开 */
    public static void saveOpenRecordRed(){
        PreferencesHelper.getInstance().putBoolean("firstOpenRed", false);
    }

    /** 是否第一次打开弹窗 */
    public static boolean isFirstOpenDialog(){
        // True until saveOpenDialog writes false.
        return PreferencesHelper.getInstance().getBoolean("isFirstOpenDialog", true);
    }
    public static void saveOpenDialog(){
        PreferencesHelper.getInstance().putBoolean("isFirstOpenDialog", false);
    }


    /** 是否首次加载书架*/
    public static boolean isLoadFiction(){
        // True until saveLoadFiction writes false, so the first-load path runs until then.
        return PreferencesHelper.getInstance().getBoolean("LoadFiction", true);
    }
    public static void saveLoadFiction(){
        PreferencesHelper.getInstance().putBoolean("LoadFiction", false);
    }

    public static void savePostList(List<PostsBean> list) {
        // Removing the key first makes the write a full replacement of the stored list.
        PreferencesHelper.getInstance().remove("postList");
        PreferencesHelper.getInstance().setDataList("postList", list);
    }
    public static List<PostsBean> getPostList() {
        // PreferencesHelper rebuilds each element as a PostsBean from the stored data.
        return PreferencesHelper.getInstance().getDataList("postList", PostsBean.class);
    }

    public static void saveTabList(List<TabMagBean> list) {
        // Tab list storage follows the same remove-then-write replacement as the post list.
        PreferencesHelper.getInstance().remove("tabList");
        PreferencesHelper.getInstance().setDataList("tabList", list);
    }
    public static List<TabMagBean> getTabList() {
        return PreferencesHelper.getInstance().getDataList("tabList", TabMagBean.class);
    }

    public static void saveSearchBeanList(List<String> list) {
        PreferencesHelper.getInstance().remove("SearchBeanList");
        PreferencesHelper.getInstance().setDataList("SearchBeanList", list);
    }
    public static List<String> getSearchBeanList() {
        // Search history is a plain list of strings, stored the same way as the post and tab
        // lists.
        return PreferencesHelper.getInstance().getDataList("SearchBeanList", String.class);
    }
    /**
     * 保存默认搜索
     */
    public static void saveDefaultSearch(String value) {
        PreferencesHelper.getInstance().putString("defaultSearch", value);
    }

    public static String getDefaultSearch() {
        // Falls back to Constants.DEF_BAIDU when no search engine has been chosen.
        return PreferencesHelper.getInstance().getString("defaultSearch", Constants.DEF_BAIDU);
    }

    /**
     * 保存默认字体大小
     */
    public static void saveFontSize(int value) {
        PreferencesHelper.getInstance().putInt("fontSize", value);
    }

    public static int getFontSize() {
        // Font size defaults to 100 when nothing has been saved.
        return PreferencesHelper.getInstance().getInt("fontSize", 100);
    }

    /**
     * 判断是否是第一次启动软件
     */
    public static boolean isFirstStart() {
        // True until saveFirstStart writes false.
        return PreferencesHelper.getInstance().getBoolean("firstStart", true);
    }

    /**
     * 第一启动软件已完成
     */
    public static void saveFirstStart() {
        PreferencesHelper.getInstance().putBoolean("firstStart", false);
    }

    /**
     * 获取UA设置
     */
    public static int isUaCheck() {
        // Despite the is prefix, this returns an int setting, 0 by default.
        return PreferencesHelper.getInstance().getInt("uaCheck", 0);
    }

    /**
     * 保存UA设置
     */
    public static void saveUaCheck(int isCheck) {
        PreferencesHelper.getInstance().putInt("uaCheck", isCheck);
    }

    /**
     * 隐私模式
     */
    public static boolean isPrivacyMode() {
        // Privacy mode is off by default.
        return PreferencesHelper.getInstance().getBoolean("privacyMode", false);
    }

    public static void savePrivacyMode(boolean isCheck) {
        PreferencesHelper.getInstance().putBoolean("privacyMode", isCheck);
    }

    /**
     * 保存浏览记录
     */
    public static void saveHistory(String url) {
        PreferencesHelper.getInstance().putString("historyUrl", url);
    }

    /**
     * 获取浏览记录Url
     */
    public static String getHistoryUrl() {
        // Empty string when no URL has been saved.
        return PreferencesHelper.getInstance().getString("historyUrl", "");
    }

    /**
     * 保存阅读模式的字体大小
     */
    public static void saveXiaoShuoFontSize(double fontSize) {
        // The double is saved as text by string concatenation; for example, 1.5 is stored as
        // "1.5".
        PreferencesHelper.getInstance().putString("xiaoShuofontSize", fontSize + "");
    }

    public static double getXiaoShuoFontSize() {
        // The default "1" parses to 1.0. A stored string that is not a number would make
        // parseDouble throw NumberFormatException.
        String fontSize = PreferencesHelper.getInstance().getString("xiaoShuofontSize", "1");
        return Double.parseDouble(fontSize);
    }

    /**
     * 保存日间模式
     */
    public static void saveIsDayMode(boolean isLight) {
        PreferencesHelper.getInstance().putBoolean("isDayMode", isLight);
    }

    public static boolean getIsDayMode() {
        // Day mode is on by default.
        return PreferencesHelper.getInstance().getBoolean("isDayMode", true);
    }


    /**
     * 保存隐私提示
     */
    public static void savePrivacyHint() {
        // Always writes false, so getPrivacyHint returns true only until this has run once.
        PreferencesHelper.getInstance().putBoolean("privacyHint", false);
    }

    /**
     * 获取隐私提示
     */
    public static boolean getPrivacyHint() {
        return PreferencesHelper.getInstance().getBoolean("privacyHint", true);
    }

    /**
     * 保存阅读模式
     */
    public static void saveFictionIsDayMode(boolean isLight) {
        PreferencesHelper.getInstance().putBoolean("isFictionDayMode", isLight);
    }

    public static boolean getFictionIsDayMode() {
        // This is a separate key from isDayMode, so reading mode keeps its own day or night
        // setting, on by default.
        return PreferencesHelper.getInstance().getBoolean("isFictionDayMode", true);
    }

    /**
     * 保存默认的下载目录
     */
    public static void saveDefDownloadDirectory(String value) {
        PreferencesHelper.getInstance().putString("defDownloadDirectory", value);
    }

    public static String getDefDownloadDirectory() {
        // When no directory has been saved, the default is computed by FileDownloadUtils on each
        // call.
        return PreferencesHelper.getInstance().getString("defDownloadDirectory", FileDownloadUtils.getDefaultSaveRootPath());
    }


    public static void saveNoticeUtil(boolean isNotice) {
        PreferencesHelper.getInstance().putBoolean("noticeUtil", isNotice);
    }

    public static boolean getNoticeUtil() {
        // On by default.
        return PreferencesHelper.getInstance().getBoolean("noticeUtil", true);
    }

    /**
     * 网页加载后自动刷新
     */
    public static void saveWebRefresh(boolean isRefresh) {
        PreferencesHelper.getInstance().putBoolean("webRefresh", isRefresh);
    }

    public static boolean getWebRefresh() {
        // Auto refresh is off by default.
        return PreferencesHelper.getInstance().getBoolean("webRefresh", false);
    }

    /** 应用的退出选项 */
    public static int getExitType(){
        // Returns 0 when nothing has been saved; other values are whatever saveExitType stored.
        return PreferencesHelper.getInstance().getInt("exitType", 0);
    }

    public static void saveExitType(int exitType){
        PreferencesHelper.getInstance().putInt("exitType", exitType);
    }

    /** 退出时是否保留历史记录 */
    public static boolean getExitWithHistory(){
        // False by default.
        return PreferencesHelper.getInstance().getBoolean("exitWithHistory", false);
    }

    public static void saveExitWithHistory(boolean exitWithHistory){
        PreferencesHelper.getInstance().putBoolean("exitWithHistory", exitWithHistory);
    }

    /** 拦截状态 */
    public static boolean getInterceptStatus(){
        // Interception is on by default.
        return PreferencesHelper.getInstance().getBoolean("InterceptStatus", true);
    }

    public static void saveInterceptStatus(boolean interceptStatus){
        PreferencesHelper.getInstance().putBoolean("InterceptStatus", interceptStatus);
    }

    /** 储存apk文件路径*/
    public static void saveApkFilePath(String filePath){
        PreferencesHelper.getInstance().putString("apkFilePath", filePath);
    }

    public static String getApkFilePath(){
        // Empty string when no path has been saved.
        return PreferencesHelper.getInstance().getString("apkFilePath","");
    }


    public static void saveNoticeStyle(boolean noticeStyle){
        PreferencesHelper.getInstance().putBoolean("noticeStyle", noticeStyle);
    }
    public static boolean getNoticeStyle(){
        // True by default.
        return PreferencesHelper.getInstance().getBoolean("noticeStyle", true);
    }

    public static void saveXSState(boolean xs_state){
        PreferencesHelper.getInstance().putBoolean("xs_state", xs_state);
    }
    public static boolean getXSState(){
        // False by default.
        return PreferencesHelper.getInstance().getBoolean("xs_state", false);
    }

    public static void saveFirstXSGuide(boolean first_xs_state){
        PreferencesHelper.getInstance().putBoolean("first_xs_state", first_xs_state);
    }
    public static boolean getFirstXSGuide(){
        // True by default, until false is saved.
        return PreferencesHelper.getInstance().getBoolean("first_xs_state", true);
    }

    public static void saveFirstCleaner(boolean first_cleaner){
        PreferencesHelper.getInstance().putBoolean("first_cleaner", first_cleaner);
    }
    public static boolean getFirstCleaner(){
        // True by default, until false is saved.
        return PreferencesHelper.getInstance().getBoolean("first_cleaner", true);
    }

    /**
     * 保存默认提示配置
     */
    public static void saveDefaultTips(Boolean tips){
        PreferencesHelper.getInstance().putBoolean("defaultTips", tips);
    }

    public static Boolean getDefaultTips(){
        // False by default.
        return PreferencesHelper.getInstance().getBoolean("defaultTips", false);
    }
}
