/*
 * Lists the download tasks held by TaskDownloadManager and keeps each row's progress in step with
 * FileDownloader. onCreate binds the download service if needed, shows the empty state and stops
 * when there are no tasks, and otherwise sets up the adapter, mStatusUpdater and a
 * service-connection listener. Status callbacks are moved to the main thread and routed to
 * updateHolder, which finds the row by the task model's download id and updates it for that
 * status. Connect and disconnect events redraw the whole list, and the delete button wipes stored
 * task models, FileDownloader's task data and the in-memory list together.
 */
package com.misaren.explorer.activity.explorer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.github.nukc.stateview.StateView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.adapter.DownloadListAdapter;
import com.misaren.explorer.data.bean.explorer.TaskModel;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.management.fileDowndload.TaskDownloadManager;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.StorageHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

/**
 * 下载管理界面
 */
public class DownloadManageActivity extends BaseActivity {
    private static final String TAG = LogHelper.makeLogTag(DownloadManageActivity.class);
    private DownloadListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Kept so a later registerServiceConnectionListener call can remove the previous listener
     * before adding its replacement.
     */
    private FileDownloadConnectListener listener;
    private StateView stateView;
    private TextView mTvDelete;
    private TextView mTvDepthDelete;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DownloadManageActivity.class));
    }

    /**
     * 用于监听任务状态更新
     */
    TaskDownloadManager.DownloadStatusUpdater mStatusUpdater = new TaskDownloadManager.DownloadStatusUpdater() {
        @Override
        public void update(final BaseDownloadTask task) {
            // The task is re-emitted on the main thread so updateHolder can touch views whatever
            // thread update is called on; an exception thrown while updating is only logged, and
            // each call builds its own stream, so one failure does not affect later updates.
            Observable.just(task)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseDownloadTask>() {
                        @Override
                        public void accept(BaseDownloadTask task1) throws Exception {
                            updateHolder(task1);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogHelper.e("jh", throwable.getMessage());
                        }
                    });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manage);
        setToolbar("下载管理");
        recyclerView = findViewById(R.id.recycler_view);
        mTvDepthDelete = findViewById(R.id.tv_depth_delete);
        mTvDelete = findViewById(R.id.tv_delete);
        stateView = StateView.inject(this, true);
        stateView.showLoading();
        stateView.showContent();
        // Binding is requested only when the service is not connected yet; the connection listener
        // registered further down redraws the list once it connects.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }

        // With no tasks the method returns here, so the adapter, the status updater, the
        // connection listener and both button handlers are never set up.
        if (TaskDownloadManager.getImpl().getTaskList().size() == 0) {
            stateView.showEmpty();
            return;
        }

        adapter = new DownloadListAdapter();
        // Stable ids let updateHolder find a row through findViewHolderForItemId with the task
        // model's download id instead of a position.
        adapter.setHasStableIds(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Registered only when there is a list to update; onDestroy removes it so callbacks stop
        // reaching this screen after it is destroyed.
        TaskDownloadManager.getImpl().addUpdater(mStatusUpdater);
        // The listener reaches the activity only through this weak reference and does nothing once
        // the reference is cleared.
        registerServiceConnectionListener(new WeakReference<>(this));
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(DownloadManageActivity.this);
                builder.setTitle("删除").setMessage("确认删除所有下载任务？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the stored TaskModel rows, FileDownloader's own task
                                // records and the in-memory task list, then redraws the now-empty
                                // adapter and switches to the empty state.
                                LocalDataSource.getInstance().delete(TaskModel.class);
                                FileDownloader.getImpl().clearAllTaskData();
                                TaskDownloadManager.getImpl().getTaskList().clear();
                                adapter.notifyDataSetChanged();
                                stateView.showEmpty();
                                ToastUtils.show("下载清空");
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        mTvDepthDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideActivity.Companion.start(DownloadManageActivity.this);
            }
        });
    }

    /**
     * The redraw is posted to the UI thread because it is called from service-connection
     * callbacks. adapter stays null when onCreate returned early on an empty task list, so the
     * redraw is skipped then.
     */
    public void postNotifyDataChanged() {
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addUpdater in onCreate; calling it when onCreate returned early before adding
        // is harmless for this screen's flow.
        TaskDownloadManager.getImpl().removeUpdater(mStatusUpdater);
        super.onDestroy();
    }


    /**
     * Any listener this activity registered earlier is removed first, so repeated calls leave only
     * one listener redrawing the list. Both connect and disconnect lead to a full redraw through
     * postNotifyDataChanged.
     */
    private void registerServiceConnectionListener(final WeakReference<DownloadManageActivity> activityWeakReference) {
        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
        }
        listener = new FileDownloadConnectListener() {

            @Override
            public void connected() {
                if (activityWeakReference == null
                        || activityWeakReference.get() == null) {
                    return;
                }

                activityWeakReference.get().postNotifyDataChanged();
            }

            @Override
            public void disconnected() {
                if (activityWeakReference == null
                        || activityWeakReference.get() == null) {
                    return;
                }
                activityWeakReference.get().postNotifyDataChanged();
            }
        };

        FileDownloader.getImpl().addServiceConnectListener(listener);
    }

    /**
     * Maps one task's status onto its row. The row is found through the TaskModel stored as the
     * task's tag; a task with no tag, or whose row is not currently laid out, is skipped without
     * changing anything.
     */
    private void updateHolder(BaseDownloadTask task) {
        byte status = task.getStatus();
        LogHelper.e(TAG,status);
        TaskModel taskModel = (TaskModel) task.getTag();
        if (taskModel == null) return;
        DownloadListAdapter.TaskItemViewHolder holder = (DownloadListAdapter.TaskItemViewHolder)
                recyclerView.findViewHolderForItemId(taskModel.getDownloadId());
        if (holder == null) return;
        switch (status) {
            case FileDownloadStatus.paused:
                holder.updateNotDownloaded(status, task.getSmallFileSoFarBytes(),
                        task.getSmallFileTotalBytes());
                break;
            // On the first started callback with an empty name, the task's file name and total
            // size are stored and persisted, and the row's title is updated at once.
            case FileDownloadStatus.started:
                if (TextUtils.isEmpty(taskModel.getName())) {
                    taskModel.setName(task.getFilename());
                    taskModel.setTotalBytes(task.getSmallFileTotalBytes());
                    TaskDownloadManager.getImpl().updateTaskModel(taskModel);
                    holder.updateName(taskModel.getName());
                }
                holder.updateDownloading(status, task.getSmallFileSoFarBytes(),
                        task.getSmallFileTotalBytes());
                break;
            case FileDownloadStatus.pending:
                holder.updateDownloading(status, task.getSmallFileSoFarBytes(),
                        task.getSmallFileTotalBytes());
                break;
            case FileDownloadStatus.connected:
                // Same first-time fill as for started, so whichever of started or connected
                // arrives first with an empty name sets it.
                if (TextUtils.isEmpty(taskModel.getName())) {
                    taskModel.setName(task.getFilename());
                    taskModel.setTotalBytes(task.getSmallFileTotalBytes());
                    TaskDownloadManager.getImpl().updateTaskModel(taskModel);
                    holder.updateName(taskModel.getName());
                }
                // If the stored total is still zero or negative it is replaced by the task's
                // current total; e.g. stored 0 and task total 5242880 gives 5242880, saved through
                // updateTaskModel.
                if (taskModel.getTotalBytes() <= 0) {
                    taskModel.setTotalBytes(task.getSmallFileTotalBytes());
                    TaskDownloadManager.getImpl().updateTaskModel(taskModel);
                }
                holder.updateDownloading(status, task.getSmallFileSoFarBytes(),
                        task.getSmallFileTotalBytes());
                break;
            case FileDownloadStatus.progress:
                holder.updateDownloading(status, task.getSmallFileSoFarBytes(),
                        task.getSmallFileTotalBytes());
                break;
            case FileDownloadStatus.completed:
                // The target path and total are recorded only the first time completion is seen,
                // while the stored path is empty; updateDownloaded then receives the whole model.
                if (TextUtils.isEmpty(taskModel.getFilePath())) {
                    taskModel.setFilePath(task.getTargetFilePath());
                    taskModel.setTotalBytes(task.getSmallFileTotalBytes());
                    TaskDownloadManager.getImpl().updateTaskModel(taskModel);
                }
                holder.updateDownloaded(taskModel);
                break;
            case FileDownloadStatus.error:
                // On error a fixed prefix is removed from the URL (a URL without it stays the
                // same), the root path becomes the default download directory, and the download id
                // is recomputed from the new URL with the root path treated as a directory, so the
                // id matches the new URL and path pair.
                String url = taskModel.getUrl();
                String newUrl = url.replace("http://api.example/GOURL/HighSpeed?url=","");
                taskModel.setUrl(newUrl);
                taskModel.setRootPath(StorageHelper.getDefDownloadDirectory());
                int id = FileDownloadUtils.generateId(taskModel.getUrl(), taskModel.getRootPath(), true);
                taskModel.setDownloadId(id);
                holder.updateNotDownloaded(status, task.getSmallFileSoFarBytes(),
                        task.getSmallFileTotalBytes());
                break;
        }
    }
}
