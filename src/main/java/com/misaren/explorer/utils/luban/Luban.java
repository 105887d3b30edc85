/*
 * Shrinks an image file and saves it as a JPEG in a "luban" folder under the app cache.
 * compress(Context, File) fixes the source and the folder, putGear picks the size limit, and
 * asObservable runs the work on the RxJava io scheduler. The private compress first reads only the
 * image bounds and derives a power-of-two sample size from them. It then decodes at that size and
 * writes the file.
 */
package com.misaren.explorer.utils.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 图片压缩：按档位缩小边长并以 JPEG 重新编码，结果写入缓存目录。
 */
public class Luban {

    public static final int FIRST_GEAR = 1;
    public static final int THIRD_GEAR = 3;

    private final File mCacheDir;
    private final File mFile;
    private int mGear = THIRD_GEAR;

    private Luban(File cacheDir, File file) {
        mCacheDir = cacheDir;
        mFile = file;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(new File(context.getCacheDir(), "luban"), file);
    }

    /**
     * Only FIRST_GEAR gives the 640 limit; any other value gives 1280.
     */
    public Luban putGear(int gear) {
        mGear = gear;
        return this;
    }

    /**
     * Each subscription runs the work again and writes a new file named by the current time in
     * milliseconds.
     */
    public Observable<File> asObservable() {
        return Observable.fromCallable(this::compress).subscribeOn(Schedulers.io());
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getPath(), options);
        // 第三档把长边压到 1280 以内，第一档压到 640 以内
        int maxSide = mGear == FIRST_GEAR ? 640 : 1280;
        // Example: 4000x3000 at third gear tries 4000, then 2000, then 1000, which fits. So the
        // sample is 4 and about 1000x750 is decoded.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(mFile.getPath(), options);
        // A file the decoder cannot read gives null here. The IOException then reaches subscribers
        // as the Observable's error.
        if (bitmap == null) {
            throw new IOException("not an image: " + mFile);
        }
        mCacheDir.mkdirs();
        File out = new File(mCacheDir, System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        }
        return out;
    }
}
