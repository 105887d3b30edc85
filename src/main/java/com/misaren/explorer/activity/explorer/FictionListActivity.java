/*
 * Shows a novel bookshelf in two lists: a horizontal strip built from every locally stored Fiction
 * row in reverse query order, and a three-column grid of shelved books. The grid is filled from
 * those same local rows when the user is not logged in and from ExplorerRepository otherwise.
 * initView rebuilds both lists with fresh adapters on every onResume, and the long-press delete
 * calls it again to refresh. An RxBus subscription made once in onCreate replaces a grid entry
 * when an update event carries a book with the same id, and tapping any entry opens it through
 * XiaoShuo.
 */
package com.misaren.explorer.activity.explorer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.nukc.stateview.StateView;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.data.bean.explorer.Fiction;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.data.repository.ExplorerRepository;
import com.misaren.explorer.event.OnUpdateXiaoShuoEvent;
import com.misaren.explorer.ireader.XiaoShuo;
import com.misaren.explorer.net.ResponseWrapper;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.app.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 小说书架
 */
public class FictionListActivity extends BaseActivity {
    private static final String TAG = LogHelper.makeLogTag(FictionListActivity.class);
    /**
     * Each instance of this screen has its own adapters. Each initView call replaces both.
     */
    private FictionListAdapter mAdapter;
    private FictionListAdapter mRecentAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecentRecycler;
    private StateView mStateView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FictionListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fiction_list);
        // Subscribed once here rather than in initView, so repeated onResume calls do not stack
        // event subscriptions; the handler reads whichever grid adapter initView installed last.
        onUpdateXiaoShuo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here reloads both lists from storage or the server each time the screen comes
        // to the front.
        initView();
    }

    private void initView() {
        mRecentRecycler = findViewById(R.id.recent_recycler);
        mRecyclerView = findViewById(R.id.recycler_view);
        // Reversing puts the last row returned by the query first; the same reversed list feeds
        // the strip and, when logged out, the grid.
        List<Fiction> recentFictionList = LocalDataSource.getInstance().getLiteOrm().query(Fiction.class);
        Collections.reverse(recentFictionList);
        mRecentAdapter = new FictionListAdapter(mOnFictionListener);
        StateView recentStateView = StateView.inject(mRecentRecycler, true);
        mRecentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecentRecycler.setAdapter(mRecentAdapter);
        if (recentFictionList.size() == 0) {
            recentStateView.showEmpty();
        } else {
            recentStateView.showContent();
            // Only indices 0 to 10 are added, so the strip shows at most 11 entries; e.g. 15
            // stored rows give 11.
            for (int i = 0; i < recentFictionList.size(); i++){
                if(i <= 10) mRecentAdapter.add(recentFictionList.get(i));
            }
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new FictionListAdapter(mOnFictionListener);
        mRecyclerView.setAdapter(mAdapter);
        mStateView = StateView.inject(mRecyclerView, true);
        setToolbar("小说书架");

        // Logged out, the grid shows stored rows whose isRecent flag is false, so flagged rows
        // appear only in the strip. Logged in, the grid waits for the server list, and the retry
        // action fetches it again.
        if (!Utils.isLogin()) {//未登录
            List<Fiction> list = new ArrayList<Fiction>();
            for (Fiction fiction : recentFictionList){
                if (fiction.isRecent()) continue;
                list.add(fiction);
            }
            if (list.size() == 0) {
                mStateView.showEmpty();
            } else {
                mStateView.showContent();
                mAdapter.addAll(list);
            }
        } else {
            mStateView.showLoading();
            getFictionList();
            mStateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
                @Override
                public void onRetryClick() {
                    getFictionList();
                }
            });
        }
    }

    /**
     * Appends the fetched books to the current grid adapter; initView installs a fresh adapter
     * before calling this, so books are not duplicated across resumes. An empty list shows the
     * empty state and any error shows the retry view.
     */
    private void getFictionList() {
        addDisposable(ExplorerRepository.getXiaoShuoList().subscribe(new Consumer<List<Fiction>>() {
            @Override
            public void accept(List<Fiction> list) throws Exception {
                mStateView.showContent();
                if (list.size() == 0) {
                    mStateView.showEmpty();
                } else {
                    mAdapter.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mStateView.showRetry();
            }
        }));
    }

    private void onUpdateXiaoShuo() {
        addDisposable(RxBus.register(OnUpdateXiaoShuoEvent.class).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OnUpdateXiaoShuoEvent>() {
                    @Override
                    public void accept(OnUpdateXiaoShuoEvent onUpdateXiaoShuoEvent) throws Exception {
                        // Finds the first grid entry whose id equals the event book's id and swaps
                        // it in place; a book not on the grid is ignored, and the recent strip is
                        // never touched here.
                        Fiction fiction = onUpdateXiaoShuoEvent.fiction;
                        int position = -1;
                        int size = mAdapter.getList().size();
                        for (int i = 0; i < size; i++){
                            Fiction fictionTemp = mAdapter.getList().get(i);
                            if (fiction.getId() == fictionTemp.getId()){
                                position = i;
                                break;
                            }
                        }
                        if (position >= 0) {
                            mAdapter.updateItem(fiction,position);
                        }
                    }
                },

                new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        LogHelper.e(TAG, throwable);
                    }
                }));
    }

    /**
     * Shared by both adapters; a null book is ignored, any other opens the reader with the book's
     * URL and title.
     */
    private OnFictionListener mOnFictionListener = new OnFictionListener() {
        @Override
        public void onFictionClick(Fiction fiction) {
            if (fiction != null) {
                LogHelper.i("onFictionClick", fiction.getTitle());
                LogHelper.i("onFictionClick", fiction.getUrl());
                XiaoShuo.getInstance().startXsMode(FictionListActivity.this,fiction.getUrl(),fiction.getTitle());
            }
        }
    };

    /**
     * Declared as an inner class so its holders' dialog callbacks can call the activity's
     * initView.
     */
    class FictionListAdapter extends RecyclerView.Adapter<FictionListAdapter.FictionHolder> {

        private OnFictionListener mListener;
        /**
         * getList hands out this live list itself, so changes made through it bypass the adapter's
         * notify calls.
         */
        private List<Fiction> mFictionList = new ArrayList<>();

        public FictionListAdapter(OnFictionListener listener) {
            mListener = listener;
        }

        @Override
        public FictionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Strip and grid items inflate the same layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fiction_recent, parent, false);
            return new FictionHolder(view, mFictionList, mListener);
        }

        @Override
        public void onBindViewHolder(FictionHolder holder, int position) {

            Fiction fiction = mFictionList.get(position);
            // With a cover URL Glide loads the image and the text cover is hidden; without one the
            // title is shown on a text cover. Both branches set visibility because holders are
            // recycled between books.
            if (!TextUtils.isEmpty(fiction.getImage())) {
                Glide.with(holder.itemView.getContext())
                        .load(fiction.getImage())
                        .apply(RequestOptions.centerCropTransform())
                        .into(holder.mIvCover);
                holder.mLayoutCoverText.setVisibility(View.GONE);
            } else {
                holder.mLayoutCoverText.setVisibility(View.VISIBLE);
                holder.mTvCoverTitle.setText(fiction.getTitle());
            }
            holder.mTvTitle.setText(fiction.getTitle());
        }

        @Override
        public int getItemCount() {

            return mFictionList.size();
        }

        public List<Fiction> getList() {
            return mFictionList;
        }

        public void addAll(List<Fiction> list) {
            // Notifies only the appended range; e.g. 4 existing rows plus 3 new ones notifies
            // positions 4 to 6.
            int startPosition = mFictionList.size();
            mFictionList.addAll(list);
            notifyItemRangeInserted(startPosition, list.size());
        }

        public void add(Fiction fiction) {
            mFictionList.add(fiction);
            notifyDataSetChanged();
        }

        public void updateItem(Fiction fiction,int position){
            // Removing and re-adding at the same index keeps the size and every other position
            // unchanged, so only that one row is redrawn.
            mFictionList.remove(position);
            mFictionList.add(position,fiction);
            notifyItemChanged(position);
        }

        class FictionHolder extends RecyclerView.ViewHolder {

            private ImageView mIvCover;
            private TextView mTvTitle;
            private FrameLayout mLayoutCoverText;
            private TextView mTvCoverTitle;

            /**
             * The holder keeps the adapter's own list, so a click reads the book at the holder's
             * current position in that list.
             */
            public FictionHolder(View itemView, final List<Fiction> mFictionList, final OnFictionListener listener) {
                super(itemView);
                mIvCover = itemView.findViewById(R.id.iv_cover);
                mTvTitle = itemView.findViewById(R.id.tv_title);
                mLayoutCoverText = itemView.findViewById(R.id.layout_cover_text);
                mTvCoverTitle = itemView.findViewById(R.id.tv_cover_title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {

                            listener.onFictionClick(mFictionList.get(getAdapterPosition()));
                        }
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                        builder.setTitle("删除");
                        builder.setMessage("是否从书架上移除？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When logged in, the server delete is sent without waiting. Its
                                // failure is only logged, and the local delete below runs either
                                // way; the lists are rebuilt once the request has finished.
                                if (Utils.isLogin()) {
                                    // The book is read at the holder's layout position when
                                    // confirm is tapped, and only its id is sent to the server.
                                    ExplorerRepository.delXiaoShuo(mFictionList.get(getLayoutPosition()).getId()).subscribe(new Consumer<ResponseWrapper>() {
                                        @Override
                                        public void accept(ResponseWrapper response) throws Exception {
                                            initView();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            LogHelper.e("jh", throwable.getMessage());
                                            initView();
                                        }
                                    });
                                }

                                // Every local Fiction row whose url column equals this book's URL
                                // is removed; the strip reads the same table, so the book leaves
                                // it too.
                                LocalDataSource.getInstance().getLiteOrm().delete(
                                        new WhereBuilder(Fiction.class)
                                                .and()
                                                .equals("url", mFictionList.get(getLayoutPosition()).getUrl()));
                                // Both lists are rebuilt from storage. When logged in, that
                                // waits for the delete request, so the shelf fetched from the
                                // server no longer has the book.
                                if (!Utils.isLogin()) {
                                    initView();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        // Returning true consumes the long press, so the normal click listener
                        // does not also fire.
                        return true;
                    }
                });
            }
        }
    }


    /**
     * Implemented once in the activity and passed to both adapters and to every holder they
     * create.
     */
    interface OnFictionListener {
        void onFictionClick(Fiction fiction);
    }


}
