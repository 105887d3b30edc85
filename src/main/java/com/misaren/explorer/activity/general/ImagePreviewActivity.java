/*
 * Shows one image address in a full-screen view: start() packs the address as an extra, and
 * onCreate() reads it back and has Glide load it into the image, tied to this activity.
 */
package com.misaren.explorer.activity.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;

/**
 * Shows one image full screen; a tap closes it.
 */
public class ImagePreviewActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";

    public static void start(Context context, String url) {
        Intent starter = new Intent(context, ImagePreviewActivity.class);
        starter.putExtra(EXTRA_URL, url);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the start.
        if (!(context instanceof android.app.Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        ImageView image = findViewById(R.id.iv_image);
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_URL)).into(image);
        image.setOnClickListener(v -> finish());
    }
}
