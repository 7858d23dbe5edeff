package com.callevex.replaymstrot;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.callevex.replaymstrot.data.GridViewListData;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric plays the phone. It launches IntroActivity as the
 * launcher would, follows it to MainViewActivity and prints what the main screen shows.
 * Run it alone: mvn -q test -Dtest=StartApp (surefire leaves it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Server.start();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class, next).setup().get();
        GridView grid = Server.waitForGrid(main);

        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        System.out.println("[" + text(main, R.id.share_btn) + "] [" + text(main, R.id.search_btn) + "]");
        System.out.println("Tabs: " + text(main, R.id.main_txt_1) + " | " + text(main, R.id.main_txt_2)
                + " | " + text(main, R.id.main_txt_3) + " | " + text(main, R.id.main_txt_4));
        ListAdapter cells = grid.getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            GridViewListData cell = (GridViewListData) cells.getItem(i);
            System.out.println((i + 1) + ". " + cell.name + "  (" + cell.user_status + ")");
        }
    }

    private static String text(MainViewActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
