/*
 * Checks the database helper that ApplicationSetting shares, fetched from the application
 * Robolectric builds. Like rows are added, paged, counted and removed by link, push tokens are
 * stored with the latest one read back, and stat rows are counted per date string.
 */
package com.callevex.replaymstrot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.callevex.replaymstrot.data.VideoListInfo;
import com.callevex.replaymstrot.db.DBManager;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private DBManager db;

    @Before
    public void setUp() {
        db = ((ApplicationSetting) RuntimeEnvironment.getApplication()).getDbManager();
    }

    @Test
    public void likeRowsPageCountCheckAndRemove() {
        db.setMyLikeList("a", "link-a");
        db.setMyLikeList("b", "link-b");
        db.setMyLikeList("a again", "link-a");
        assertEquals(3, db.getMyLikeListTotalCount());

        // The first argument skips that many rows, so of the three rows one is skipped and two
        // come back. The first of them is b.
        List<VideoListInfo> page = db.getMyLikeList(1, 5);
        assertEquals(2, page.size());
        assertEquals("b", page.get(0).title);
        assertEquals("link-b", page.get(0).link);
        // checkMyLikeList counts rows by link, so the two link-a rows give 2. removeMyLikeList
        // deletes both of them, leaving one row in total.
        assertEquals(2, db.checkMyLikeList("link-a"));

        db.removeMyLikeList("link-a");
        assertEquals(0, db.checkMyLikeList("link-a"));
        assertEquals(1, db.getMyLikeListTotalCount());
    }

    @Test
    public void tokenRowsKeepTheNewest() {
        assertEquals(0, db.checkGcm());
        assertEquals("", db.getGcm());
        // Both token rows are kept, so checkGcm counts 2 and getGcm returns the latest. Removing
        // that one makes the older token current again.
        db.setGcm("old");
        db.setGcm("new");
        assertEquals(2, db.checkGcm());
        assertEquals("new", db.getGcm());
        db.removeGcm("new");
        assertEquals("old", db.getGcm());
    }

    @Test
    public void statRowsCountByDate() {
        assertEquals(0, db.checkStat("2026-12-17"));
        db.setStat("2026-12-17");
        assertEquals(1, db.checkStat("2026-12-17"));
        assertEquals(0, db.checkStat("2026-12-18"));
    }
}
