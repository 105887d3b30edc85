/*
 * Sends content out of the app through a plain-text system chooser, WeChat through the Tencent
 * open SDK, and QQ or Qzone through the Tencent SDK. The WeChat paths first fetch a bitmap with
 * Glide, bypassing both memory and disk cache. They build the SendMessageToWX request only inside
 * the load callback, so nothing is sent until the image arrives. The income share chains three
 * asynchronous steps on the main thread: the avatar load, the QR poster rendering, and a Glide
 * decode of the poster's PNG bytes before sending. The QQ methods fill a Bundle of share keys and
 * post the SDK call to a Handler on the calling thread.
 */
package com.misaren.explorer.utils.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.client.result.ParsedResultType;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.mine.LoginActivity;
import com.misaren.explorer.data.Constants;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.view.LoadingDialog;
import com.misaren.explorer.view.encode.QREncode;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Function: 分享帮助类
 */
public class ShareUtils {

    /**
     * Plain-text share through the system chooser. FLAG_ACTIVITY_NEW_TASK on the chooser lets this
     * start from a non-Activity context such as the application.
     */
    public static void share(Context context, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The same string resource serves as both the subject extra and the chooser title.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.action_share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.action_share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }


    /**
     * 分享到微信
     *
     * @param context      上下文
     * @param type         类型 0-分享到好友 1-分享到朋友圈 2-添加到微信收藏
     * @param shareTitle   分享标题
     * @param shareImgUrl  分享图标地址
     * @param description  分享内容
     * @param shareUrl     分享网址
     * @param isShareImage 是否分享的是图片（false or true）
     */
    public static void shareToWeichat(Context context, int type, String shareTitle, String shareImgUrl, String description, String shareUrl, boolean isShareImage) {
        // The WeChat API object is held by the application. If the client is missing, the method
        // stops here with a toast and no image is fetched.
        IWXAPI api = MainApp.getWxapi();
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("您还未安装微信客户端");
            return;
        }

        // Images shared as full pictures are requested at up to 2000 by 2000 pixels. Thumbnails
        // for web-page links are requested at 50 by 50 to keep the thumbnail small.
        RequestOptions options = new RequestOptions();
        if (isShareImage) {
            options.override(2000, 2000);

        } else {

            options.override(50, 50);
        }
        // Neither cache is used, so every share downloads the image again and picks up a changed
        // image at the same URL.
        options.skipMemoryCache(true);
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        // submit() starts the load without a view target, so the bitmap is only used inside the
        // listener below.
        Glide.with(context)
                .asBitmap()
                .load(shareImgUrl)
                .apply(options)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure as usual. No message is
                        // sent and the user sees nothing, so an unreachable image URL makes the
                        // share do nothing.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (isShareImage) {
                            WXImageObject imgObj = new WXImageObject(resource);
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imgObj;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The transaction string only tags the request. The prefix plus the
                            // current milliseconds makes each request's tag distinct.
                            req.transaction = "img" + System.currentTimeMillis();
                            req.message = msg;

