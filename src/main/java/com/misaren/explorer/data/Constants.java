/*
 * Holds app-wide settings as public static fields: URL prefixes, key strings, ids and an inline
 * HTML page. Most fields are plain `public static` and not `final`, so any code can reassign them
 * at runtime, while the `final` ones are fixed. The one method hands out one of five ad placement
 * ids at random.
 */
package com.misaren.explorer.data;

import java.util.Random;

public class Constants {

    /**
     * The value ends in "wd=", so a search term is appended directly to form a query URL.
     */
    public static String DEF_BAIDU = "https://www.baidu.com/s?wd=";

    public static String DATA_SELECTED = "dataSelected";

    public static String DATA_UNSELECTED = "dataUnselected";

    public static String BAIDU_APK_LOADING = "baidu.com";

    /**
     * The path ends in a slash so an image URL can be appended. It differs from
     * SERVICE_IMAGE_VIDEO only in the size segment (350x0 versus 500x0) and the quality filter (60
     * versus 90).
     */
    public static String SERVICE_IMAGE = "http://cdn.example/unsafe/350x0/filters:quality(60)/";

    public static String SERVICE_IMAGE_VIDEO = "http://cdn.example/unsafe/500x0/filters:quality(90)/";

    public static String SHOWTIPSMSG = "com.misaren.explorer.showtipsmsg";

    public static String LOCAL_RES = "file:///android_asset/";

    /**
     * This is evaluated once when the class initializes, so reassigning LOCAL_RES later does not
     * change PRIVACY_URL.
     */
    public static String PRIVACY_URL = LOCAL_RES + "privacy.html";

    /**
     * The value ends in "url=", so a target address is appended as the value of that query
     * parameter.
     */
    public static final String INTERCEPT_APK = "http://gateway.example/GOURL/HighSpeed?url=";

    public static final String IMAGEURL = "imageUrl";

    public static final String HEADLINES_TYPE = "Headlines_type";

    /**
     * This is an int, unlike its neighbour RECOMMENDED_ARTICLE, which is a String, so the two
     * cannot be compared with each other directly.
     */
    public static int RECOMMENDED_VIDEO = 102;

    public static String RECOMMENDED_ARTICLE = "toutiao";

    public static final String HOST = "https://portal.example";

    public static final String SplashPosID = "YOUR_SPLASH_POS_ID";

    /**
     * Both operands are final literals, so this is a compile-time constant; an id is appended
     * after "pid=".
     */
    public static final String POST_HOST = HOST+"/p/index.html?pid=";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String NativeVideoPosID = "YOUR_NATIVE_VIDEO_POS_ID";

    public static final String DEF_IMAGE = "http://download.example/img/jisutong.png";

    public static String APP_UPDATE_URL_WEB = "http://store.example/h5/appstore/#/update";

    public static final String TASK_CENTER = "http://tasks.example/html/mission/";

    public static final String APPID = "YOUR_APP_ID";

    public static String CLEANER_APK_URL = "http://files.example/apk/app-release-cleaner-explorer.apk";

    public static String TOUTIAO_URL = "https://toutiao.eastday.com";

    public static String MYAPP_SHARE_URL = "https://android.myapp.com/myapp/detail.htm?apkName=com.misaren.explorer";


    // Picks one of the ad placement ids at random
    public static String getAdvertisingStyle(){
        // A new five-element array is built on each call: four literal ids, then NativeVideoPosID
        // at index 4.
        String [] AdvertisingStyleArray = new String[]{"YOUR_NATIVE_POS_ID_1","YOUR_NATIVE_POS_ID_2","YOUR_NATIVE_POS_ID_3","YOUR_NATIVE_POS_ID_4",NativeVideoPosID};

        // nextInt(5) yields 0 to 4, giving each entry a one-in-five chance. The bound is
        // hard-coded, so it must match the array length. An added sixth id would never be
        // returned, and dropping one would throw ArrayIndexOutOfBoundsException when 4 is drawn. A
        // fresh Random is also created on every call.
        return AdvertisingStyleArray[new Random().nextInt(5)];
    }

    /**
     * This is a complete HTML page stored as one constant. Its script calls android.contionOpen(1)
     * when #reConnect is clicked and android.contionOpen(2) when #protect is clicked. Any WebView
     * showing it must therefore expose a JavaScript object named android with that method. The
     * logo path is relative and resolves against the page's base URL.
     */
    public static final String interceptStr = "<!DOCTYPE html>\n" +
            "<html lang=\"zh-cn\">\n" +
            "<head>\n" +
            "    <meta charset=\"UTF-8\">\n" +
            "    <meta name=\"viewport\"\n" +
            "          content=\"initial-scale=1.0,user-scalable=no,maximum-scale=1,width=device-width\">\n" +
            "    <meta http-equiv=\"X-UA-Compatible\" content=\"ie=edge\">\n" +
            "    <title>当前链接被用户举报过多</title>\n" +
            "    <style>\n" +
            "        * {\n" +
            "            margin: 0;\n" +
            "            padding: 0;\n" +
            "        }\n" +
            "        html, body {\n" +
            "            width: 100%;\n" +
            "        }\n" +
            "        .logo {\n" +
            "            width: 100px;\n" +
            "            display: block;\n" +
            "            margin: 120px auto 0;\n" +
            "        }\n" +
            "        p {\n" +
            "            font-size: 16px;\n" +
            "            color: #626275;\n" +
            "            padding-left: 32px;\n" +
            "            height: 144px;\n" +
            "            line-height: 48px;\n" +
            "        }\n" +
            "        div {\n" +
            "            width: 100%;\n" +
            "            padding-top: 30px;\n" +
            "        }\n" +
            "        #reConnect {\n" +
            "            font-size: 16px;\n" +
            "            padding: 0 16px;\n" +
            "            cursor: pointer;\n" +
            "            color: #3199db;\n" +
            "        }\n" +
            "        #protect {\n" +
            "            display: block;\n" +
            "            margin: 0 auto;\n" +
            "            width: 120px;\n" +
            "            height: 50px;\n" +
            "            text-align: center;\n" +
            "            text-decoration: none;\n" +
            "            line-height: 50px;\n" +
            "            font-size: 16px;\n" +
            "            padding: 0 16px;\n" +
            "            background-color: #3199db;\n" +
            "            color: #fff;\n" +
            "            border-radius: 6px;\n" +
            "            cursor: pointer;\n" +
            "        }\n" +
            "\n" +
            "    </style>\n" +
            "</head>\n" +
            "<body>\n" +
            "<img class=\"logo\" src=\"./img/icon_logo.png\" alt=\"\">\n" +
            "<p>当前链接被用户举报过多... <br>建议安装清理大师，全面保护手机安全<br>或点击<span id=\"reConnect\">继续访问</span></p>\n" +
            "<div>\n" +
            "        <span id=\"protect\">\n" +
            "            立即保护\n" +
            "        </span>\n" +
            "</div>\n" +
            "<script>\n" +
            "        var reConnect = document.getElementById(\"reConnect\");\n" +
            "        var protect = document.getElementById(\"protect\");\n" +
            "        reConnect.onclick = function () {\n" +
            "            android.contionOpen(1);\n" +
            "        };\n" +
            "        protect.onclick = function () {\n" +
            "           android.contionOpen(2);\n" +
            "        };\n" +
            "\n" +
            "</script>\n" +
            "</body>\n" +
            "</html>";

}
