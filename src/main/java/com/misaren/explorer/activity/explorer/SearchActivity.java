/*
 * Builds the search screen and turns a typed, suggested, recent or popular term into a page
 * address for the main screen. Every entry point leads to search(), which trims the text, records
 * it unless privacy mode is on, converts it with toUrl(), and either returns it to the caller or
 * opens MainActivity, then closes. Each edit calls suggest(), which keeps only the latest request
 * alive in mSuggestion. The engine icon reflects AppSetting's default search, which chooseEngine()
 * rewrites and toUrl() reads.
 */
package com.misaren.explorer.activity.explorer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.adapter.HotSearchAdapter;
import com.misaren.explorer.config.AppSetting;
import com.misaren.explorer.data.bean.explorer.HotSearch;
import com.misaren.explorer.data.bean.explorer.KeywordsBean;
import com.misaren.explorer.data.bean.explorer.SearchHistory;
import com.misaren.explorer.data.bean.explorer.configuration.SearchplBean;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.utils.app.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 搜索页：热词、输入联想、搜索引擎切换和搜索记录；搜索词或网址在主页打开。
 */
public class SearchActivity extends BaseActivity {

    private EditText mEtSearch;
    private ImageView mIvEngine;
    private ArrayAdapter<String> mSuggestAdapter;
    private ArrayAdapter<String> mHistoryAdapter;
    /**
     * The pending suggestion request, kept so the next keystroke can dispose of it before starting
     * another.
     */
    private Disposable mSuggestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mEtSearch = findViewById(R.id.et_search);
        mIvEngine = findViewById(R.id.iv_search_engine);
        ListView lvSuggest = findViewById(R.id.lv_suggest);
        ListView lvHistory = findViewById(R.id.lv_history);
        RecyclerView rvHot = findViewById(R.id.rv_hot);

