/*
 * Checks the main screen's share button, the exit dialog shown on back, and the actions of the
 * yes/no dialog. The tests click views inside the dialog fragments and read the intents
 * Robolectric records as started. Dialogs are found by tag through the support fragment manager,
 * after the main looper has run the pending fragment transaction.
 */
package com.callevex.replaymstrot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.callevex.replaymstrot.fragment.YorNDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's share button, exit dialog and yes/no dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {

    private MainViewActivity main;

    @Before
    public void setUp() throws Exception {
        Server.start();
        main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
    }

    /**
     * Returns null both for a dialog that was dismissed and for one never shown. Idling first lets
     * a show or dismiss take effect before the lookup.
     */
    private View dialogView(String tag) {
        shadowOf(main.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null || !dialog.isAdded() ? null : dialog.getView();
    }

    @Test
    public void shareSendsTheStoreLinkThroughAChooser() {
        main.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT. Only the end of the text is
        // fixed, so any message before the store link can change without breaking this check.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=com.callevex.replaymstrot"));
    }

    @Test
    public void backShowsTheExitDialogWhoseCloseOnlyDismissesAndEndFinishes() {
        // Close only dismisses the dialog and leaves the activity open, while end finishes it. The
        // second back press shows a new dialog.
        main.onBackPressed();
        View dialog = dialogView("Termination Dialog");
        dialog.findViewById(R.id.dil_end_close).performClick();
        assertNull(dialogView("Termination Dialog"));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialogView("Termination Dialog").findViewById(R.id.dil_end_end).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void reviewOpensTheMarketAndFinishes() {
        main.onBackPressed();
        // Without resolver checks, Robolectric accepts the market URI, so the first target review
        // tries is the one recorded.
        dialogView("Termination Dialog").findViewById(R.id.dil_end_review).performClick();
        assertEquals("market://details?id=com.callevex.replaymstrot", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void reviewFallsBackToTheWebPageWhenNoMarketHandlesIt() {
        // checkActivities(true) makes starting an intent that no activity matches fail. Only the
        // http store page gets a resolver, so the market attempt fails and the web URL is the one
        // started.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.callevex.replaymstrot"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);

        main.onBackPressed();
        dialogView("Termination Dialog").findViewById(R.id.dil_end_review).performClick();
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void yesWithCodeTwoClearsTheStoredUserAndFinishes() {
        SharedPreferences prefs = main.getSharedPreferences("UserInfo", MainViewActivity.MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before the dialog acts on them.
        prefs.edit().putString("Signup", "Y").putString("Id", "id").putString("Pw", "pw")
                .putInt("timeE_h", 8).putInt("UserId", 42).commit();

        // Code 2 clears the stored user. Afterwards Signup and Pw are empty, timeE_h is back to 23
        // and UserId to 0, getMe reports an invalid user, and the activity finishes.
        YorNDialogFragment.newInstance(main).show(main.getSupportFragmentManager(), "탈퇴", "정말 탈퇴하시겠습니까?", 2);
        View dialog = dialogView("Yes or No Dialog");
        assertEquals("탈퇴", ((TextView) dialog.findViewById(R.id.dil_yn_title)).getText().toString());
        assertEquals("정말 탈퇴하시겠습니까?", ((TextView) dialog.findViewById(R.id.dil_yn_txt)).getText().toString());
        assertEquals(main.getString(R.string.yndlg_yes), ((TextView) dialog.findViewById(R.id.dil_ok_text)).getText().toString());
        dialog.findViewById(R.id.dil_yn_yes).performClick();

        assertEquals("", prefs.getString("Signup", null));
        assertEquals("", prefs.getString("Pw", null));
        assertEquals(23, prefs.getInt("timeE_h", 0));
        assertEquals(0, prefs.getInt("UserId", -1));
        assertFalse(((ApplicationSetting) main.getApplication()).getMe().isValid());
        assertTrue(main.isFinishing());
    }

    @Test
    public void yesWithCodeThreeOpensLocationSettingsAndNoDoesNothing() {
        // With code 3, no only closes the dialog. Yes opens the location source settings and,
        // unlike code 2, keeps the activity open.
        YorNDialogFragment.newInstance(main).show(main.getSupportFragmentManager(), "GPS", "위치 설정을 여시겠습니까?", 3);
        dialogView("Yes or No Dialog").findViewById(R.id.dil_yn_no).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        YorNDialogFragment.newInstance(main).show(main.getSupportFragmentManager(), "GPS", "위치 설정을 여시겠습니까?", 3);
        dialogView("Yes or No Dialog").findViewById(R.id.dil_yn_yes).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(main.isFinishing());
    }
}
