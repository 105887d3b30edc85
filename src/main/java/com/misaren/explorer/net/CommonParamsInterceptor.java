/*
 * Adds common parameters to each outgoing OkHttp request when the device has a network connection:
 * a Connection: close header and platform, version and channel query parameters, plus uid and sid
 * when a user is logged in. Offline, it prints a stack trace and forwards the original request
 * unchanged.
 */
package com.misaren.explorer.net;

import android.accounts.NetworkErrorException;

import com.misaren.explorer.MainApp;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.utils.NetworkUtils;
import com.misaren.explorer.utils.app.AppUtils;
import com.misaren.explorer.utils.app.Utils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        if (NetworkUtils.isNetworkConnected(MainApp.getInstance())) {

            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // Connection: close tells the server to close the socket after the response rather
            // than keep it open for reuse.
            builder.addHeader("Connection", "close");
            if (Utils.isLogin()) {
                UserInfoDetail user = MainApp.getUserInfo();
                // The logged-in branch appends the same three parameters as the other branch, then
                // the user's id and share id.
                HttpUrl url = request.url().newBuilder()
                        .addQueryParameter("platform", "android")
                        .addQueryParameter("version", "2.2.5")
                        .addQueryParameter("channel", AppUtils.getChannel(MainApp.getInstance()))
                        .addQueryParameter("uid", String.valueOf(user.getId()))
                        .addQueryParameter("sid", user.getShare_id())
                        .build();
                builder.url(url);
            } else {
                HttpUrl url = request.url().newBuilder()
                        .addQueryParameter("platform", "android")
                        .addQueryParameter("version", "2.2.5")
                        .addQueryParameter("channel", AppUtils.getChannel(MainApp.getInstance()))
                        .build();
                builder.url(url);
            }
            return chain.proceed(builder.build());
        } else {
            try {
                // The exception is thrown and caught right here only to print a stack trace; it
                // never leaves the method.
                throw new NetworkErrorException("No internet");
            } catch (NetworkErrorException e) {
                e.printStackTrace();
            }
        }
        // This line is reached only when offline, so the request goes out without the added header
        // or parameters.
        return chain.proceed(chain.request());
    }
}
