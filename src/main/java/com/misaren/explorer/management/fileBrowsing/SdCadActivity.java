/*
 * Hosts a single file-browsing screen. start packs a directory path into the launching intent, and
 * initUiAndListener hands that path to a new SDCardFragment placed in the content container. When
 * the layout has a toolbar, it becomes the action bar, and its up arrow acts like the back key.
 */
package com.misaren.explorer.management.fileBrowsing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.misaren.explorer.R;
import com.misaren.explorer.cleaner.base.BaseActivity;

public class SdCadActivity extends BaseActivity {

    /**
     * Intent key shared by start and initUiAndListener; both must use it for the path to arrive.
     */
    private static final String EXTRA_PATH = "extra_path";


    public static void start(Context context, String path) {
        Intent starter = new Intent(context, SdCadActivity.class);
        starter.putExtra(EXTRA_PATH, path);
        context.startActivity(starter);
    }

    Toolbar mToolbar;

    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        setTitle("文件浏览");
    }

    @Override
    public void initUiAndListener() {
        // replace rather than add, so the container holds only this one fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content,SDCardFragment.newInstance(getIntent().getStringExtra(EXTRA_PATH)))
                .commit();


    }

    @Override
    public int initContentView() {
        return R.layout.activity_storage;
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isApplyStatusBarColor() {
        return true;
    }


}
