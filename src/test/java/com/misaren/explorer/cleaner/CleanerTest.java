/*
 * Runs the junk cleaner on real files written under Robolectric's external storage directory and
 * on real processes under an app uid. It then checks ScrollingActivity's scan list, the files left
 * after cleaning, CleanUpActivity's result feed and the GuideActivity download flow.
 * ShadowProcessMemory supplies per-process memory from /proc and waits on the shared systemAnswers
 * latch, so a test can hold the scan in its memory stage and release it later. Helpers look for
 * group headers and file rows only among the RecyclerView's attached children, which is why the
 * class runs on a 1600dp-tall screen that keeps every row laid out.
 */
package com.misaren.explorer.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.explorer.GuideActivity;
import com.misaren.explorer.activity.general.TomatoWebViewActivity;
import com.misaren.explorer.cleaner.scan.ScanManager;
import com.misaren.explorer.data.bean.app.ADBean;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.services.UpdateIntentService;
import com.misaren.explorer.utils.app.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The junk cleaner on files laid out on the external storage: scan, clean, the result feed and the deep-clean guide.
 * Other apps' processes are real processes under an app uid (the tests run as root), as /proc shows them on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = CleanerTest.ShadowProcessMemory.class)
public class CleanerTest {

    /** Held by a test to keep the scan in its memory stage. */
    static volatile CountDownLatch systemAnswers = new CountDownLatch(0);

