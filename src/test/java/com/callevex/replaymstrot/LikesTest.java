/*
 * Drives the main and search screens under Robolectric and checks the heart on each row, the likes
 * tab built from the database, and the selection of rows handed to the player screen and then to
 * YouTube. setUp opens the list tab with main_btn_2 and waits for its rows. The heart helpers draw
 * a new row view for each check, so every assertion sees the icon the adapter chooses, not a
 * reused view.
 */
package com.callevex.replaymstrot;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.callevex.replaymstrot.data.ListData;
import com.callevex.replaymstrot.db.DBManager;
import com.callevex.replaymstrot.fragment.MainFragment;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Likes, selection and playback. */
@RunWith(RobolectricTestRunner.class)
public class LikesTest {

    private MainViewActivity main;
    private DBManager db;

    @Before
    public void setUp() throws Exception {
        Server.start();
        main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        db = ((ApplicationSetting) main.getApplication()).getDbManager();
        main.findViewById(R.id.main_btn_2).performClick();
        Server.waitForList(main);
    }

    /**
     * A null convert view makes the adapter inflate a new row, and getCreatedFromResId gives the
     * resource id the heart's drawable was loaded from.
     */
    private static int heartOf(ListView list, int position) {
        ImageView heart = list.getAdapter().getView(position, null, list).findViewById(R.id.my_like_btn);
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    /** Taps the heart of a freshly drawn row, as the list draws it, and returns its icon then. */
    private static int tapHeart(ListView list, int position) {
        ImageView heart = list.getAdapter().getView(position, null, list).findViewById(R.id.my_like_btn);
        heart.performClick();
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    private void assertHeartTogglesTheLike(ListView list) {
        // The like is stored under the row's videoId. Its title must equal the row's text, read
        // back as the only stored row at offset 0 with count 1.
        String link = ((ListData) list.getAdapter().getItem(0)).videoId;
        assertEquals(R.drawable.heart_off, heartOf(list, 0));

        // The first tap turns the heart on, shows a toast and stores one row. A tap on a new view
        // of the same row turns it off and deletes that row, so the icon follows the database.
        assertEquals(R.drawable.heart_on, tapHeart(list, 0));
        assertEquals("좋아요 등록완료", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.checkMyLikeList(link));
        assertEquals(((ListData) list.getAdapter().getItem(0)).text, db.getMyLikeList(0, 1).get(0).title);

        assertEquals(R.drawable.heart_off, tapHeart(list, 0));
        assertEquals("좋아요 삭제완료", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.checkMyLikeList(link));
    }

    @Test
    public void heartOnNewestRowStoresThenRemovesTheVideo() throws Exception {
        assertHeartTogglesTheLike(Server.waitForList(main));
    }

    @Test
    public void heartChangesTheTappedRowAfterLaterRowsAreDrawn() throws Exception {
        // Row 0's heart is kept while row 1 is drawn after it. The tap must still change row 0's
        // own icon and not the icon of the row drawn last.
        ListView list = Server.waitForList(main);
        ImageView first = list.getAdapter().getView(0, null, list).findViewById(R.id.my_like_btn);
        list.getAdapter().getView(1, null, list);
        first.performClick();
        assertEquals(R.drawable.heart_on, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void heartOnSearchResultStoresThenRemovesTheVideo() throws Exception {
        // Extra search 1 with a search_ct term builds the screen with a result list to wait for,
        // so the same heart checks run on search results.
        Intent intent = new Intent(main, SearchMainActivity.class).putExtra("search", "1").putExtra("search_ct", "두리");
        SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class, intent).setup().get();
        assertHeartTogglesTheLike(Server.waitForList(search));
    }

    @Test
    public void likesTabShowsLikedVideosAndTheEmptyView() throws Exception {
        // main_btn_4 opens the likes tab. With no stored likes, db_not_data shows and main_list is
        // gone.
        main.findViewById(R.id.main_btn_4).performClick();
        shadowOf(main.getMainLooper()).idle();
        View empty = main.findViewById(R.id.db_not_data);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_list).getVisibility());

        db.setMyLikeList("첫 곡", "id-first");
        db.setMyLikeList("둘째 곡", "id-second");
        // The tab is clicked again after the inserts so that it reloads from the database. Every
        // row there is liked, so each heart is drawn on.
        main.findViewById(R.id.main_btn_4).performClick();
        shadowOf(main.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.main_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(R.drawable.heart_on, heartOf(list, 1));

        // Unliking on this tab drops the row: two rows become one, leaving the second song.
        // Unliking that last row brings the empty view back.
        tapHeart(list, 0);
        list = main.findViewById(R.id.main_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("둘째 곡", ((ListData) list.getAdapter().getItem(0)).text);

        tapHeart(list, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.db_not_data).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_list).getVisibility());
    }

    @Test
    public void scrollingToTheEndOfTheLikesKeepsOnlyLikedVideos() throws Exception {
        // Twelve likes are stored, but the assertions expect ten rows on the first page and still
        // ten after the scroll.
        for (int i = 1; i <= 12; i++) {
            db.setMyLikeList("좋아요 " + i, "id-" + i);
        }
        main.findViewById(R.id.main_btn_4).performClick();
        shadowOf(main.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.main_list);
        list.setSelection(9);
        shadowOf(main.getMainLooper()).idle();
        assertTrue(list.canScrollVertically(-1));
        ShadowLog.clear();
        // The idle state is sent straight to the list's own scroll listener. idleFor then moves
        // the main looper two seconds ahead, so any delayed page load would have run before the
        // counts are checked.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // No page of the server's videos is asked for, to be added to the likes.
        assertEquals(0, Server.sent("videoList"));
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void selectedRowsPlayInOrderThroughYouTube() throws Exception {
        ListView list = Server.waitForList(main);
        // Rows 4 and then 1 are picked. The intent lists titles and ids in the order they were
        // tapped, not in list order, and the player shows them in that order.
        list.performItemClick(null, 4, 4);
        list.performItemClick(null, 1, 1);
        main.findViewById(R.id.select_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListDemoActivity.class.getName(), intent.getComponent().getClassName());
        ListData fifth = (ListData) list.getAdapter().getItem(4);
        ListData second = (ListData) list.getAdapter().getItem(1);
        assertEquals(Arrays.asList(fifth.text, second.text), intent.getStringArrayListExtra("intet_video_title"));
        assertEquals(Arrays.asList(fifth.videoId, second.videoId), intent.getStringArrayListExtra("intet_video_id"));

        VideoListDemoActivity player = Robolectric.buildActivity(VideoListDemoActivity.class, intent).setup().get();
        assertEquals(second.text, player.getListAdapter().getItem(1));
        player.getListView().performItemClick(null, 1, 1);
        Intent play = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/watch?v=" + second.videoId, play.getDataString());
    }

    @Test
    public void allSelectTogglesEveryRowAndNothingSelectedOnlyToasts() throws Exception {
        ListView list = Server.waitForList(main);
        // The fragment's selection lists are read directly. Select-all fills them with all 15
        // rows, and the label on all_select_txt_btn switches between its two texts.
        MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        TextView allLabel = main.findViewById(R.id.all_select_txt_btn);

        main.findViewById(R.id.all_select_btn).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("전체 해제하기", allLabel.getText().toString());
        assertEquals(15, fragment.m_ArraySelectTitleListInfo.size());

        main.findViewById(R.id.all_select_btn).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("전체 선택하기", allLabel.getText().toString());
        assertEquals(0, fragment.m_ArraySelectVideoIdListInfo.size());

        main.findViewById(R.id.select_btn).performClick();
        assertEquals("선택하신곡이 없습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Rows selected by hand stay selected when all are selected, and all are cleared after.
        list.performItemClick(null, 2, 2);
        // Rows 2 and 7, picked by hand, are not added a second time: select-all still ends at 15
        // ids.
        list.performItemClick(null, 7, 7);
        main.findViewById(R.id.all_select_btn).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(15, fragment.m_ArraySelectVideoIdListInfo.size());
        main.findViewById(R.id.all_select_btn).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(0, fragment.m_ArraySelectTitleListInfo.size());
    }
}
