/*
 * Robolectric tests drive the app's download flow from end to end. A tapped page link is handed to
 * the main WebView's download listener, which stores a TaskModel row and transfers the file from
 * the stub server; the tests then check the manager screen, the notification, the details dialog,
 * the file browser and the installer intent. Each test starts from a reset app and a fresh
 * MainActivity opened on an article URL, and tearDown stops everything through Phone. Transfers
 * run asynchronously, so checks poll with Host.waitUntil, and rows are read back from
 * LocalDataSource on every poll.
 */
package com.misaren.explorer.downloads;

import static com.misaren.explorer.downloads.Phone.find;
import static com.misaren.explorer.downloads.Phone.onDisk;
import static com.misaren.explorer.downloads.Phone.press;
import static com.misaren.explorer.downloads.Phone.served;
import static com.misaren.explorer.downloads.Phone.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.explorer.DownloadManageActivity;
import com.misaren.explorer.activity.explorer.GuideActivity;
import com.misaren.explorer.data.bean.explorer.TaskModel;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.management.fileBrowsing.SdCadActivity;
import com.misaren.explorer.management.fileDowndload.TaskDownloadManager;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.view.NumberProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Base of the stub-server file links the tests tap; REPORT is the one most tests reuse.
     */
    static final String FILES = "http://stats-api.example/files/";
    private static final String REPORT = FILES + "report.txt";
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the application is fetched and MainActivity starts, so each test
        // sees no rows from earlier tests; rows().get(0) in the first test relies on this.
        FreshApp.reset();
        app = RuntimeEnvironment.getApplication();
        Phone.newApp();
        main = Host.start(new Intent(app, MainActivity.class).putExtra("url", "http://stats-api.example/article/1.html"));
    }

    @After
    public void tearDown() {
        Phone.stopAll();
    }

    /**
     * Queries the stored table on every call, so a lambda polled by Host.waitUntil sees rows added
     * since its previous run.
     */
    private static List<TaskModel> rows() {
        return LocalDataSource.getInstance().queryAll(TaskModel.class);
    }

    private static TaskModel row(String name) {
        // Linear scan on exact name; returns the first match if names repeat, null if none.
        for (TaskModel row : rows()) if (row.getName().equals(name)) return row;
        return null;
    }

    /** The page's link to a file is tapped: the WebView hands it to its download listener, with the served headers. */
    private void linkTapped(String url, String name) {
        // The MIME type follows the suffix: "tool.apk" gives the package-archive type,
        // "concert.mp4" gives video/mp4, and any other name, such as "a.txt", gives text/plain.
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".mp4") ? "video/mp4" : "text/plain";
        WebView web = main.findViewById(R.id.main_web_view);
        // The name reaches the app only inside a quoted Content-Disposition header, as a served
        // attachment would carry it; the content length passed is 0.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=\"" + name + "\"", type, 0);
    }

    /** Taps the link and waits until its task (the newest row) is finished; returns that row. */
    private TaskModel downloaded(String url, String name) throws Exception {
        // Counting before the tap lets the wait tell a new row apart from rows left by earlier
        // downloads in the same test.
        int before = rows().size();
        linkTapped(url, name);
        // A one-slot array because the lambda cannot assign a local variable; it carries the
        // newest row out of the wait.
        TaskModel[] newest = new TaskModel[1];
        assertTrue(Host.waitUntil(() -> {
            newest[0] = null;
            // Newest means highest id; with rows of id 1 and 2 the row with id 2 is kept.
            for (TaskModel row : rows()) if (newest[0] == null || row.getId() > newest[0].getId()) newest[0] = row;
            // The size test comes first and short-circuits, so newest[0] is not read when the
            // table is still empty. A set file path is what these tests treat as finished.
            return rows().size() > before && newest[0].getFilePath() != null;
        }, 10000));
        return newest[0];
    }

    private DownloadManageActivity openDownloads() throws Exception {
        // The downloads screen is reached as a user would: open the menu, tap "下载" in the dialog
        // it shows, then start the activity that MainActivity asked for.
        main.findViewById(R.id.tv_menu).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载");
        return Host.start(shadowOf(main).getNextStartedActivity());
    }

    /** The row at the position in the manager's list (the list may bind it anew at any time), or null. */
    private static View item(Activity manager, int position) {
        // findViewHolderForAdapterPosition gives null when that position is not currently bound,
        // which callers treat as "not shown yet".
        RecyclerView.ViewHolder holder = ((RecyclerView) manager.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(Activity manager, int position, int id) {
        View row = item(manager, position);
        // An empty string instead of a failure lets equality checks inside waits simply retry
        // until the row is bound.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tapRow(Activity manager, int position, int id) throws Exception {
        // Waits up to 3000 for the row, then looks it up again, since the holder found during the
        // wait may have been rebound.
        assertTrue(Host.waitUntil(() -> item(manager, position) != null, 3000));
        item(manager, position).findViewById(id).performClick();
    }

    @Test
    public void linkInMainPageDownloadsTheWholeFileWithANotification() throws Exception {
        // fastfiles is switched off before the tap and back on only after the notification checks.
        // The download is then awaited to completion, and the notification must be gone once it
        // finishes.
        StubServer.admin("POST", "/__stub/config?fastfiles=off");
        linkTapped(REPORT, "report.txt");
        assertEquals("已加入下载列表，正在下载...", ShadowToast.getTextOfLatestToast());
        TaskModel row = rows().get(0);
        assertEquals("report.txt", row.getName());
        assertEquals(new File(StorageHelper.getDefDownloadDirectory(), "report.txt").getPath(), row.getPath());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertTrue(Host.waitUntil(() -> shadowOf(manager).size() == 1, 5000));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The notification's channel must exist in the manager, not only be named on the
        // notification.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        // Sending the notification's content intent must launch the download manager screen.
        shown.contentIntent.send();
        assertEquals(DownloadManageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        StubServer.admin("POST", "/__stub/config?fastfiles=on");
        assertTrue(Host.waitUntil(() -> rows().get(0).getFilePath() != null, 10000));
        // The file's bytes must equal exactly what the server served for the link.
        assertArrayEquals(served(REPORT), onDisk(row.getPath()));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void managerShowsLiveProgressPausesResumesAndOpens() throws Exception {
        StubServer.admin("POST", "/__stub/config?fastfiles=off");
        linkTapped(FILES + "concert.mp4", "concert.mp4");
        DownloadManageActivity manager = openDownloads();
        // The single task from the tap is the manager's entry at index 0.
        TaskModel task = TaskDownloadManager.getImpl().get(0);
        assertEquals("concert.mp4", text(manager, 0, R.id.tv_name));
        // Both the status text and a nonzero progress bar are required, so a row that only says
        // "下载中" without moving does not pass.
        assertTrue(Host.waitUntil(() -> "下载中".equals(text(manager, 0, R.id.tv_status))
                && ((NumberProgressBar) item(manager, 0).findViewById(R.id.progress_bar)).getProgress() > 0, 5000));
        assertTrue(TaskDownloadManager.isDownloading(TaskDownloadManager.getImpl().getStatus(task)));

        tap(item(manager, 0), "暂停");
        assertTrue(Host.waitUntil(() -> "已暂停".equals(text(manager, 0, R.id.tv_status)), 5000));
        assertEquals("继续", text(manager, 0, R.id.btn_action));
        assertEquals(FileDownloadStatus.paused, TaskDownloadManager.getImpl().getStatus(task));
        // While paused, nothing exists yet at the task's final path.
        assertFalse(new File(task.getPath()).exists());

        StubServer.admin("POST", "/__stub/config?fastfiles=on");
        Host.idle(1000);   // a moment later (a paused transfer stops at its next read)
        tap(item(manager, 0), "继续");
        assertTrue(Host.waitUntil(() -> "已完成".equals(text(manager, 0, R.id.tv_status)), 10000));
        // Resuming must produce the complete served bytes, not only the part fetched after the
        // pause.
        assertArrayEquals(served(FILES + "concert.mp4"), onDisk(task.getPath()));
        assertEquals(FileDownloadStatus.completed, TaskDownloadManager.getImpl().getStatus(task));

        tap(item(manager, 0), "打开");
        Intent view = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // Opening goes through the app's FileProvider authority with the file's MIME type, not a
        // raw file path.
        assertEquals("com.misaren.explorer.fileprovider", view.getData().getAuthority());
    }

    @Test
    public void detailsCopyTheLinkAndOpenTheFolderInTheFileBrowser() throws Exception {
        TaskModel row = downloaded(REPORT, "report.txt");
        // A nested folder with one file gives the browser a directory to enter and a ".." entry to
        // return through; both mkdirs and createNewFile must succeed.
        File inner = new File(StorageHelper.getDefDownloadDirectory(), "docs/inner.txt");
        assertTrue(inner.getParentFile().mkdirs() && inner.createNewFile());
        DownloadManageActivity manager = openDownloads();

        // tv_stick on a finished row opens its details dialog showing the link and the saved path.
        tapRow(manager, 0, R.id.tv_stick);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(REPORT, ((TextView) details.findViewById(R.id.tv_download_url)).getText().toString());
        assertEquals(row.getFilePath(), ((TextView) details.findViewById(R.id.tv_download_path)).getText().toString());
        // The positive button copies the download link to the clipboard.
        press(details, DialogInterface.BUTTON_POSITIVE);
        assertEquals(REPORT, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        tapRow(manager, 0, R.id.tv_stick);
        // The negative button opens the folder in SdCadActivity instead.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent browse = shadowOf(manager).getNextStartedActivity();
        assertEquals(SdCadActivity.class.getName(), browse.getComponent().getClassName());

        // folders, then files; a folder opens, ".." goes back, a file opens in its viewer
        SdCadActivity browser = Host.start(browse);
        View list = browser.findViewById(R.id.rv_files);
        assertTrue(Host.waitUntil(() -> find(list, "report.txt") != null, 3000));
        assertEquals(StorageHelper.getDefDownloadDirectory(), ((TextView) browser.findViewById(R.id.tv_path)).getText().toString());
        tap(list, "docs");
        // Inside docs only its own file is listed, so report.txt must disappear.
        assertTrue(Host.waitUntil(() -> find(list, "inner.txt") != null && find(list, "report.txt") == null, 3000));
        tap(list, "..");
        tap(list, "report.txt");
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());

        // a file that is gone is not opened
        assertTrue(new File(row.getFilePath()).delete());
        tap(list, "report.txt");
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void deleteOneThenAllAfterConfirmingLeavesTheEmptyList() throws Exception {
        downloaded(FILES + "a.txt", "a.txt");
        downloaded(FILES + "b.txt", "b.txt");
        DownloadManageActivity manager = openDownloads();
        // Newest tasks are listed first, so b.txt, downloaded last, is at position 0.
        assertEquals("b.txt", text(manager, 0, R.id.tv_name));
        manager.findViewById(R.id.tv_depth_delete).performClick();
        // The tv_depth_delete view starts GuideActivity.
        assertEquals(GuideActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

        tapRow(manager, 0, R.id.tv_delete);
        // After deleting b.txt the list rebinds and a.txt moves up to position 0; one stored row
        // remains.
        assertTrue(Host.waitUntil(() -> "a.txt".equals(text(manager, 0, R.id.tv_name)), 3000));
        assertEquals(1, rows().size());

        View screen = manager.getWindow().getDecorView();
        tap(screen, "全部删除");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(confirm.getWindow().getDecorView(), "确认删除所有下载任务？"));
        // Cancelling the confirmation must leave the stored row untouched.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, rows().size());
        tap(screen, "全部删除");
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("下载清空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());
        assertNotNull(find(screen, "暂无数据"));
        // The empty state must also survive reopening the manager, not only show on the current
        // screen.
        assertNotNull(find(openDownloads().getWindow().getDecorView(), "暂无数据"));
    }

    @Test
    public void finishedApkOpensTheInstaller() throws Exception {
        downloaded("http://files.example/apk/tool.apk", "tool.apk");
        // Completion of an .apk starts the installer from the application context, without any tap
        // in the manager.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/tool.apk"));
        // The installer gets read permission on the URI it is given.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sameLinkIsRefusedWhileItsFileIsThereAndSameNameGetsTheNextFreeName() throws Exception {
        TaskModel first = downloaded(REPORT, "report.txt");
        linkTapped(REPORT, "report.txt");
        // The same link is refused while its file is still on disk, and no second row is stored.
        assertEquals("该文件已经下载过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());

        // A different query string makes a new link; the repeated name gets the next free numbered
        // name, report_1 and then report_2.
        assertEquals("report_1.txt", downloaded(REPORT + "?again=1", "report.txt").getName());
        assertEquals("report_2.txt", downloaded(REPORT + "?again=2", "report.txt").getName());
        downloaded(FILES + "notes_5.txt", "notes_5.txt");
        // An existing trailing number is advanced: a second notes_5.txt becomes notes_6.txt, not
        // notes_5_1.txt.
        assertEquals("notes_6.txt", downloaded(FILES + "notes_5.txt?again=1", "notes_5.txt").getName());
        assertArrayEquals(served(REPORT), onDisk(row("report_2.txt").getPath()));

        // Once the first file is deleted, the same link is accepted again and writes back to the
        // same path.
        assertTrue(new File(first.getPath()).delete());   // gone: the link downloads it again
        linkTapped(REPORT, "report.txt");
        assertEquals("已加入下载列表，正在下载...", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitUntil(() -> new File(first.getPath()).exists(), 10000));
    }

    @Test
    public void aTaskNeverStartedIsNotTakenForFinished() throws Exception {
        openDownloads();   // binds the download service
        TaskModel task = new TaskModel();
        task.setUrl(REPORT);
        task.setRootPath(StorageHelper.getDefDownloadDirectory());
        task.setPath(new File(task.getRootPath(), "report.txt").getPath());
        // The download id is derived from the URL and the path through
        // FileDownloadUtils.generateId, so the status lookup asks about this exact pair.
        task.setDownloadId(FileDownloadUtils.generateId(task.getUrl(), task.getPath()));
        assertTrue(new File(task.getRootPath()).isDirectory());
        // The target directory exists but the task was never started, so its status must be
        // INVALID_STATUS rather than completed.
        assertEquals(FileDownloadStatus.INVALID_STATUS, TaskDownloadManager.getImpl().getStatus(task));
    }
}
