package com.misaren.explorer.utils.app;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {

    /** 默认方式加载图片（url、文件、Bitmap 等） */
    public static void loadImageViewDef(Context context, Object model, ImageView imageView) {
        Glide.with(context).load(model).apply(RequestOptions.centerCropTransform()).into(imageView);
    }
}