        // An address passed in by the caller fills the box and is selected, so typing replaces it
        // while pressing search reuses it.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            mEtSearch.setText(url);
            mEtSearch.selectAll();
        }
        AppSetting.getInstance().getDefaultSearch(); // loads the stored platform, whose icon setSearchSwitch shows
        AppSetting.getInstance().setSearchSwitch(this, mIvEngine);
        mIvEngine.setOnClickListener(v -> chooseEngine());
        findViewById(R.id.tv_search).setOnClickListener(v -> search(mEtSearch.getText().toString()));
        findViewById(R.id.tv_clear_history).setOnClickListener(v -> {
            AppSetting.getInstance().clearBrowsingHistory();
            mHistoryAdapter.clear();
        });
        // search() runs for any editor action, but only IME_ACTION_SEARCH is reported as handled;
        // an empty box is ignored inside search().
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            search(mEtSearch.getText().toString());
            return actionId == EditorInfo.IME_ACTION_SEARCH;
        });

        // Backed by a growable ArrayList, since clear() and addAll() on an ArrayAdapter fail with
        // UnsupportedOperationException on a fixed-size list.
        mSuggestAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        lvSuggest.setAdapter(mSuggestAdapter);
        lvSuggest.setOnItemClickListener((parent, view, position, id) -> search(mSuggestAdapter.getItem(position)));
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that whitespace alone counts as empty and just clears the
                // suggestions.
                suggest(s.toString().trim());
            }
        });

        List<String> history = new ArrayList<>();
        for (SearchHistory row : LocalDataSource.getInstance().queryAll(SearchHistory.class)) {
            history.add(row.getKeyword());
        }
        // The rows arrive in the order queryAll returns them; reversing puts the last of them
        // first.
        Collections.reverse(history);
        mHistoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, history);
        lvHistory.setAdapter(mHistoryAdapter);
        lvHistory.setOnItemClickListener((parent, view, position, id) -> search(mHistoryAdapter.getItem(position)));

        rvHot.setLayoutManager(new LinearLayoutManager(this));
        // The popular words are wrapped into a single titled group, one Des per word, because
        // HotSearchAdapter takes a list of groups; tapping a word searches it.
        addDisposable(PostsRepository.getHotSearch().subscribe(searchBean -> {
            HotSearch.Classify hot = new HotSearch.Classify();
            hot.title = getString(R.string.hot_search);
            hot.des = new ArrayList<>();
            for (String word : searchBean.getWords()) {
                HotSearch.Classify.Des des = new HotSearch.Classify.Des();
                des.des = word;
                hot.des.add(des);
            }
            HotSearchAdapter adapter = new HotSearchAdapter(this, Collections.singletonList(hot));
            adapter.setFloatViewItemClickListener(this::search);
            rvHot.setAdapter(adapter);
        }, Throwable::printStackTrace));
    }

    private void suggest(String query) {
        // Disposing the previous request stops an older, slower response from replacing the list
        // for newer text.
        if (mSuggestion != null) {
            mSuggestion.dispose();
        }
        // Cleared at once so stale suggestions never sit beside the new text; an empty query
        // leaves the list empty.
        mSuggestAdapter.clear();
        if (query.isEmpty()) {
            return;
        }
        mSuggestion = PostsRepository.searchMatch(query).subscribe(searchBean -> {
            mSuggestAdapter.clear();
            mSuggestAdapter.addAll(searchBean.getWords());
        }, Throwable::printStackTrace);
        addDisposable(mSuggestion);
    }

    /** The search platforms the configuration offers; the chosen one becomes the default search. */
    private void chooseEngine() {
        // Results are moved to the main thread because the dialog is built in the callback;
        // names[i] comes from platforms.get(i), so the tapped index which picks the matching
        // platform.
        addDisposable(AppSetting.getInstance().getSearchPlatforms()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(platforms -> {
                    String[] names = new String[platforms.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = platforms.get(i).getName();
                    }
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.search_engine)
                            .setItems(names, (dialog, which) -> {
                                SearchplBean platform = platforms.get(which);
                                AppSetting.getInstance().setDefaultSearch(platform.getUrl());
                                // Refreshes the engine icon from the new default.
                                AppSetting.getInstance().setSearchSwitch(this, mIvEngine);
                            })
                            .show();
                }, Throwable::printStackTrace));
    }

    /** A web address opens as it is; words go to the default search platform. */
    public static String toUrl(String text) {
        if (isWebAddress(text)) {
            return text.contains("://") ? text : "http://" + text;
        }
        try {
            // Anything else is URL-encoded and appended to the default search prefix, so the words
            // red fox become the prefix followed by red+fox. UTF-8 is always supported, so the
            // checked exception is only rethrown unchecked.
            return AppSetting.getInstance().getDefaultSearch() + URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isWebAddress(String text) {
        return Patterns.WEB_URL.matcher(text).matches();
    }

    private void search(String text) {
        text = text.trim();
        if (text.isEmpty()) {
            return;
        }
        // In privacy mode the term is not written to SearchHistory.
        if (!AppSetting.getInstance().isPrivacyMode()) {
            LocalDataSource.getInstance().save(new SearchHistory(text));
        }
        String url = toUrl(text);
        // Only plain words are counted; addresses are not.
        if (!isWebAddress(text)) {
            countKeyword(text);
        }
        // getCallingActivity() is non-null only when this screen was started for a result. In that
        // case the address goes back as RESULT_WEB_URL under webUrl; otherwise MainActivity opens
        // with it under webViewUrl.
        if (getCallingActivity() != null) {
            setResult(MainActivity.RESULT_WEB_URL, new Intent().putExtra("webUrl", url));
        } else {
            startActivity(new Intent(this, MainActivity.class).putExtra("webViewUrl", url));
        }
        finish();
    }

    /** Searched words are counted for the daily statistics upload. */
    private static void countKeyword(String word) {
        // Guests are counted under user id 0.
        int userId = Utils.isLogin() ? MainApp.getUserInfo().getId() : 0;
        List<KeywordsBean> rows = LocalDataSource.getInstance().getQueryByWhere(KeywordsBean.class, "wd", word);
        // A new word starts at 1. For a known word, nums is set to the first matching row's count
        // plus one on every row whose wd equals it, so 3 becomes 4. The user id is written only
        // when the row is created.
        if (rows.isEmpty()) {
            LocalDataSource.getInstance().save(new KeywordsBean(word, 1, userId));
        } else {
            LocalDataSource.getInstance().getLiteOrm().update(WhereBuilder.create(KeywordsBean.class).where("wd= ?", word),
                    new ColumnsValue(new String[]{"nums"}, new Object[]{rows.get(0).getNums() + 1}), ConflictAlgorithm.None);
        }
    }
}