                            // Any type other than 0, 1 or 2 leaves the scene field at the value a
                            // new Req object starts with.
                            if (type == 0) {
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                            } else if (type == 1) {
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            } else if (type == 2) {
                                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                            }
                            api.sendReq(req);
                        } else {
                            //初始化一个WXWebpageObject对象
                            WXWebpageObject webpage = new WXWebpageObject();
                            //填写网页URL
                            webpage.webpageUrl = shareUrl;
                            //用WXWebpageObject对象初始化一个WXMediaMessage对象
                            WXMediaMessage msg = new WXMediaMessage(webpage);

                            //填写网页标题
                            msg.title = shareTitle;
                            //填写网页缩略图
                            msg.setThumbImage(resource);
                            //构造SendMessageToWX.Req
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            //填写transaction作为标识
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            //填写网页描述详情
                            msg.description = description;
                            req.message = msg;

                            if (type == 0) {
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                            } else if (type == 1) {
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            } else if (type == 2) {
                                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                            }
                            // In the link case the downloaded bitmap travels only as the
                            // thumbnail; the shared content itself is the page at shareUrl.
                            api.sendReq(req);
                        }
                        // Returning false lets Glide also hand the resource to the future created
                        // by submit().
                        return false;
                    }
                })
                .submit();
    }

    /**
     * 分享收益
     */
    public static void sunIncome(Context context, CompositeDisposable mSubscription){
        // Users who are not logged in are sent to the login screen and nothing is shared.
        if (!Utils.isLogin()) {
            LoginActivity.start(context);
        } else {
            // A zero tomato balance ends here with a toast, before any image work starts.
            if (MainApp.getUserInfo().getTomato() == 0) {
                ToastUtils.show("您还没有任何收入哦");
                return;
            }
            // The poster background is decoded synchronously on the calling thread before the
            // asynchronous chain begins, and the QR builder callback captures it.
            Bitmap qrBg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.blow_bg_night);
            // The tomato count is divided by 1000 to give the amount. For example, 12345 becomes
            // 12.345 and 1500 becomes 1.5, and the pattern #.### prints these as 12.345 and 1.5,
            // dropping trailing zeros.
            double number = (float) MainApp.getUserInfo().getTomato() / 1000;
            DecimalFormat mformat = new DecimalFormat("#.###");
            LogHelper.i("image", MainApp.getUserInfo().getAvatar());
            // just() reads the avatar on the calling thread, and subscribeOn(io) only moves the
            // emission. observeOn(main) makes the dialog and the Glide calls below run on the main
            // thread. Adding the disposable to mSubscription lets the caller drop a pending
            // emission by clearing it.
            mSubscription.add(Observable.just(MainApp.getUserInfo().getAvatar()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(avatar -> {
                        LoadingDialog loadingDialog = new LoadingDialog(context);
                        loadingDialog.show();
                        // circleCrop gives a round avatar for the QR centre icon. The default user
                        // icon shows while loading and on error, but a failed avatar load still
                        // reaches onLoadFailed below and stops the share.
                        RequestOptions options2 = new RequestOptions().placeholder(R.drawable.ic_def_user)
                                .error(R.drawable.ic_def_user)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .circleCrop();
                        Glide.with(context)
                                .asBitmap()
                                .load(avatar)
                                .apply(options2)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // The poster is a 480-pixel QR code that encodes a share
                                        // URL carrying the user's id and share id. It is drawn
                                        // over the background with the round avatar as its icon.
                                        // Its labels are the formatted amount followed by 元 and
                                        // the nickname followed by 的收益.
                                        Bitmap qrBitmap = new QREncode.Builder(context)
                                                .setColors(Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK)
                                                .setQrBackground(qrBg)
                                                .setMargin(0)
                                                .setParsedResultType(ParsedResultType.URI)
                                                .setContents("https://share.example/task/qrcode/showing_income?uid=" + MainApp.getUserInfo().getId() + "&sid=" + MainApp.getUserInfo().getShare_id())
                                                .setSize(480)
                                                .setMoney(mformat.format(number) + "元")
                                                .setName(MainApp.getUserInfo().getNickname() + "的收益")
                                                .setIocn(resource)
                                                .build()
                                                .encodeAsBitmap();
                                        // The poster is turned into PNG bytes so Glide can decode
                                        // it again at a requested size of 900 by 1800. The quality
                                        // value 100 has no effect, because PNG is lossless.
                                        RequestOptions options = new RequestOptions()
                                                .skipMemoryCache(true)
                                                .override(900, 1800)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE);
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        byte[] bytes = baos.toByteArray();
                                        Glide.with(context)
                                                .asBitmap()
                                                .load(bytes)
                                                .apply(options)
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        // The dialog is closed before the installed check,
                                                        // so a missing client ends with the toast and no
                                                        // dialog left on screen.
                                                        loadingDialog.dismiss();
                                                        IWXAPI api = MainApp.getWxapi();
                                                        if (!api.isWXAppInstalled()){
                                                            ToastUtils.show("您还未安装微信客户端");
                                                            return;
                                                        }else{
                                                            WXImageObject imgObj = new WXImageObject(resource);
                                                            WXMediaMessage msg = new WXMediaMessage();
                                                            msg.mediaObject = imgObj;
                                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                            req.transaction = "img" + System.currentTimeMillis();
                                                            req.message = msg;
                                                            // The income poster always goes to a chat session,
                                                            // unlike shareToWeichat, which takes a scene type.
                                                            req.scene = SendMessageToWX.Req.WXSceneSession;
                                                            api.sendReq(req);
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadFailed(Drawable errorDrawable) {
                                                        // A failed decode of the poster bytes ends the flow
                                                        // with the same failure toast as a failed avatar
                                                        // load.
                                                        loadingDialog.dismiss();
                                                        ToastUtils.show("分享失败");
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        // A failed avatar load ends here: the poster is never
                                        // built and nothing is sent.
                                        loadingDialog.dismiss();
                                        ToastUtils.show("分享失败");
                                    }
                                });
                    }, e -> {
                        // Errors reaching the subscriber are shown as their raw message and
                        // logged.
                        ToastUtils.show(e.getMessage());
                        LogHelper.e("error", e);
                    }));

        }
    }

    /**
     * Shares a link card to QQ with a title, summary, target URL and a single image URL, using the
     * bundle key names that the Tencent SDK reads. The SDK call is posted to a Handler on the
     * calling thread, which must have a Looper, so it runs after the current message finishes. The
     * Activity is passed to the SDK along with a new QQShareListener.
     */
    public static void shareToQQ(Activity context, String title, String url, String imageUrl, String desc) {
        Tencent mTencent = Tencent.createInstance(Constants.QQ_APP_ID, context);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        new Handler().post(() -> mTencent.shareToQQ(context, params, new QQShareListener()));
    }

    /**
     * Works like shareToQQ but for Qzone, where the image key takes an ArrayList of URLs, so the
     * one imageUrl is wrapped in a single-element list.
     */
    public static void shareToQZone(Activity context, String title, String url, String imageUrl, String desc) {
        Tencent mTencent = Tencent.createInstance(Constants.QQ_APP_ID, context);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        new Handler().post(() -> mTencent.shareToQzone(context, params, new QQShareListener()));
    }
}
