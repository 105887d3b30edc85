/*
 * Robolectric tests that check how launching the main screen uploads stored usage counts, search
 * keywords and bookmark counts, and then clears them. setUp seeds data for each upload. The first
 * test launches twice on the same day and expects one upload per endpoint. The second stops the
 * stub server and expects the seeded rows and the day marker to survive the failure.
 */
package com.misaren.explorer.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.misaren.explorer.FreshApp;
import com.misaren.explorer.Host;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.data.bean.explorer.BookmarkCounts;
import com.misaren.explorer.data.bean.explorer.CountAppBean;
import com.misaren.explorer.data.bean.explorer.KeywordsBean;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.management.statistics.StatisticsManagement;
import com.misaren.explorer.utils.TimeUtils;
import com.misaren.explorer.utils.app.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Keys passed to FreshApp.requests to count how many requests reached each upload endpoint.
     */
    private static final String MOTIONS = "stats-api.example/api/motion/update";
    private static final String WORDS = "stats-api.example/api/Search/UpdateSearchWord";
    private static final String BOOKMARKS = "bookmarks-api.example/bs//bookmark_counts";

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
        // The show and the click of the same screen are expected to share one CountAppBean row,
        // since the failure test finds exactly one.
        StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.OPEN_SCREEN);
        StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.OPEN_SCREEN);
        StatisticsManagement.getInstance().updateBooksDatabase(3);
        LocalDataSource.getInstance().save(new KeywordsBean("天气预报", 2, 0));
    }

    private static void startMain() throws Exception {
        Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void countsWordsAndBookmarkOpensGoUpOnceADayAndAreCleared() throws Exception {
        startMain();
        // The three tables emptying is how the test knows the uploads finished, because rows are
        // only expected to be removed once their upload succeeds.
        assertTrue(Host.waitUntil(() -> LocalDataSource.getInstance().queryAll(CountAppBean.class).isEmpty()
                && LocalDataSource.getInstance().queryAll(KeywordsBean.class).isEmpty()
                && LocalDataSource.getInstance().queryAll(BookmarkCounts.class).isEmpty(), 10000));
        // The stored statistics day now equals today, which is what the second launch below relies
        // on to skip uploading.
        assertEquals(TimeUtils.getNowadays(), StorageHelper.getStatisticsCount());
        assertEquals(1, FreshApp.requests(MOTIONS));
        assertEquals(1, FreshApp.requests(WORDS));
        assertEquals(1, FreshApp.requests(BOOKMARKS));

        // A count recorded after today's upload; the second launch must not send it, so the motion
        // counter stays at 1 and the row remains.
        StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.OPEN_SCREEN);
        startMain();
        // Gives the second launch time to attempt an upload, so the unchanged counter is
        // meaningful rather than just early.
        Host.idle(1000);
        assertEquals(1, FreshApp.requests(MOTIONS));
        assertFalse(LocalDataSource.getInstance().queryAll(CountAppBean.class).isEmpty());
    }

    @Test
    public void countsAreKeptWhenTheUploadFails() throws Exception {
        // With the server down every upload fails; finally restarts it so later tests have a
        // server.
        StubServer.stop();
        try {
            startMain();
            Host.idle(3000);
            assertEquals(1, LocalDataSource.getInstance().queryAll(CountAppBean.class).size());
            assertEquals(1, LocalDataSource.getInstance().queryAll(KeywordsBean.class).size());
            // The day marker is left unset for today, so the next launch tries the upload again.
            assertFalse(TimeUtils.IsToday(StorageHelper.getStatisticsCount()));
        } finally {
            StubServer.ensureStarted();
        }
    }
}