    /** The system's answer Robolectric lacks: a process's private dirty memory, from /proc. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            try {
                // With the default latch at zero this returns at once; after startSlowScan sets a
                // count of one, the scan blocks here for up to 30 s.
                systemAnswers.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
            // One MemoryInfo per pid, in the same order; a process whose smaps_rollup cannot be
            // read keeps a fresh, zeroed entry.
            for (int i = 0; i < pids.length; i++) {
                out[i] = new Debug.MemoryInfo();
                try {
                    for (String l : Files.readAllLines(Paths.get("/proc/" + pids[i] + "/smaps_rollup"))) {
                        // Every non-digit is stripped, so a line such as Private_Dirty:   1234 kB
                        // gives 1234, the kB value that otherPrivateDirty holds.
                        if (l.startsWith("Private_Dirty:")) out[i].otherPrivateDirty = Integer.parseInt(l.replaceAll("\\D", ""));
                    }
                } catch (IOException ignored) {
                }
            }
            return out;
        }
    }

    /**
     * Package of the external cleaner app: the guide test registers a launcher activity for it,
     * and installing it lets the shown score reach 100.
     */
    private static final String CLEANER = "com.misaren.cleaner";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File ext = Environment.getExternalStorageDirectory();
    /**
     * Processes started by spawn, killed in tearDown so none outlive the test.
     */
    private final List<Process> spawned = new ArrayList<>();
    /**
     * Set by startSlowScan so that tearDown waits for that scan to end.
     */
    private boolean slowScan;

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
        // ScanManager is one shared instance, so earlier results are cleared and the score is set
        // to 10 before each scan.
        ScanManager.Companion.getInstance().cleanData();
        ScanManager.Companion.getInstance().setScore(10);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4000 MiB total and 600 MiB free, in bytes, as the memory stage reads them.
        memory.totalMem = 4000L << 20;
        memory.availMem = 600L << 20;
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Releases any scan still blocked in the shadow so it can end.
        systemAnswers.countDown();
        for (Process p : spawned) p.destroyForcibly();
        // Waits up to 20 s so that a scan still running does not write into ScanManager after the
        // next test's reset.
        if (slowScan) assertTrue(Host.waitUntil(() -> ScanManager.Companion.getInstance().isFinish(), 20000));
    }

    // ---- scan ----

    @Test
    public void menuOpensScanWithScoreGroupsAndFileRows() throws Exception {
        // 3 << 19 is 1,572,864 bytes, shown as 1.5 MB; the 12 MiB movie counts as a large file.
        file("logs/app.log", 3 << 19);
        file("cache/x.tmp", 1 << 20);
        file("movies/big.mp4", 12 << 20);
        // A copy of this app's own APK is a readable archive whose package is installed, so it is
        // listed among the useless packages, with an icon other than the plain file icon.
        Files.copy(Paths.get(app.getPackageCodePath()), file("Download/old.apk", 0).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        MainActivity main = Host.start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tv_menu).performClick();
        Host.idle(200);
        // The menu dialog's clean entry starts ScrollingActivity.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清理");
        ScrollingActivity a = Host.start(shadowOf(main).getNextStartedActivity());
        awaitScan(a);

        // The first scan shows a toast estimating one minute.
        assertTrue(ShadowToast.showedToast("首次扫描，估计耗时1分钟"));
        int score = Integer.parseInt(text(a, R.id.tv_score));
        assertTrue(score >= 75 && score <= 80);
        // the scan draws 75..80; 80 is already the next band
        assertEquals(app.getString(score >= 80 ? R.string.stateKeep : R.string.stateNormal), text(a, R.id.tv_tips));
        // Chocolate is the colour the bands test expects at both 70 and 85, so it also covers the
        // 75 to 80 this scan draws.
        assertEquals(app.getColor(R.color.chocolate), ((ColorDrawable) a.findViewById(R.id.v_bg).getBackground()).getColor());
        // Safe browsing and running apps end in warning (2), storage in done (1), logs in found
        // files (3).
        assertEquals(2, state(a, "安全上网"));
        assertEquals(2, state(a, "运行中的应用"));
        assertEquals(1, state(a, "存储空间"));
        assertEquals(3, state(a, "日志文件"));
        assertEquals("已发现 1.5 MB", ((TextView) header(a, "日志文件").findViewById(R.id.tv_right_tip)).getText().toString());
        // The log, package and temporary groups start checked and the large-file group does not,
        // so its 12 MB is found but not cleaned unless chosen.
        assertTrue(checkbox(header(a, "日志文件"), R.id.cb_title).isChecked());
        // A non-zero width shows the header has been laid out, not just bound.
        assertTrue(header(a, "日志文件").findViewById(R.id.tv_expandable_header).getWidth() > 0);
        assertTrue(checkbox(header(a, "无用安装包"), R.id.cb_title).isChecked());
        assertTrue(checkbox(header(a, "临时文件"), R.id.cb_title).isChecked());
        assertEquals("已发现 12.0 MB", ((TextView) header(a, "大文件").findViewById(R.id.tv_right_tip)).getText().toString());
        assertFalse(checkbox(header(a, "大文件"), R.id.cb_title).isChecked());

        // Opening two groups adds their file rows under them; the idle lets the list lay them out.
        header(a, "日志文件").performClick();
        header(a, "无用安装包").performClick();
        Host.idle(200);
        // .log files take the word-document icon.
        assertEquals(R.mipmap.file_word, icon(row(a, "app.log")));
        assertNotEquals(R.mipmap.file_file, icon(row(a, "old.apk")));
        assertTrue(checkbox(row(a, "app.log"), R.id.cb_child).isChecked());
        // Tapping a row opens the file with an ACTION_VIEW intent whose path ends in the file's
        // relative path.
        row(a, "app.log").performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("/logs/app.log"));
    }

    // ---- clean ----

    @Test
    public void cleanKillsBackgroundAppsDeletesCheckedFilesAndShowsSizes() throws Exception {
        File apk = file("Download/old.apk", 1 << 20);
        File log = file("logs/app.log", 3 << 19);
        File tmp = file("cache/x.tmp", 1 << 20);
        File big = file("movies/big.mp4", 12 << 20);
        // The music package is installed and has a live process, so cleaning kills it in the
        // background.
        install("com.example.music");
        spawn("com.example.music");
        ScrollingActivity a = Host.start(new Intent(app, ScrollingActivity.class));
        awaitScan(a);

        a.findViewById(R.id.btn_clean).performClick();
        // Cleaning starts CleanUpActivity within 3 s and finishes the scan screen.
        Intent result = Host.awaitStarted(a, 3000);
        assertEquals(CleanUpActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // getBackgroundPackage returns the last package passed to killBackgroundProcesses.
        assertEquals("com.example.music", shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertFalse(apk.exists() || log.exists() || tmp.exists());
        // The large file stays because its group is unchecked by default.
        assertTrue(big.exists());

        CleanUpActivity done = Host.start(result);
        List<String> texts = Host.texts(done.findViewById(R.id.rv_info_flow));
        assertTrue(texts.contains("清理完成"));
        // Each cleaned group gets a line with its size in MB; large files and running apps get an
        // optimization-done line instead.
        assertTrue(texts.contains("日志文件已清理:  1.5 MB  "));
        assertTrue(texts.contains("临时文件已清理:  1.0 MB  "));
        assertTrue(texts.contains("无用安装包已清理:  1.0 MB  "));
        assertTrue(texts.contains("大文件优化完成"));
        assertTrue(texts.contains("运行中的应用优化完成"));
    }

    @Test
    public void leavingDuringScanAsksFirst() throws Exception {
        ScrollingActivity a = startSlowScan();
        // Back during the scan is consumed and opens a question dialog instead of leaving.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Host.idle(100);
        View dialog = Host.shownDialog(a).getDialog().getWindow().getDecorView();
        assertTrue(Host.texts(dialog).contains("垃圾数据正在扫描中~确定要停止扫描吗？"));
        // Continuing closes the question and leaves the scan running.
        clickText(dialog, "继续扫描");
        Host.idle(100);
        assertNull(Host.shownDialog(a));
        assertFalse(a.isFinishing());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle(100);
        // Stopping starts MainActivity and finishes the scan screen.
        clickText(Host.shownDialog(a).getDialog().getWindow().getDecorView(), "停止扫描");
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void scanEndingClosesTheQuestion() throws Exception {
        ScrollingActivity a = startSlowScan();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle(100);
        assertTrue(Host.shownDialog(a) != null);
        // Releasing the latch lets the scan end while the question is showing; its end dismisses
        // the dialog but keeps the screen.
        systemAnswers.countDown();
        awaitScan(a);
        assertNull(Host.shownDialog(a));
        assertFalse(a.isFinishing());
    }

    // ---- result feed ----

    @Test
    @Config(qualifiers = "h470dp")
    public void resultShowsFeedPagedByRowkeyWithAdsAndPostOpensPage() throws Exception {
        // The log extra, keyed by the log string resource, carries 2.5 MB cleaned for the feed's
        // first line; on the short 470dp screen the list must scroll to the bottom before it asks
        // for the next page.
        CleanUpActivity c = Host.start(new Intent(app, CleanUpActivity.class).putExtra(app.getString(R.string.log), 2.5f));
        RecyclerView rv = c.findViewById(R.id.rv_info_flow);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        assertTrue(Host.waitUntil(() -> adapter.getData().size() >= 8, 5000));
        assertTrue(Host.texts(rv).contains("日志文件已清理:  2.5 MB  "));
        // The first page of posts takes one request.
        assertEquals(1, FreshApp.requests("stats-api.example/api/posts"));

        // Reaching the last item asks for the next page; more than 16 items means it has arrived.
        rv.scrollToPosition(adapter.getItemCount() - 1);
        assertTrue(Host.waitUntil(() -> adapter.getData().size() > 16, 5000));
        Set<String> ids = new HashSet<>();
        int ads = 0;
        // Ads are mixed into the data and every other item is a post; 16 distinct rowkeys mean the
        // second page repeated nothing from the first.
        for (Object item : adapter.getData()) {
            if (item instanceof ADBean) ads++;
            else ids.add(((PostsBean) item).getRowkey());
        }
        assertTrue(ads >= 1);
        assertEquals(16, ids.size());
        assertEquals(2, FreshApp.requests("stats-api.example/api/posts"));

        // Finds the first post; its view sits at adapter position k + 1, one past its data index,
        // because one header row comes before the data.
        int k = 0;
        while (!(adapter.getData().get(k) instanceof PostsBean)) k++;
        rv.scrollToPosition(k + 1);
        Host.idle(100);
        // Scrolling first makes sure a view holder is bound at that position.
        rv.findViewHolderForAdapterPosition(k + 1).itemView.performClick();
        Intent page = shadowOf(c).getNextStartedActivity();
        assertEquals(TomatoWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(((PostsBean) adapter.getData().get(k)).getUrl(), page.getStringExtra(TomatoWebViewActivity.EXTRA_URL));

        // back to top asks for the first page again: it takes the list's place, no post twice
        c.findViewById(R.id.cv).performClick();
        assertTrue(Host.waitUntil(() -> FreshApp.requests("stats-api.example/api/posts") == 3, 5000));
        Host.idle(200);
        List<String> keys = new ArrayList<>();
        for (Object item : adapter.getData()) if (item instanceof PostsBean) keys.add(((PostsBean) item).getRowkey());
        // Equal sizes mean no rowkey appears twice after the refresh.
        assertEquals(keys.size(), new HashSet<>(keys).size());
    }

    // ---- deep-clean guide ----

    @Test
    public void guideDownloadsCleanerThenInstallsThenLaunchesIt() throws Exception {
        // Storage is granted up front; without it the guide asks for the permission instead, as
        // the permission test shows.
        grantStorage();
        CleanUpActivity c = Host.start(new Intent(app, CleanUpActivity.class));
        c.findViewById(R.id.do_depth_clean).performClick();
        GuideActivity g = Host.start(shadowOf(c).getNextStartedActivity());
        assertEquals("深度清理未开启", text(g, R.id.tvStatus));
        assertEquals("安装极速通清理大师", text(g, R.id.actionCleaner));

        // The tap starts the update service for cleaner.apk, and runUpdateService runs the
        // download in the test's service instance.
        runUpdateService(() -> g.findViewById(R.id.actionCleaner).performClick());
        // The download runs off the main thread; the button text changes once the file is saved.
        assertTrue(Host.waitUntil(() -> "已下载到本地,点击安装".equals(text(g, R.id.actionCleaner)), 10000));
        File apk = new File(StorageHelper.getApkFilePath());
        assertEquals("cleaner.apk", apk.getName());
        assertTrue(apk.length() > 0);
        // A finished download also starts the installer from the application context, read here
        // from the app's started intents.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        // A later tap on the same button starts the installer itself, with the file's Uri.
        g.findViewById(R.id.actionCleaner).performClick();
        Intent install = shadowOf(g).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("cleaner.apk"));

        // A launcher activity for the cleaner package makes it look installed, so a new guide
        // shows deep clean as on, and its button launches the cleaner.
        ComponentName launcher = new ComponentName(CLEANER, CLEANER + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        GuideActivity again = Host.start(new Intent(app, GuideActivity.class));
        assertEquals("深度清理已开启", text(again, R.id.tvStatus));
        assertEquals("开始深度清理", text(again, R.id.actionCleaner));
        again.findViewById(R.id.actionCleaner).performClick();
        assertEquals(CLEANER, shadowOf(again).getNextStartedActivity().getComponent().getPackageName());
    }

    // ---- rules and error paths ----

    @Test
    public void filesAreSortedByTypeAndSizeDownToFiveFoldersDeep() throws Exception {
        // five.log sits five folders down and is found; six.log, six folders down, is not.
        file("A/B/C/D/E/five.log", 1000);
        file("A/B/C/D/E/F/six.log", 1000);
        // Extension matching ignores case, and .temp counts like .tmp.
        file("UPPER.LOG", 1000);
        file("t/x.temp", 1000);
        // huge.tmp is above the 10 MiB line but stays in the temp group and is not also listed as
        // a large file.
        file("t/huge.tmp", 20 << 20);
        // exact.bin at exactly 10 MiB is not large, while movie.bin one byte over is; notes.txt
        // belongs to no group.
        file("exact.bin", 10 << 20);
        file("movie.bin", (10 << 20) + 1);
        file("notes.txt", 1000);
        ScrollingActivity a = Host.start(new Intent(app, ScrollingActivity.class));
        awaitScan(a);
        for (String group : new String[] {"日志文件", "临时文件", "大文件"}) header(a, group).performClick();
        Host.idle(200);
        assertEquals(set("UPPER.LOG", "five.log"), rows(a).get("日志文件"));
        assertEquals(set("huge.tmp", "x.temp"), rows(a).get("临时文件"));
        assertEquals(set("movie.bin"), rows(a).get("大文件"));
        // 20 MiB plus 1000 bytes still shows as 20.0 MB.
        assertEquals("已发现 20.0 MB", ((TextView) header(a, "临时文件").findViewById(R.id.tv_right_tip)).getText().toString());
        // No APKs exist, so the package group ends as done.
        assertEquals(1, state(a, "无用安装包"));
    }

    @Test
    public void onlyCheckedFilesAreCleaned() throws Exception {
        File keepLog = file("logs/keep.log", 1 << 20);
        File dropLog = file("logs/drop.log", 1 << 20);
        File tmp = file("cache/x.tmp", 1 << 20);
        File big = file("movies/big.mp4", 12 << 20);
        // old.apk names the installed music package and is cleaned; new.apk names a package that
        // is not installed and is kept.
        File oldApk = apk("Download/old.apk", "com.example.music");
        File newApk = apk("Download/new.apk", "com.example.game");
        install("com.example.music");
        ScrollingActivity a = Host.start(new Intent(app, ScrollingActivity.class));
        awaitScan(a);
        // Each title checkbox click flips its group: large files go from unchecked to checked,
        // temp files from checked to unchecked.
        checkbox(header(a, "大文件"), R.id.cb_title).performClick();
        checkbox(header(a, "临时文件"), R.id.cb_title).performClick();
        header(a, "日志文件").performClick();
        Host.idle(200);
        // Unchecking one row leaves the group's other rows checked, so drop.log is still cleaned.
        checkbox(row(a, "keep.log"), R.id.cb_child).performClick();
        Host.idle(100);
        assertTrue(checkbox(header(a, "大文件"), R.id.cb_title).isChecked());
        assertFalse(checkbox(row(a, "keep.log"), R.id.cb_child).isChecked());
        // The group is closed again before cleaning, and the choice made inside it is kept.
        header(a, "日志文件").performClick();
        Host.idle(200);

        a.findViewById(R.id.btn_clean).performClick();
        Intent result = Host.awaitStarted(a, 3000);
        assertTrue(keepLog.exists() && tmp.exists());
        assertTrue(newApk.exists());
        assertFalse(dropLog.exists() || big.exists() || oldApk.exists());
        // Cleaned MB per group come back as float extras keyed by their string resources: 1 for
        // drop.log, 0 for the unchecked temp group, 1 for old.apk; the -1 default would show a
        // missing extra.
        assertEquals(1f, result.getFloatExtra(app.getString(R.string.log), -1), 0.01);
        assertEquals(0f, result.getFloatExtra(app.getString(R.string.temp_file), -1), 0.01);
        assertEquals(1f, result.getFloatExtra(app.getString(R.string.unuseful_apk), -1), 0.01);
    }

    @Test
    public void rescanAfterCleanShowsOnlyWhatIsLeft() throws Exception {
        // The first scan and clean remove both old files before the second scan runs.
        file("logs/old.log", 1 << 20);
        file("cache/old.tmp", 1 << 20);
        ScrollingActivity first = Host.start(new Intent(app, ScrollingActivity.class));
        awaitScan(first);
        first.findViewById(R.id.btn_clean).performClick();
        Host.awaitStarted(first, 3000);

        file("logs/new.log", 3 << 19);
        ScrollingActivity second = Host.start(new Intent(app, ScrollingActivity.class));
        awaitScan(second);
        // Only new.log's 1.5 MB is found, and the emptied temp group ends as done.
        assertEquals("已发现 1.5 MB", ((TextView) header(second, "日志文件").findViewById(R.id.tv_right_tip)).getText().toString());
        assertEquals(1, state(second, "临时文件"));
        header(second, "日志文件").performClick();
        Host.idle(200);
        assertNull(findRow(second, "old.log"));
        assertTrue(findRow(second, "new.log") != null);
    }

    @Test
    public void scanStoppedInTheFileWalkWalksAgainNextTime() throws Exception {
        // 32 files of 32 KiB add up to exactly 1 MiB, shown as 1.0 MB when all are found.
        for (int i = 0; i < 32; i++) file("logs/" + i + ".log", 32 << 10);
        ScrollingActivity first = startSlowScan();
        // The memory stage is released at once so the scan moves on to the file walk.
        systemAnswers.countDown();
        // the main thread runs one task at a time, so the person stops the walk on its first files
        for (int i = 0; i < 5000 && !text(first, R.id.tv_tips).endsWith(".log"); i++) {
            // runOneTask runs one posted UI update; the tips text ends in .log once the walk
            // reports a file.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        assertTrue(text(first, R.id.tv_tips).endsWith(".log"));
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs the pending fragment transaction so the question dialog is showing before its
        // button is clicked.
        first.getSupportFragmentManager().executePendingTransactions();
        clickText(Host.shownDialog(first).getDialog().getWindow().getDecorView(), "停止扫描");
        // Waits for the stopped scan to wind down before another is started.
        assertTrue(Host.waitUntil(() -> ScanManager.Companion.getInstance().isFinish(), 10000));

        ScrollingActivity second = Host.start(new Intent(app, ScrollingActivity.class));
        awaitScan(second);
        // The second scan finds all 32 files, so the stopped walk left nothing marked as seen.
        assertEquals("已发现 1.0 MB", ((TextView) header(second, "日志文件").findViewById(R.id.tv_right_tip)).getText().toString());
    }

    @Test
    public void openingAGroupBelowAnOpenOneTurnsItsArrow() throws Exception {
        // Eight open log rows push the temp header further down the list.
        for (int i = 0; i < 8; i++) file("logs/" + i + ".log", 1000);
        file("cache/x.tmp", 1000);
        ScrollingActivity a = Host.start(new Intent(app, ScrollingActivity.class));
        awaitScan(a);
        header(a, "日志文件").performClick();
        Host.idle(200);
        header(a, "临时文件").performClick();
        Host.idle(500);
        assertTrue(findRow(a, "x.tmp") != null);
        // An open group's arrow is turned to 90 degrees.
        assertEquals(90f, header(a, "临时文件").findViewById(R.id.iv_state).getRotation(), 0);
    }

    @Test
    public void processOfUnknownPackageDoesNotStopTheScan() throws Exception {
        // A process named after a package that is not installed is scanned without error and is
        // not killed.
        spawn("com.example.gone");
        file("logs/app.log", 1 << 20);
        ScrollingActivity a = Host.start(new Intent(app, ScrollingActivity.class));
        awaitScan(a);
        assertEquals(3, state(a, "日志文件"));
        a.findViewById(R.id.btn_clean).performClick();
        Host.awaitStarted(a, 3000);
        // Null means killBackgroundProcesses was never called.
        assertNull(shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void scoreBandsColourTheScreenAndScoreIsCapped() throws Exception {
        ScrollingActivity a = Host.start(new Intent(app, ScrollingActivity.class));
        awaitScan(a);
        // Each row holds the score set, the score shown, the tip and the colour; 95 shows as 90
        // and 5 as 18, so the shown score is bounded on both sides.
        Object[][] bands = {{95, "90", "手机状态很好", R.color.green}, {85, "85", "手机状态良好，继续保持", R.color.chocolate},
                {70, "70", "手机状态一般，建议清理", R.color.chocolate}, {69, "69", "手机需要优化，请立即清理", R.color.indianred},
                {5, "18", "手机需要优化，请立即清理", R.color.indianred}};
        for (Object[] band : bands) {
            // setScore reaches the screen through posted work, which the idle runs.
            ScanManager.Companion.getInstance().setScore((Integer) band[0]);
            Host.idle(100);
            assertEquals(band[1], text(a, R.id.tv_score));
            assertEquals(band[2], text(a, R.id.tv_tips));
            assertEquals(app.getColor((Integer) band[3]), ((ColorDrawable) a.findViewById(R.id.v_bg).getBackground()).getColor());
        }
        // With the cleaner package installed the upper bound rises, and 105 shows as 100.
        install(CLEANER);
        ScanManager.Companion.getInstance().setScore(105);
        Host.idle(100);
        assertEquals("100", text(a, R.id.tv_score));
    }

    @Test
    public void guideWithoutStoragePermissionAsksForItFirst() throws Exception {
        GuideActivity g = Host.start(new Intent(app, GuideActivity.class));
        g.findViewById(R.id.actionCleaner).performClick();
        // Without storage permission the tap requests it with code 123 and starts no service.
        assertEquals(123, shadowOf(g).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void resultDeepCleanDownloadsOnceWhilePreparing() throws Exception {
        grantStorage();
        CleanUpActivity c = Host.start(new Intent(app, CleanUpActivity.class));
        TextView install = c.findViewById(R.id.tv_install_onine);
        assertEquals("深度清理", install.getText().toString());
        runUpdateService(install::performClick);
        // the progress reports wait on the main thread until the download is on disk; then they are run one by one
        for (int i = 0; i < 200 && StorageHelper.getApkFilePath().isEmpty(); i++) Thread.sleep(50);
        // Then runs up to 50 queued main-thread tasks, stopping once the preparing text shows.
        for (int i = 0; i < 50 && !"正在准备".equals(install.getText().toString()); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("正在准备", install.getText().toString());
        // A tap while preparing only shows a toast.
        install.performClick();
        assertEquals("正在准备中……", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitUntil(() -> "深度清理".equals(install.getText().toString()), 5000));
        // No further service start: the tap while preparing does not download again.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // ---- helpers ----

    private File file(String path, long size) throws IOException {
        // Parent folders are made first; setLength sets the size without writing data, and a size
        // of 0 gives an empty file that a later copy can replace.
        File f = new File(ext, path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        return f;
    }

    /** An APK on storage, as the system reads its package from it. */
    private File apk(String path, String pkg) throws IOException {
        File f = file(path, 1 << 20);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The shadow package manager returns this info when the app reads the archive at that
        // path.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(f.getAbsolutePath(), info);
        return f;
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers the package as installed in the shadow package manager.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Another app's process: the name /proc shows, under an app uid. */
    private void spawn(String name) throws Exception {
        // setpriv runs bash with real and effective uid and gid 10123 and no extra groups; bash
        // prints its own pid, then exec -a replaces itself with sleep whose argv[0] is the name,
        // keeping the same pid.
        Process p = new ProcessBuilder("setpriv", "--reuid=10123", "--regid=10123", "--clear-groups", "bash", "-c",
                "echo $$; exec -a " + name + " sleep 120").start();
        spawned.add(p);
        // The first output line is that pid.
        String pid = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine();
        assertTrue(Host.waitUntil(() -> {
            try {
                // cmdline holds NUL-separated arguments, so a start of name plus NUL shows the
                // exec has happened; the test waits up to 5 s for it.
                return new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline"))).startsWith(name + "\0");
            } catch (IOException e) {
                return false;
            }
        }, 5000));
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(java.util.Arrays.asList(names));
    }

    /** A scan that waits in its memory stage, as on a slow device, until the test lets the system answer. */
    private ScrollingActivity startSlowScan() throws Exception {
        install("com.example.music");
        spawn("com.example.music");
        // A count of one makes every getProcessMemoryInfo call wait until the test or tearDown
        // counts down.
        systemAnswers = new CountDownLatch(1);
        slowScan = true;
        return Host.start(new Intent(app, ScrollingActivity.class));
    }

    private void grantStorage() {
        // Needed before the guide and the result screen start a download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps, then runs the update service as the system does for the screen that bound and started it. */
    private void runUpdateService(Runnable tap) {
        // A real service instance is created here, and its binder is registered so the screen's
        // bindService connects to it.
        UpdateIntentService service = Robolectric.buildService(UpdateIntentService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateIntentService.class), service.onBind(null));
        tap.run();
        Intent intent = shadowOf(app).getNextStartedService();
        // The first started service must be the update start for cleaner.apk.
        assertEquals(UpdateIntentService.ACTION_UPDATE, intent.getAction());
        assertEquals("cleaner.apk", intent.getStringExtra("appName"));
        // Empties the started-service records so later checks for no started service see only new
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // bindService is recorded as a start too
        }
        // onStartCommand is called by hand because Robolectric only records startService and does
        // not run the service.
        service.onStartCommand(intent, 0, 1);
    }

    private static void awaitScan(ScrollingActivity a) throws InterruptedException {
        // The clean button shows only when the scan has finished; the wait allows 30 s.
        assertTrue(Host.waitUntil(() -> a.findViewById(R.id.btn_clean).getVisibility() == View.VISIBLE, 30000));
        Host.idle(100);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static CheckBox checkbox(View v, int id) {
        return v.findViewById(id);
    }

    private static int icon(View row) {
        // The resource id the row's drawable was created from, compared against mipmap ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_logo)).getDrawable()).getCreatedFromResId();
    }

    private static View header(Activity a, String title) {
        View v = find(a, R.id.tv_expandable_header, title);
        // Fails with the group's name when no attached row has that title.
        if (v == null) throw new AssertionError("no group " + title);
        return v;
    }

    private static View row(Activity a, String name) {
        View v = findRow(a, name);
        if (v == null) throw new AssertionError("no row " + name);
        return v;
    }

    private static View findRow(Activity a, String name) {
        return find(a, R.id.tv_child, name);
    }

    private static View find(Activity a, int id, String text) {
        // Only children attached to the RecyclerView are searched, so rows scrolled out of view
        // are not found.
        RecyclerView rv = a.findViewById(R.id.rv_result);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null && text.equals(t.getText().toString())) return rv.getChildAt(i);
        }
        return null;
    }

    /** 0 scanning, 1 done, 2 warning, 3 found files: what the group's right side shows. */
    private static int state(Activity a, String title) {
        View h = header(a, title);
        int[] ids = {R.id.pb, R.id.iv_sure, R.id.iv_warming, R.id.cb_title};
        // Returns the first visible indicator in the order of ids, or -1 when none is visible.
        for (int s = 0; s < ids.length; s++) if (h.findViewById(ids[s]).getVisibility() == View.VISIBLE) return s;
        return -1;
    }

    private static void clickText(View root, String text) {
        // contentEquals compares against the TextView's CharSequence whether or not it is spanned.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // From the matching text, walks up to the text itself or its nearest clickable parent
            // and clicks that; a match with no clickable ancestor clicks nothing.
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    v.performClick();
                    return;
                }
            }
        }
        // Every child is searched, so each matching text in the tree gets its own click.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** The file rows under each open group, as the list shows them. */
    private static Map<String, Set<String>> rows(Activity a) {
        Map<String, Set<String>> out = new HashMap<>();
        RecyclerView rv = a.findViewById(R.id.rv_result);
        String group = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView h = rv.getChildAt(i).findViewById(R.id.tv_expandable_header);
            TextView c = rv.getChildAt(i).findViewById(R.id.tv_child);
            // A header opens a new set, and each child row after it goes into the set of the last
            // header above it.
            if (h != null) out.put(group = h.getText().toString(), new HashSet<>());
            else out.get(group).add(c.getText().toString());
        }
        return out;
    }
}
