/*
 * Opens the search screen the way the main screen does, from search_btn with extra search 0. It
 * then checks the chips built from the server's words, refresh, chip and typed queries that swap
 * in the results fragment, the back paths, and select-all before and after the answer. shown()
 * idles the looper so that fragment swaps have run before search_content is read.
 */
package com.callevex.replaymstrot;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.callevex.replaymstrot.data.ListData;
import com.callevex.replaymstrot.fragment.SearchFragment;
import com.callevex.replaymstrot.fragment.SearchVideoListFragment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen: chips from the server's words, refresh, typed query, results and back. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchMainActivity search;

    @Before
    public void setUp() throws Exception {
        Server.start();
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        main.findViewById(R.id.search_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("0", intent.getStringExtra("search"));
        search = Robolectric.buildActivity(SearchMainActivity.class, intent).setup().get();
    }

    /**
     * Chips sit two levels down: search_view holds groups and each group holds chips. They are
     * flattened here in order.
     */
    private List<Chip> chips() {
        List<Chip> chips = new ArrayList<>();
        ViewGroup groups = search.findViewById(R.id.search_view);
        for (int g = 0; g < groups.getChildCount(); g++) {
            ViewGroup group = (ViewGroup) groups.getChildAt(g);
            for (int c = 0; c < group.getChildCount(); c++) {
                chips.add((Chip) group.getChildAt(c));
            }
        }
        return chips;
    }

    private Fragment shown() {
        shadowOf(search.getMainLooper()).idle();
        return search.getSupportFragmentManager().findFragmentById(R.id.search_content);
    }

    private String title() {
        return ((TextView) search.findViewById(R.id.search_top_title)).getText().toString();
    }

    /**
     * Every result row's text must contain the term, which shows the keyword reached the list
     * request. The top title shows the term.
     */
    private void assertResultsFor(String term) throws InterruptedException {
        assertTrue(shown() instanceof SearchVideoListFragment);
        assertEquals(term, title());
        ListView list = Server.waitForList(search);
        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(((ListData) list.getAdapter().getItem(i)).text.contains(term));
        }
    }

    @Test
    public void chipOpensResultsAndBackReturnsThenFinishes() throws Exception {
        assertTrue(shown() instanceof SearchFragment);
        // Twenty chips arrive, the first one being the first word the server sends. Chip 13 opens
        // results for its own text.
        Server.waitUntil(() -> chips().size() == 20);
        assertEquals("송가인", chips().get(0).getText().toString());

        chips().get(13).performClick();
        assertResultsFor("단장의 미아리고개");

        // The first back returns from the results to the chips, with the app name as title. Only
        // the second back finishes the screen.
        search.onBackPressed();
        assertTrue(shown() instanceof SearchFragment);
        assertEquals(search.getString(R.string.app_name), title());
        assertFalse(search.isFinishing());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void refreshRebuildsTheChips() throws Exception {
        Server.waitUntil(() -> chips().size() == 20);
        // refresh_btn clears the chips at once, and they are rebuilt from a new answer.
        // refresh_btn_txt does the same, and the 20 chips end up spread over 15 groups.
        search.findViewById(R.id.refresh_btn).performClick();
        assertEquals(0, chips().size());
        Server.waitUntil(() -> chips().size() == 20);
        search.findViewById(R.id.refresh_btn_txt).performClick();
        Server.waitUntil(() -> chips().size() == 20);
        assertEquals(15, ((ViewGroup) search.findViewById(R.id.search_view)).getChildCount());
    }

    @Test
    public void typedQueryShowsResultsAndBackButtonReturns() throws Exception {
        ((SearchView) search.findViewById(R.id.search_top_input)).setQuery("봄날은 간다", true);
        assertResultsFor("봄날은 간다");

        // search_back_btn takes the same two steps as back: from the results to the chips, then
        // finish.
        search.findViewById(R.id.search_back_btn).performClick();
        assertTrue(shown() instanceof SearchFragment);
        search.findViewById(R.id.search_back_btn).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void selectAllOnResultsSelectsEveryRowAndWorksBeforeTheAnswer() throws Exception {
        ((SearchView) search.findViewById(R.id.search_top_input)).setQuery("울어라 열풍아", true);
        ListView list = Server.waitForList(search);
        SearchVideoListFragment results = (SearchVideoListFragment) shown();
        // Row 1 is picked by hand before select-all, and both selection lists still match the row
        // count, so it is not counted twice.
        list.performItemClick(null, 1, 1);
        search.findViewById(R.id.all_select_btn).performClick();
        shadowOf(search.getMainLooper()).idle();
        assertEquals(list.getAdapter().getCount(), results.m_ArraySelectVideoIdListInfo.size());
        assertEquals(list.getAdapter().getCount(), results.m_ArraySelectTitleListInfo.size());

        // Server.hold is set on the app before the second screen is built, so its select-all tap
        // comes before any rows arrive, as the test name says. The tap must not fail on an empty
        // list.
        Server.hold((ApplicationSetting) search.getApplication());
        Intent intent = new Intent(search, SearchMainActivity.class).putExtra("search", "1").putExtra("search_ct", "두리");
        SearchMainActivity waiting = Robolectric.buildActivity(SearchMainActivity.class, intent).setup().get();
        waiting.findViewById(R.id.all_select_btn).performClick();
        Server.releaseAndAwaitAnswer();
    }

    @Test
    public void leavingBeforeTheAnswerArrivesIsQuiet() throws Exception {
        // For both search statuses, the screen is destroyed while its request is held and the
        // answer is let through afterwards. The test passes if that late answer raises no
        // exception.
        for (String status : new String[]{"0", "1"}) {
            Server.hold((ApplicationSetting) search.getApplication());
            Intent intent = new Intent(search, SearchMainActivity.class).putExtra("search", status).putExtra("search_ct", "두리");
            Robolectric.buildActivity(SearchMainActivity.class, intent).setup().pause().stop().destroy();
            Server.releaseAndAwaitAnswer();
        }
    }
}
