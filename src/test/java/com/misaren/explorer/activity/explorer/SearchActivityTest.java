/*
 * Drives SearchActivity from MainActivity's search bar and the video tab: hot words, suggestions,
 * history, keyword counts, address handling and the choice of search platform. Each search types
 * into et_search and taps tv_search. The test then reads the webViewUrl extra of the intent the
 * finishing screen starts, or the result it returns when it was started for a result. The stored
 * default platform is reset around each test, so the Baidu address applies unless a test stores
 * another.
 */
package com.misaren.explorer.activity.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.Screen;
import com.misaren.explorer.config.AppSetting;
import com.misaren.explorer.data.bean.explorer.KeywordsBean;
import com.misaren.explorer.data.bean.explorer.SearchHistory;
import com.misaren.explorer.data.bean.explorer.configuration.SearchplBean;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.utils.app.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Every search without a chosen platform ends up as this prefix plus the form-encoded words.
     */
    private static final String BAIDU = "https://www.baidu.com/s?wd=";

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
        AppSetting.getInstance().setDefaultSearch(null); // the stored default platform, as on a new run
    }

    @After
    public void tearDown() {
        // Cleared again after each test so a platform chosen here does not reach later tests.
        AppSetting.getInstance().setDefaultSearch(null);
    }

    private static SearchActivity openFromSearchBar(MainActivity main) throws Exception {
        // The tap starts SearchActivity with a toSearchView extra; checking it makes a different
        // start intent fail here rather than later.
        main.findViewById(R.id.tv_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.hasExtra("toSearchView"));
        return Host.start(intent);
    }

    /**
     * The screen finishes only on a real search, so the assertion inside also fails for input that
     * is not searched.
     */
    private static Intent search(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(search.isFinishing());
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void hotWordsSuggestionsHistoryAndCountedWordsOpenTheSearchPage() throws Exception {
        ActivityController<MainActivity> controller = Screen.main(null);
        SearchActivity search = openFromSearchBar(controller.get());
        // Hot words come from the stub; the wait ends once one of them is on screen.
        assertTrue(Host.waitUntil(() -> Host.texts(search.getWindow().getDecorView()).contains("高考成绩查询"), 5000));

        ((EditText) search.findViewById(R.id.et_search)).setText("天气");
        ListView suggestions = search.findViewById(R.id.lv_suggest);
        // Typing alone sends the suggestion request; the first suggestion for 天气 is 天气预报.
        assertTrue(Host.waitUntil(() -> suggestions.getCount() > 0, 5000));
        assertEquals("天气预报", suggestions.getAdapter().getItem(0));

        Intent open = search(search, "天气");
        // 天气 form-encodes to %E5%A4%A9%E6%B0%94 after the Baidu prefix.
        assertEquals(BAIDU + "%E5%A4%A9%E6%B0%94", open.getStringExtra("webViewUrl"));
        // newIntent hands the started intent to the already running MainActivity, which then loads
        // it.
        controller.newIntent(open);
        assertEquals(BAIDU + "%E5%A4%A9%E6%B0%94", Screen.page(controller.get()));

        // the word is in the history; a hot word searched from the next search counts as well
        SearchActivity again = openFromSearchBar(controller.get());
        // The latest search tops the history list.
        assertEquals("天气", ((ListView) again.findViewById(R.id.lv_history)).getAdapter().getItem(0));
        // The tap is retried inside waitUntil because the hot words load again for each new search
        // screen.
        assertTrue(Host.waitUntil(() -> Screen.tap(again.getWindow().getDecorView(), "高考成绩查询"), 5000));
        assertTrue(again.isFinishing());
        assertEquals(BAIDU + "%E9%AB%98%E8%80%83%E6%88%90%E7%BB%A9%E6%9F%A5%E8%AF%A2",
                shadowOf(again).getNextStartedActivity().getStringExtra("webViewUrl"));
        search(openFromSearchBar(controller.get()), "天气");
        List<KeywordsBean> counted = LocalDataSource.getInstance().getQueryByWhere(KeywordsBean.class, "wd", "天气");
        // nums counts searches of one word: 天气 has been searched twice.
        assertEquals(2, counted.get(0).getNums());
        // Three searches so far (天气, the hot word, 天气 again) leave three history rows, so both the
        // hot word and the repeated word get rows of their own.
        assertEquals(3, LocalDataSource.getInstance().queryAll(SearchHistory.class).size());

        // clearing empties the list and the stored words, pages and last page
        SearchActivity last = openFromSearchBar(controller.get());
        last.findViewById(R.id.tv_clear_history).performClick();
        // Clearing also resets the last page address to an empty string and empties the stored tab
        // list.
        assertEquals(0, ((ListView) last.findViewById(R.id.lv_history)).getCount());
        assertTrue(LocalDataSource.getInstance().queryAll(SearchHistory.class).isEmpty());
        assertEquals("", StorageHelper.getHistoryUrl());
        assertTrue(StorageHelper.getTabList().isEmpty());
    }

    @Test
    public void addressOpensAsItIsAndIsNotCountedWordsGoToThePlatform() throws Exception {
        MainActivity main = Screen.main(null).get();
        assertEquals("http://www.example.com/a", search(openFromSearchBar(main), "www.example.com/a").getStringExtra("webViewUrl"));
        assertEquals("https://m.example.com/?q=1", search(openFromSearchBar(main), " https://m.example.com/?q=1 ").getStringExtra("webViewUrl"));
        // Addresses add no keyword rows; the plain words searched next add one.
        assertTrue(LocalDataSource.getInstance().queryAll(KeywordsBean.class).isEmpty());
        // The space in hello world is form-encoded as +.
        assertEquals(BAIDU + "hello+world", search(openFromSearchBar(main), "hello world").getStringExtra("webViewUrl"));
        assertEquals(1, LocalDataSource.getInstance().queryAll(KeywordsBean.class).size());
        // nothing typed: nothing searched
        SearchActivity empty = openFromSearchBar(main);
        // With nothing typed, the search tap does nothing and the screen stays open.
        empty.findViewById(R.id.tv_search).performClick();
        assertFalse(empty.isFinishing());
    }

    @Test
    public void choosingAnotherPlatformSearchesThere() throws Exception {
        String[][] platforms = {{"百度", BAIDU}, {"必应", "https://cn.bing.com/search?q="}};
        for (String[] p : platforms) { // stored by the splash from the configuration
            SearchplBean bean = new SearchplBean();
            bean.setName(p[0]);
            bean.setUrl(p[1]);
            LocalDataSource.getInstance().save(bean);
        }
        MainActivity main = Screen.main(null).get();
        SearchActivity search = openFromSearchBar(main);
        ImageView engine = search.findViewById(R.id.iv_search_engine);
        // The engine icon starts as the Baidu drawable because the default search is unset.
        assertEquals(R.drawable.ic_baidu, shadowOf(engine.getDrawable()).getCreatedFromResId());
        engine.performClick();
        // The platform dialog may not exist yet, so the wait polls until it does and the tap on 必应
        // succeeds.
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && Screen.tap(Screen.dialog(), "必应"), 5000));
        assertEquals(R.drawable.ic_bing, shadowOf(engine.getDrawable()).getCreatedFromResId());
        // Choosing a platform stores its address as the default search, and the next search
        // appends abc to it.
        assertEquals("https://cn.bing.com/search?q=", StorageHelper.getDefaultSearch());
        assertEquals("https://cn.bing.com/search?q=abc", search(search, "abc").getStringExtra("webViewUrl"));
        // the next run of the app shows the stored platform
        Field setting = AppSetting.class.getDeclaredField("INSTANCE");
        setting.setAccessible(true);
        setting.set(null, null);
        ImageView next = openFromSearchBar(main).findViewById(R.id.iv_search_engine);
        assertEquals(R.drawable.ic_bing, shadowOf(next.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchFromTheVideoTabAnswersTheMainScreen() throws Exception {
        MainActivity main = Screen.main(null).get();
        main.findViewById(R.id.tv_video).performClick();
        main.findViewById(R.id.fl_tab).findViewById(R.id.icon_category).performClick(); // the video tab's search icon
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SearchActivity search = Host.start(request.intent);
        // A plain Host.start leaves the caller unset, so it is set here for getCallingActivity to
        // return MainActivity, as for a screen started for a result.
        shadowOf(search).setCallingActivity(main.getComponentName());
        ((EditText) search.findViewById(R.id.et_search)).setText("电影");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The returned result makes MainActivity load the Baidu search for 电影.
        assertEquals(BAIDU + "%E7%94%B5%E5%BD%B1", Screen.page(main));
    }
}
