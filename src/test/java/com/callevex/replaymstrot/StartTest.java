package com.callevex.replaymstrot;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithTabsAndPerformers() throws Exception {
        Server.start();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class, next).setup().get();
        assertEquals("출연자", ((TextView) main.findViewById(R.id.main_txt_1)).getText().toString());
        assertEquals("내 좋아요", ((TextView) main.findViewById(R.id.main_txt_4)).getText().toString());
        assertEquals(main.getColor(R.color.main_btn_txt_on), ((TextView) main.findViewById(R.id.main_txt_1)).getCurrentTextColor());

        // Tab 1, the highlighted one, is what shows: the performers.
        assertEquals(12, Server.waitForGrid(main).getAdapter().getCount());
    }
}
