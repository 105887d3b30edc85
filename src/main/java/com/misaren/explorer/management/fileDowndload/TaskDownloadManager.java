/*
 * Keeps one shared, in-memory list of download tasks, loaded newest first from the LiteOrm
 * database, starts downloads through FileDownloader and writes task changes back to the database.
 * startDownload(url, name) refuses a URL whose earlier file is still on disk, picks a free file
 * name in the default download directory, and passes a new TaskModel to startDownload(TaskModel),
 * which records it and starts a FileDownloader task tagged with that model. A single listener
 * handles every callback: it lets the library update the notification, then passes the task to
 * each registered DownloadStatusUpdater. On completion it also stores the final file path and
 * size. NotificationItem draws each task's notification with its status text and percent progress.
 */
package com.misaren.explorer.management.fileDowndload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.explorer.DownloadManageActivity;
import com.misaren.explorer.data.bean.explorer.TaskModel;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.OpenFileUtil;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>
 * 文件功能说明：下载任务管理
 */
public class TaskDownloadManager {
    /**
     * Declared before listener on purpose: field initializers run in textual order, so the helper
     * is non-null when the listener is built with it below.
     */
    private FileDownloadNotificationHelper<NotificationItem> mNotificationHelper = new FileDownloadNotificationHelper<>();

    /**
     * The same list object is returned by getTaskList, so callers see and can change it directly;
     * addTask inserts at index 0 to keep the newest-first order of the initial query.
     */
    private List<TaskModel> mTaskList;

    /**
     * Observers called on every listener callback; addUpdater keeps out duplicates by equals.
     */
    private ArrayList<DownloadStatusUpdater> mUpdaterList;
    /**
     * Matched against the whole name without extension: "abc_12" matches, but "abc_" and "abc_x"
     * do not.
     */
    private String pattern = ".*_\\d+";//regex:abc_1

    /**
     * Runs once, through HolderClass, and reads the database at that moment, so the database must
     * be usable when getImpl is first called.
     */
    public TaskDownloadManager() {
        mTaskList = new ArrayList<>();
        mTaskList.addAll(getAllTasks());
        mUpdaterList = new ArrayList<>();
    }

    /**
     * Holder idiom: the JVM initializes INSTANCE only when getImpl first touches HolderClass, and
     * class initialization happens exactly once.
     */
    private static final class HolderClass {
        private static final TaskDownloadManager INSTANCE = new TaskDownloadManager();
    }

    public static TaskDownloadManager getImpl() {
        return HolderClass.INSTANCE;
    }

    public List<TaskModel> getTaskList() {
        return mTaskList;
    }

    /**
     * 获取所有的模型数据
     */

    private List<TaskModel> getAllTasks() {
        QueryBuilder builder = new QueryBuilder(TaskModel.class).orderBy("id DESC");
        return LocalDataSource.getInstance().getLiteOrm().query(builder);
    }


    /**
     * Only reports the FileDownloader service connection; nothing in this class waits for it.
     */
    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /**
     * 开始下载
     */
    public void startDownload(String url, String name) {

        // A URL is refused only when a listed task with that URL still has its file on disk, so a
        // download whose file was deleted runs again as a new model.
        boolean isDownload = true;
        if (!mTaskList.isEmpty()) {
            for (TaskModel task : mTaskList) {
                if (task.getUrl().equals(url)) {
                    File file = new File(task.getPath());
                    if (file.exists()) {
                        isDownload = false;
                    }
                }
            }
        }
        if (isDownload) {
            TaskModel model = new TaskModel();
            model.setUrl(url);
            // Yields a file in the download directory that does not exist yet, or null for empty
            // names and names without a dot.
            File file = reNameFile(StorageHelper.getDefDownloadDirectory(), name, pattern);
            if (file != null) {
                model.setRootPath(StorageHelper.getDefDownloadDirectory());
                // The id is derived from URL plus path, so downloading the same URL again under a
                // renamed file produces a new downloadId.
                model.setPath(FileDownloadUtils.generateFilePath(StorageHelper.getDefDownloadDirectory(), file.getName()));
                model.setDownloadId(FileDownloadUtils.generateId(model.getUrl(), model.getPath()));
                model.setName(file.getName());
                startDownload(model);
            } else {
                ToastUtils.show("文件名有误");
            }
        } else {
            ToastUtils.show("该文件已经下载过了");
        }
    }

