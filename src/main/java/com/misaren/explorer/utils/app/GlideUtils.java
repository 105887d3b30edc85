/*
 * Wraps Glide with four loading presets for ImageViews: centre crop, centre crop with cross-fade,
 * circle crop and a blurred background. The blur is a private BitmapTransformation that shrinks
 * the bitmap, box-blurs it in both directions twice, and returns the small bitmap for the view to
 * scale up. Its equals, hashCode and disk-cache key all come from one fixed ID, which lets Glide
 * reuse cached blurred results.
 */
package com.misaren.explorer.utils.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class GlideUtils {

    /** 默认方式加载图片（url、文件、Bitmap 等） */
    public static void loadImageViewDef(Context context, Object model, ImageView imageView) {
        Glide.with(context).load(model).apply(RequestOptions.centerCropTransform()).into(imageView);
    }

    /** 加载网络图片，居中裁剪并淡入 */
    public static void loadImageView(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .apply(RequestOptions.centerCropTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /** 加载为圆形图片（头像） */
    public static void cropCircleLoadImageView(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /** 加载为模糊的背景图 */
    public static void blurTransImageView(Context context, String url, ImageView imageView) {
        // transforms applies CenterCrop first, so the blur runs on the already cropped image.
        Glide.with(context).load(url)
                .apply(new RequestOptions().transforms(new CenterCrop(), new BlurTransformation()))
                .into(imageView);
    }

    /** 缩小到 1/8 后做两遍盒式模糊 */
    private static class BlurTransformation extends BitmapTransformation {
        private static final String ID = "com.misaren.explorer.utils.app.GlideUtils.BlurTransformation";
        private static final int SAMPLING = 8;
        private static final int RADIUS = 3;

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Integer division by SAMPLING is clamped to 1, so images narrower than 8 pixels still
            // get a valid size. For example, 1080x720 becomes 135x90.
            int w = Math.max(1, toTransform.getWidth() / SAMPLING);
            int h = Math.max(1, toTransform.getHeight() / SAMPLING);
            // copy gives a mutable ARGB_8888 bitmap, so the setPixels call below is allowed and
            // each int holds exactly one ARGB pixel.
            Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
            int[] pixels = new int[w * h];
            small.getPixels(pixels, 0, w, 0, 0, w, h);
            // Running horizontal and then vertical box filters twice gives a smoother,
            // Gaussian-like result than a single pass.
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, w, h, true);
                boxBlur(pixels, w, h, false);
            }
            small.setPixels(pixels, 0, w, 0, 0, w, h);
            return small;
        }

        /** 沿一个方向求 (2*RADIUS+1) 个像素的平均 */
        private static void boxBlur(int[] pixels, int w, int h, boolean horizontal) {
            // In a horizontal pass, each row is a line of w pixels. In a vertical pass, each
            // column is a line of h pixels, read with stride w.
            int lines = horizontal ? h : w;
            int len = horizontal ? w : h;
            // Copying the line first means every average reads original values, not values already
            // blurred earlier in this pass.
            int[] line = new int[len];
            for (int l = 0; l < lines; l++) {
                for (int i = 0; i < len; i++) {
                    line[i] = pixels[horizontal ? l * w + i : i * w + l];
                }
                for (int i = 0; i < len; i++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    // The window is clipped at the edges, and n counts the pixels actually summed.
                    // For example, at i = 0 with RADIUS 3 it averages 4 pixels; in the middle it
                    // averages 7.
                    for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                        int c = line[k];
                        // >>> keeps alpha unsigned; >> would sign-extend pixels whose alpha is 128
                        // or more.
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                    // Each channel average is at most 255, so packing by shifts never spills into
                    // the next channel.
                    pixels[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            // All instances are equal because the transformation takes no parameters.
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The cache key depends only on ID, so changing SAMPLING or RADIUS still serves
            // previously cached blurred images.
            messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        }
    }
}
