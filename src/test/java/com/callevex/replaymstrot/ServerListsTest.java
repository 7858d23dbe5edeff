package com.callevex.replaymstrot;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.callevex.replaymstrot.data.ListData;
import com.callevex.replaymstrot.network.Net;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server-backed lists of the main screen: performers, newest, random. */
@RunWith(RobolectricTestRunner.class)
public class ServerListsTest {

    private MainViewActivity main;

    @Before
    public void setUp() throws Exception {
        Server.start();
        main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((ListData) list.getAdapter().getItem(i)).text);
        }
        return titles;
    }

    @Test
    public void performerTabOpensThatPerformersVideos() throws Exception {
        main.findViewById(R.id.main_btn_1).performClick();
        GridView grid = Server.waitForGrid(main);
        assertEquals(12, grid.getAdapter().getCount());

        grid.performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("search"));
        assertEquals("홍자", intent.getStringExtra("search_ct"));

        SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class, intent).setup().get();
        List<String> titles = titles(Server.waitForList(search));
        assertEquals(3, titles.size());
        for (String title : titles) {
            assertTrue(title, title.contains("홍자"));
        }
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void newestTabPagesFifteenAtTheBottom() throws Exception {
        main.findViewById(R.id.main_btn_2).performClick();
        ListView list = Server.waitForList(main);
        List<String> firstPage = titles(list);
        assertEquals(15, firstPage.size());
        assertEquals("[3회] 김희진 - 울어라 열풍아", firstPage.get(0));

        list.setSelection(14);
        shadowOf(main.getMainLooper()).idle();
        assertTrue(list.canScrollVertically(-1));
        // One gesture at the bottom: touch, then rest; it asks for the next page once.
        ShadowLog.clear();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Server.waitUntil(() -> list.getAdapter().getCount() >= 30);
        assertEquals(1, Server.sent("videoList"));
        assertEquals(firstPage, titles(list).subList(0, 15));
        assertEquals("[2회] 숙행 - 꽃바람", titles(list).get(15));
    }

    @Test
    public void randomTabShufflesTheVideos() throws Exception {
        main.findViewById(R.id.main_btn_2).performClick();
        List<String> newest = titles(Server.waitForList(main));
        main.findViewById(R.id.main_btn_3).performClick();
        ListView list = Server.waitForList(main);
        assertEquals(15, list.getAdapter().getCount());
        assertNotEquals(newest, titles(list));
    }

    @Test
    public void leavingATabBeforeItsAnswerArrivesIsQuiet() throws Exception {
        for (int tab : new int[]{R.id.main_btn_1, R.id.main_btn_2}) {
            Server.hold((ApplicationSetting) main.getApplication());
            ActivityController<MainViewActivity> screen = Robolectric.buildActivity(MainViewActivity.class).setup();
            screen.get().findViewById(tab).performClick();
            screen.pause().stop().destroy();
            Server.releaseAndAwaitAnswer();
        }
    }

    @Test
    public void refusedConnectionToastsTheConnectError() throws Exception {
        // The app's one Net was built at start; nothing listens on port 9.
        Net.URL_SERVER = "http://localhost:9/api.php?p=";
        main.findViewById(R.id.main_btn_2).performClick();
        String text = main.getString(R.string.net_connect_error);
        Server.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());
    }
}