    /**
     * Trace: if "a.txt" exists, it tries "a_1.txt", then "a_2.txt". If "a_3.txt" exists, it tries
     * "a_4.txt", then "a_5.txt". Each pass starts again from the original name plus i, never from
     * the last candidate.
     */
    private File reNameFile(String path, String name, String pattern) {

        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(name)) {
            return null;
        }
        // Keeps only the last path segment, so "dir/a.txt" becomes "a.txt".
        name = new File(name).getName();
        if (TextUtils.isEmpty(name)) {
            return null;
        } else if (name.contains(".")) {//有后缀
            File file = new File(path, name);
            if (!file.exists()) {
                return file;
            } else {
                int i = 0;
                do {
                    i++;
                    //获取文件名
                    String fullName = name.substring(0, name.lastIndexOf("."));
                    //后缀
                    String houZhui = name.substring(name.lastIndexOf("."));

                    // Example: base "a_3" gives prefix "a" and suffix 3 + i.
                    if (Pattern.matches(pattern, fullName)) {//以_数字结尾

                        String fileName = fullName.substring(0, fullName.lastIndexOf("_"));

                        try {
                            fileName = fileName + "_" + (Integer.parseInt(fullName.substring(fullName.lastIndexOf("_") + 1)) + i);

                        } catch (NumberFormatException e) {//解析失败时改用序号
                            e.printStackTrace();
                            fileName = fileName + "_" + i;
                        }
                        fileName = fileName + houZhui;
                        file = new File(path, fileName);

                        if (!file.exists()) {
                            return file;
                        }
                    } else {//abc转abc_1
                        fullName = fullName + "_" + i;
                        file = new File(path, fullName + houZhui);
                        if (!file.exists()) {
                            return file;
                        }
                    }
                } while (file.exists());
                return file;
            }
        } else {
            // Names without a dot get this toast and then fall through to return null.
            ToastUtils.show("文件名有误");
        }
        return null;
    }

    /**
     * 开始下载
     */
    public void startDownload(TaskModel task) {

        // && binds tighter than ||. The model is offered to addTask when its stored file path is
        // set but missing, or when no listed task has its downloadId. addTask still refuses known
        // ids, so a listed task is never added twice.
        if (task.getFilePath()!=null&&!new File(task.getFilePath()).exists()||
                getTaskById(task.getDownloadId()) == null) {
            //如果是修复就不用添加进数据库
            addTask(task);
        }
        BaseDownloadTask baseDownloadTask =
                FileDownloader.getImpl().create(task.getUrl());
        // The Referer header is the download URL itself. The target path is rebuilt from the
        // model's name in the default directory rather than read from task.getPath(); for models
        // from startDownload(url, name) the two agree.
        baseDownloadTask.
                addHeader("Referer", task.getUrl()).
                setPath(FileDownloadUtils.generateFilePath(StorageHelper.getDefDownloadDirectory(), task.getName())).//只能为准确的路径，不能为文件夹
                setListener(listener);
        // listener.create reads this tag to title the notification, so every task using the
        // listener must carry a TaskModel tag.
        baseDownloadTask.setTag(task);
        baseDownloadTask.start();
        ToastUtils.show("已加入下载列表，正在下载...");
    }

    /**
     * 删除下载任务
     */

    public void deleteTask(TaskModel task) {
        // The database row goes first, then the list entry. A file path is set only by the
        // completed callback, so finished tasks are cleared with that path, while unfinished ones
        // are only paused.
        LocalDataSource.getInstance().delete(task);
        mTaskList.remove(task);
        LogHelper.i("deleteTask", "getDownloadId" + task.getDownloadId() + task.getFilePath());

        if (task.getFilePath() != null) {

            FileDownloader.getImpl().clear(task.getDownloadId(), task.getFilePath());
        } else {
            FileDownloader.getImpl().pause(task.getDownloadId());
        }
    }

    /**
     * Returns -1 for null or for a downloadId already listed; otherwise it inserts at the front of
     * the list before saving, and returns LiteOrm's save result.
     */
    public long addTask(TaskModel task) {
        //如果为空
        if (task == null) {
            return -1;
        }
        if (getTaskById(task.getDownloadId()) != null) {//已经存在了
            return -1;
        }
        mTaskList.add(0, task);
        return LocalDataSource.getInstance().getLiteOrm().save(task);
    }

    public TaskModel get(int position) {
        return mTaskList.get(position);
    }


    /**
     * Linear scan that returns the first match, or null when no task has that id.
     */
    public TaskModel getTaskById(int downloadId) {

        for (TaskModel task : mTaskList) {
            if (task.getDownloadId() == downloadId) {
                return task;
            }
        }
        return null;
    }

    /**
     * 获取任务的状态
     */
    public int getStatus(TaskModel task) {
        // Looks up status by the path set when the model was created, not by the file path filled
        // in on completion.
        return FileDownloader.getImpl().getStatus(task.getDownloadId(), task.getPath());
    }

    /**
     * 更新
     */
    public void updateTaskModel(TaskModel task) {
        // Writes only to the database. List entries change only when the caller passes the object
        // held in the list.
        LocalDataSource.getInstance().getLiteOrm().update(task);

    }


    /**
     * 获取任务的总共大小
     */
    public long getTotal(int downloadId) {
        return FileDownloader.getImpl().getTotal(downloadId);
    }

    /**
     * 获取任务的现在大小
     */
    public long getSoFar(int downloadId) {
        return FileDownloader.getImpl().getSoFar(downloadId);
    }

    /**
     * 获得任务的数量
     */
    public int getTaskCounts() {
        return mTaskList.size();
    }

    /**
     * 暂停下载
     */
    public void pause(int downloadId) {
        FileDownloader.getImpl().pause(downloadId);
    }


    public void addUpdater(DownloadStatusUpdater updater) {
        //防止重复添加相同updater
        if (!mUpdaterList.contains(updater)) {
            mUpdaterList.add(updater);
        }
    }

    public boolean removeUpdater(DownloadStatusUpdater updater) {
        return mUpdaterList.remove(updater);
    }

    private void update(BaseDownloadTask baseDownloadTask) {
        // Iterates over a shallow clone, so an updater may add or remove updaters during its
        // callback without a ConcurrentModificationException.
        for (DownloadStatusUpdater updater : ((List<DownloadStatusUpdater>) mUpdaterList.clone())) {
            updater.update(baseDownloadTask);
        }
    }

    public interface DownloadStatusUpdater {

        void update(BaseDownloadTask baseDownloadTask);
    }


    /**
     * The file path is filled in only when a download completes, so unfinished tasks report false.
     */
    public static boolean isExist(TaskModel task) {

        if (task == null || task.getFilePath() == null) {
            return false;
        } else {
            return new File(task.getFilePath()).exists();
        }
    }

    /**
     * 通过状态判断是否下载完毕
     */

    public static boolean isDownloaded(int status) {
        return status == FileDownloadStatus.completed;
    }

    /**
     * 通过状态来判断是否下载中
     */

    public static boolean isDownloading(int status) {
        // Queued, started, connecting and progressing count as downloading; paused, completed,
        // error and the other states return false.
        return status == FileDownloadStatus.started ||
                status == FileDownloadStatus.connected ||
                status == FileDownloadStatus.pending ||
                status == FileDownloadStatus.progress;
    }

    /**
     * Each callback first calls super, keeping the library's notification handling, and then fans
     * the task out to the updaters.
     */
    private FileDownloadListener listener = new FileDownloadNotificationListener(mNotificationHelper) {
        @Override
        protected BaseNotificationItem create(BaseDownloadTask task) {
            TaskModel tasksManagerModel = (TaskModel) task.getTag();
            // Passing a null icon URL makes NotificationItem use the app logo; the description
            // starts empty.
            return new NotificationItem(task.getDownloadId(), null, tasksManagerModel.getName(), "");
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            // 等待，已经进入下载队列
            update(task);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            // 已经开始准备下载了
            update(task);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            update(task);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            update(task);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            super.blockComplete(task);
            update(task);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            update(task);

            // The path and size are filled only while the model's file path is still empty, so a
            // later completion does not overwrite them.
            for (TaskModel model : mTaskList) {
                if (model.getDownloadId() == task.getId() && TextUtils.isEmpty(model.getFilePath())) {
                    model.setFilePath(task.getTargetFilePath());
                    model.setTotalBytes(task.getSmallFileTotalBytes());
                    TaskDownloadManager.getImpl().updateTaskModel(model);
                }
            }

            // Any target path with ".apk" after its first character, such as "/dl/app.apk", is
            // opened through OpenFileUtil once finished.
            if (task.getPath().indexOf(".apk") > 0) {
                OpenFileUtil.INSTANCE.openFile(MainApp.getInstance(), task.getTargetFilePath());
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            update(task);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            update(task);
            e.printStackTrace();
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            update(task);
        }
    };

    public static class NotificationItem extends BaseNotificationItem {
        private final static String TAG = LogHelper.makeLogTag(NotificationItem.class);
        private NotificationCompat.Builder mBuilder;
        private RemoteViews mRemoteViews;

        /**
         * albumUrl only decides whether the default logo is set; the image is never loaded from
         * it.
         */
        private NotificationItem(int id, String albumUrl, String albumName, String eposide) {
            super(id, albumName, eposide);
            // Android 8+ shows a notification only on a channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Uses the same "download" id as the builder below; every item registers it again.
                getManager().createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
            }
            mBuilder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(), "download");
            mRemoteViews = new RemoteViews(FileDownloadHelper.getAppContext().getPackageName(), R.layout.view_notification_download);
            mRemoteViews.setTextViewText(R.id.tvTitle, albumName);
            mRemoteViews.setTextViewText(R.id.tvContent, eposide);
            mBuilder.setSmallIcon(R.mipmap.icon_logo)
                    .setContent(mRemoteViews)
                    .setContentIntent(createContentIntent());
            if (TextUtils.isEmpty(albumUrl)) {
                mRemoteViews.setImageViewResource(R.id.ivIcon, R.mipmap.icon_logo);
            }
        }

        private PendingIntent createContentIntent() {
            Intent intent = new Intent(MainApp.getInstance(), DownloadManageActivity.class);
            // The request code is the download id, so each task gets its own PendingIntent, and
            // FLAG_CANCEL_CURRENT replaces any earlier one for that id.
            return PendingIntent.getActivity(FileDownloadHelper.getAppContext(), getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        @Override
        public void show(boolean statusChanged, int status, boolean isShowProgress) {
            // Only the listed statuses set a ticker and change the text; other statuses keep the
            // current description and update only the progress.
            boolean ticker = false;
            String desc = getDesc();
            switch (status) {
                case FileDownloadStatus.pending:
                    desc = " " + getString(R.string.start_download);
                    mRemoteViews.setTextViewText(R.id.tvContent, desc);
                    ticker = true;
                    break;
                case FileDownloadStatus.completed:
                    desc = " " + getString(R.string.completed);
                    mRemoteViews.setTextViewText(R.id.tvContent, desc);
                    LogHelper.e(TAG, status);
                    ticker = true;
                    break;
                case FileDownloadStatus.paused:
                    desc = " " + getString(R.string.pause);
                    mRemoteViews.setTextViewText(R.id.tvContent, desc);
                    ticker = true;
                    break;
                case FileDownloadStatus.error:
                    desc = " " + getString(R.string.error);
                    mRemoteViews.setTextViewText(R.id.tvContent, desc);
                    LogHelper.e(TAG, status);
                    ticker = true;
                    break;
                case FileDownloadStatus.retry:
                    desc = " " + getString(R.string.retry);
                    mRemoteViews.setTextViewText(R.id.tvContent, desc);
                    ticker = true;
                    break;
                case FileDownloadStatus.warn:
                    // Warn changes only the ticker text, not the content view.
                    desc = " 已经在下载";
                    ticker = true;
                    break;
            }
            if (statusChanged && ticker) {
                mBuilder.setTicker(getTitle() + desc);
            }
            // Example: 512 of 2048 bytes gives (int)(0.25 × 100) = 25. With 0 of 0 the float
            // division gives NaN, which casts to 0.
            int percent = (int) ((float) getSofar() / getTotal() * 100);
            mRemoteViews.setProgressBar(R.id.progressBar, 100, percent, false);

            if (status == FileDownloadStatus.progress) {

                // During progress the status line shows the percentage, such as "25%", in place of
                // the description.
                mRemoteViews.setTextViewText(R.id.tvContent, percent + "%");
            }
            // Keyed by download id, so each call replaces the task's previous notification instead
            // of adding a new one.
            getManager().notify(getId(), mBuilder.build());
        }

        private String getString(int id) {
            return FileDownloadHelper.getAppContext().getString(id);
        }

    }

}
