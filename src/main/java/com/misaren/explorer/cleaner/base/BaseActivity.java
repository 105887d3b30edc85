package com.misaren.explorer.cleaner.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.misaren.explorer.R;

/**
 * Template activity: onCreate sets the layout from initContentView(), applies the status-bar
 * choices, then calls initToolbar and initUiAndListener.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initContentView());
        applyStatusBar();
        initToolbar(savedInstanceState);
        initUiAndListener();
    }

    /**
     * Translucency lets the content draw under the status bar; a coloured bar (API 21+) is painted
     * in colorPrimary and takes precedence.
     */
    private void applyStatusBar() {
        Window window = getWindow();
        if (isApplyStatusBarTranslucency() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (isApplyStatusBarColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    protected abstract void initToolbar(Bundle savedInstanceState);

    public abstract void initUiAndListener();

    public abstract int initContentView();

    protected abstract boolean isApplyStatusBarTranslucency();

    protected abstract boolean isApplyStatusBarColor();
}
