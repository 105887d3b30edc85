/*
 * Lists saved browsing history, newest first, and lets the user reopen one entry or wipe all of
 * them. onCreate reads every WebViewHistory row through LiteOrm into the adapter and moves the
 * StateView between loading, content and empty. Tapping a row posts a LoadWebUrlEvent on RxBus
 * with that entry's URL and closes the screen. The delete action clears the stored rows and the
 * shown list together.
 */
package com.misaren.explorer.activity.explorer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.github.nukc.stateview.StateView;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.adapter.WebHistoryAdapter;
import com.misaren.explorer.data.bean.explorer.WebViewHistory;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.event.LoadWebUrlEvent;
import com.misaren.explorer.utils.RxBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebHistoryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private WebHistoryAdapter adapter;
    private TextView tvDelete;
    StateView stateView;


    public static void start(Context context) {
        Intent starter = new Intent(context, WebHistoryActivity.class);
        context.startActivity(starter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_history);
        recyclerView = findViewById(R.id.recycler);
        setToolbar("历史记录");
        stateView = StateView.inject(this);
        stateView.showLoading();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WebHistoryAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // Synchronous read on the main thread. The result is reversed below so the last row
        // returned shows at the top; for example, rows returned as A, B, C appear as C, B, A.
        List<WebViewHistory> list = LocalDataSource.getInstance().getLiteOrm().query(WebViewHistory.class);
        stateView.showContent();
        // showContent runs first so the loading indicator is replaced when there are rows; an
        // empty result switches on to the empty view.
        if (list.size() == 0){
            stateView.showEmpty();
        }else{
            Collections.reverse(list);
            adapter.addData(list);
        }
        tvDelete = findViewById(R.id.tv_delete);

        // Taken once, after addData, so both handlers below work from the list the adapter
        // returned at this point.
        List<WebViewHistory> data = adapter.getData();
        tvDelete.setOnClickListener(v -> {
            new AlertDialog.Builder(this)
                    .setTitle("删除")
                    .setMessage("确认删除所有历史记录？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes every stored history row, then empties the in-memory list
                            // and refreshes, so the screen matches the database.
                            LocalDataSource.getInstance().delete(WebViewHistory.class);
                            data.clear();
                            adapter.notifyDataSetChanged();

                           stateView.showEmpty();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        });
        adapter.setOnItemCkListener((position, v, bean)-> {
            // Guards against a stale position, such as a tap that arrives after the list was
            // cleared, which would otherwise make get throw IndexOutOfBoundsException.
            if (!data.isEmpty() && data.size()>position){
                WebViewHistory webViewHistory = data.get(position);
                RxBus.post(new LoadWebUrlEvent(webViewHistory.getWebUrl()));
                finish();
            }
        }

        );


    }
}
