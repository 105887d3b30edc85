/*
 * Shows the download tasks held by TaskDownloadManager as swipeable rows, each with a name, icon,
 * size, status, progress bar and one action button. On every bind a row's task is read again from
 * the manager by position. Bind also stores that position and the download id in the holder, so
 * the holder's click handlers can look the task up later. The action button and a tap on the row
 * open a finished file; the button also pauses a running task and starts or resumes the rest. The
 * swipe menu offers a details dialog and a delete that removes the task from the manager and
 * refreshes the whole list.
 */
package com.misaren.explorer.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.explorer.DownloadFileMsg;
import com.misaren.explorer.data.bean.explorer.TaskModel;
import com.misaren.explorer.management.fileBrowsing.SdCadActivity;
import com.misaren.explorer.management.fileDowndload.TaskDownloadManager;
import com.misaren.explorer.utils.FileUtils;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.OpenFileUtil;
import com.misaren.explorer.utils.StringUtils;
import com.misaren.explorer.utils.app.AppUtils;
import com.misaren.explorer.view.NumberProgressBar;
import com.misaren.explorer.view.SlideLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Download list adapter.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.TaskItemViewHolder> {

    /**
     * Called by each holder's swipe menu delete action. It removes the task from the manager and
     * rebinds every row, since the count shrinks and the positions after the removed task shift.
     */
    private OnItemOnLongClickListener mOnItemOnLongClickListener = new OnItemOnLongClickListener() {
        @Override
        public void onLongClick(View longClickView, TaskModel task, int position) {
            TaskDownloadManager.getImpl().deleteTask(task);
            notifyDataSetChanged();
        }
    };

    @Override
    public TaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder receives the same delete callback, held by the adapter.
        return new TaskItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_file, parent, false), mOnItemOnLongClickListener);
    }

    @Override
    public void onBindViewHolder(TaskItemViewHolder holder, int position) {
        // The task is fetched by position from the manager's list, so the manager's order decides
        // the row order; getItemCount reads the same manager.
        TaskModel model = TaskDownloadManager.getImpl().get(position);
        holder.mTvSize.setText(StringUtils.getDownloadSize(model.getTotalBytes()));
        final int id = model.getDownloadId();
        // update must run before the branches below. It cancels any file-details fetch left over
        // from the holder's previous row and records the id and position that the click handlers
        // and pause rely on.
        holder.update(id, position);

        String fileName = model.getName();
        // With an empty name the name view is not set, so a reused holder keeps the text it showed
        // before.
        if (!TextUtils.isEmpty(fileName)) {
            fileName = FileUtils.getFileNameNoEx(fileName);
            // Base names are shortened before the suffix is added back. For example, 24 characters
            // become 12, 30 become 10 and 45 become 15, while 20 or fewer stay whole.
            if (fileName.length() > 20 && fileName.length() < 30) {
                fileName = fileName.substring(0, fileName.length() / 2);
            } else if (fileName.length() >= 30) {
                fileName = fileName.substring(0, fileName.length() / 3);
            }
            // The suffix is taken from the full original name, so a shortened base still ends with
            // its real extension. For example, a 24-character base shows its first 12 characters,
            // then the dot and the original suffix.
            fileName += "." + FileUtils.fileSuffix(model.getName());
            holder.updateName(fileName);
        }
        holder.mIvIcon.setImageDrawable(FileUtils.fileIcon(holder.itemView.getContext(), FileUtils.fileSuffix(model.getName())));
        final int status = TaskDownloadManager.getImpl().getStatus(model);
        // Replaces the total-only text set at the start of bind with so-far against total from the
        // downloader; the downloaded branch below sets the size text once more.
        holder.mTvSize.setText(StringUtils.getDownloadPerSize(FileDownloader.getImpl().getSoFar(id), FileDownloader.getImpl().getTotal(id)));
        holder.mBtnAction.setTag(model);
        // Checked first, so whenever isExist is false the row takes the not-downloaded layout,
        // whatever the status says; only the remaining tasks reach the status checks.
        if (!TaskDownloadManager.isExist(model)) {
            holder.updateNotDownloaded(status, FileDownloader.getImpl().getSoFar(id), FileDownloader.getImpl().getTotal(id));
        } else if (TaskDownloadManager.isDownloaded(status)) {
            holder.updateDownloaded(model);
        } else if (TaskDownloadManager.isDownloading(status)) {
            // Running tasks take their so-far and total counts from the manager rather than from
            // the downloader.
            holder.updateDownloading(status, TaskDownloadManager.getImpl().getSoFar(id), TaskDownloadManager.getImpl().getTotal(id));
        } else {
            // Every status that is neither finished nor running takes the not-downloaded layout,
            // which picks its labels from the status itself.
            holder.updateNotDownloaded(status, FileDownloader.getImpl().getSoFar(id), FileDownloader.getImpl().getTotal(id));
        }
    }

    @Override
    public int getItemCount() {
        // Count and rows both come from the manager, so the manager must change before the adapter
        // is told to refresh.
        return TaskDownloadManager.getImpl().getTaskCounts();
    }

    @Override
    public long getItemId(int position) {
        // Each row's item id is its task's download id, not its position.
        return TaskDownloadManager.getImpl().get(position).getDownloadId();
    }

    /**
     * The type Task item view holder.
     */
    public static class TaskItemViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvName;
        private TextView mTvSize;
        private TextView mTvStatus;
        private ImageView mIvIcon;
        private Button mBtnAction;
        private NumberProgressBar mProgressBar;

        /**
         * The Download id.
         */
        private int downloadId;
        /**
         * The Position.
         */
        private int position;

        private TextView mTvStick;
        private TextView mTvDelete;
        private SlideLayout mSlSlide;
        /**
         * The file details fetch of the row last shown as downloaded.
         */
        private Disposable mFileMsg;

        /**
         * Wires the handlers once per holder. They read position and downloadId only at click
         * time, so they follow whichever row update last bound.
         */
        public TaskItemViewHolder(View itemView, OnItemOnLongClickListener longClickListener) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mTvSize = itemView.findViewById(R.id.tv_size);
            mTvStatus = itemView.findViewById(R.id.tv_status);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mBtnAction = itemView.findViewById(R.id.btn_action);
            mProgressBar = itemView.findViewById(R.id.progress_bar);
            mTvStick = itemView.findViewById(R.id.tv_stick);
            mTvDelete = itemView.findViewById(R.id.tv_delete);
            mSlSlide = itemView.findViewById(R.id.sl_slide);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row acts only for a finished task whose file exists, and then
                    // opens the file; in every other state the tap is ignored.
                    TaskModel model = TaskDownloadManager.getImpl().get(position);
                    if (TaskDownloadManager.isDownloaded(TaskDownloadManager.getImpl().getStatus(model))) {
                        if (TaskDownloadManager.isExist(model)) {
                            OpenFileUtil.INSTANCE.openFile(v.getContext(), model);
                        }
                    }
                }
            });

            mTvStick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the swipe menu before the dialog is shown.
                    mSlSlide.setOpen(false, true);

                    // The details dialog shows the task's URL and location. Its positive button
                    // copies the URL to the clipboard, and its negative button opens the file
                    // browser at the task's root path.
                    AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                    builder.setMessage("详情");
                    View layout = LayoutInflater.from(itemView.getContext()).inflate(R.layout.dialog_download_details, null, true);
                    TextView mTvDownloadUrl = layout.findViewById(R.id.tv_download_url);
                    TextView mTvDownloadPath = layout.findViewById(R.id.tv_download_path);

                    builder.setView(layout);
                    TaskModel model = TaskDownloadManager.getImpl().get(position);

                    mTvDownloadUrl.setText(model.getUrl());

                    // The file path is preferred; the plain path is shown only when the file path
                    // is empty.
                    if (TextUtils.isEmpty(model.getFilePath()))
                        mTvDownloadPath.setText(model.getPath());
                    else
                        mTvDownloadPath.setText(model.getFilePath());

                    builder.setPositiveButton("复制链接", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            StringUtils.copyText(itemView.getContext(), mTvDownloadUrl.getText().toString());
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("打开目录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SdCadActivity.start(itemView.getContext(), model.getRootPath());
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            mTvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSlSlide.setOpen(false, true);
                    // Delete goes through the adapter's shared callback, passing the task at the
                    // stored position and the holder's current adapter position.
                    if (longClickListener != null) {
                        TaskModel model = TaskDownloadManager.getImpl().get(position);
                        longClickListener.onLongClick(view, model, getAdapterPosition());
                    }
                }
            });

            mBtnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task comes from the tag set during bind, not from the stored position.
                    final TaskModel model = (TaskModel) mBtnAction.getTag();
                    final int status = TaskDownloadManager.getImpl().getStatus(model);
                    LogHelper.e("taskActionBtn", "onClick - " + status);
                    // Opening needs both a finished status and an existing file. A finished task
                    // whose file is gone falls to the last branch and is started again.
                    if (TaskDownloadManager.isDownloaded(status) && TaskDownloadManager.isExist(model)) {
                        OpenFileUtil.INSTANCE.openFile(v.getContext(), model);
                    } else if (TaskDownloadManager.isDownloading(status)) {
                        // Pauses by the download id stored at bind time.
                        TaskDownloadManager.getImpl().pause(downloadId);
                    } else {// start
                        // Starts or resumes every task that is neither openable nor running.
                        TaskDownloadManager.getImpl().startDownload(model);
                    }
                }
            });
        }

        /**
         * Update.
         *
         * @param id       the id
         * @param position the position
         */
        public void update(int id, final int position) {
            // Disposing here stops a pending file-details fetch for the old row from writing a
            // name into this holder after it shows another task.
            if (mFileMsg != null) {
                mFileMsg.dispose();
            }
            this.downloadId = id;
            this.position = position;
        }

        /**
         * Update name.
         *
         * @param fileName the file name
         */
        public void updateName(String fileName) {
            mTvName.setText(fileName);
        }

        /**
         * Update downloaded.
         */
        public void updateDownloaded(TaskModel model) {
            // A finished task shows a full bar: a max of 1 with a progress of 1.
            mProgressBar.setMax(1);
            mProgressBar.setProgress(1);
            mBtnAction.setTag(model);
            mBtnAction.setText(R.string.open);
            mTvStatus.setText(R.string.status_completed);

            // With no byte total, file details are fetched on an io thread and the returned name
            // is shown in the size field on the main thread. Failures are only logged. The fetch
            // is dropped when the holder is bound to another row.
            if (model.getTotalBytes() == 0) {
                mFileMsg = AppUtils.getFileMsg(model.getUrl()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<DownloadFileMsg>() {
                            @Override
                            public void accept(DownloadFileMsg msg) throws Exception {
                                mTvSize.setText(msg.getName());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogHelper.e("jh", throwable.getMessage());
                            }
                        });
            } else {
                mTvSize.setText(StringUtils.getDownloadSize(model.getTotalBytes()));
            }
        }

        /**
         * Update not downloaded.
         *
         * @param status          the status
         * @param sofar           the sofar
         * @param total           the total
         */
        public void updateNotDownloaded(final int status, final long sofar, final long total) {
            // A percentage is used only when both counts are positive; for example, 250 of 1000
            // bytes gives 25 on a bar of 100. Otherwise the bar is empty on a max of 1, which also
            // avoids dividing by a zero total.
            if (sofar > 0 && total > 0) {
                mProgressBar.setMax(100);
                mProgressBar.setProgress((int) (((float) sofar / total) * 100));
            } else {
                mProgressBar.setMax(1);
                mProgressBar.setProgress(0);
            }
            // Where default sits inside the switch does not matter, because Java tries every case
            // label first. Any status other than the four listed shows not downloaded with a
            // download button.
            switch (status) {
                case FileDownloadStatus.error:
                    mTvStatus.setText(R.string.status_error);
                    mBtnAction.setText(R.string.retry);
                    break;
                case FileDownloadStatus.paused:
                    mTvStatus.setText(R.string.status_pause);
                    mBtnAction.setText(R.string.continues);
                    break;
                default:
                    mTvStatus.setText(R.string.status_not_downloaded);
                    mBtnAction.setText(R.string.download);
                    break;
                case FileDownloadStatus.pending:
                    mTvStatus.setText(R.string.status_pending);
                    mBtnAction.setText(R.string.await);
                    break;
                case FileDownloadStatus.started:
                    mTvStatus.setText(R.string.status_started);
                    mBtnAction.setText(R.string.pause);
                    break;
            }

        }

        /**
         * Update downloading.
         *
         * @param status          the status
         * @param sofar           the sofar
         * @param total           the total
         */
        public void updateDownloading(final int status, final long sofar, final long total) {
            // The bar runs to 100. For example, 512 of 2048 bytes gives 25; the float cast keeps
            // the fraction before it is scaled.
            mProgressBar.setMax(100);
            mProgressBar.setProgress((int) (((float) sofar / total) * 100));
            mTvSize.setText(StringUtils.getDownloadPerSize(sofar, total));
            switch (status) {
                case FileDownloadStatus.pending:
                    mTvStatus.setText(R.string.status_pending);
                    mBtnAction.setText(R.string.await);
                    break;
                case FileDownloadStatus.started:
                    mTvStatus.setText(R.string.status_started);
                    break;
                case FileDownloadStatus.connected:
                    mTvStatus.setText(R.string.status_connected);
                    break;
                case FileDownloadStatus.progress:
                    mTvStatus.setText(R.string.status_progress);
                    break;
                default:
                    // A status without its own label has its number formatted into the downloading
                    // string.
                    mTvStatus.setText(MainApp.getInstance().getString(R.string.status_downloading, status));
                    break;
            }
            // Set after the switch, so the button reads pause for every running status.
            mBtnAction.setText(R.string.pause);

        }
    }

    /**
     * Callback for removing a row's task. The adapter's only implementation deletes the task and
     * refreshes the list.
     */
    interface OnItemOnLongClickListener {
        /**
         * On long click.
         *
         * @param longClickView the long click view
         * @param task          the task
         * @param position      the position
         */
        void onLongClick(View longClickView, TaskModel task, int position);
    }
}
