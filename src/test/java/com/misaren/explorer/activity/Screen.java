package com.misaren.explorer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.misaren.explorer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What a person does on the main screen in these tests: open it, tap a text, use its menu, read its page. */
public final class Screen {

    private Screen() {
    }

    /** The main screen opened with the intent's extras (null: as the splash opens it), kept for new intents. */
    public static ActivityController<MainActivity> main(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static WebView web(MainActivity main) {
        return main.findViewById(R.id.main_web_view);
    }

    public static String page(MainActivity main) {
        WebView web = web(main);
        return web.getVisibility() == View.VISIBLE ? shadowOf(web).getLastLoadedUrl() : null;
    }

    /** The page finishes loading, as the web view reports it. */
    public static void loaded(MainActivity main) {
        WebView web = web(main);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    /** Taps the view that shows the text (or its nearest clickable parent) under root; false if none shows it. */
    public static boolean tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = find(root, text);
        while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            return false;
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the menu and taps its entry. */
    public static void menu(MainActivity main, String entry) {
        main.findViewById(R.id.tv_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (!tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry)) {
            throw new AssertionError("no menu entry " + entry);
        }
    }

    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
