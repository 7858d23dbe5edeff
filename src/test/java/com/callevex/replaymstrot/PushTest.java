/*
 * Feeds RemoteMessage data bundles straight into the messaging service's onMessageReceived and
 * onNewToken, then reads what it did through Robolectric's shadows of the notification manager,
 * the vibrator and started intents. Type 1 with a title and message posts a notification, and type
 * 9 starts the home screen. The cases tested with another type or missing fields post and start
 * nothing. A new token is stored in the database and sent to the server.
 */
package com.callevex.replaymstrot;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Locale;

import server.ApiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        Server.start();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * Arguments come in key, value pairs, and each pair becomes one string entry of the message
     * data.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void serviceIsRegisteredForMessagingEvents() {
        // Resolving the MESSAGING_EVENT action inside the app's package proves the service is
        // registered for it.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(service.getPackageName());
        List<ResolveInfo> found = service.getPackageManager().queryIntentServices(event, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), found.get(0).serviceInfo.name);
    }

    @Test
    public void typeOnePostsANotificationThatOpensTheAppAndVibrates() {
        service.onMessageReceived(message("type", "1", "title", "새 영상", "message", "3회가 올라왔습니다"));

        Notification posted = notifications().get(0);
        assertEquals("새 영상", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("3회가 올라왔습니다", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), posted.extras.getString(Notification.EXTRA_TEMPLATE));
        // The saved intent behind the notification opens IntroActivity, and the vibrator shadow
        // records a 1000 ms vibration.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(1000, shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void imageThatLoadsGivesTheBigPictureStyle() {
        // A file URI to a drawable in the source tree gives an image that loads, which switches
        // the style from big text to big picture.
        String img = new File("src/main/res/drawable/heart_on.png").toURI().toString();
        service.onMessageReceived(message("type", "1", "title", "t", "message", "m", "img", img));
        assertEquals(Notification.BigPictureStyle.class.getName(),
                notifications().get(0).extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void typeNineOpensTheHomeScreen() {
        service.onMessageReceived(message("type", "9", "title", "t", "message", "m"));
        Intent home = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. No
        // notification is posted in this case.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void otherTypesAndIncompleteDataChangeNothing() {
        // Type 5, no type at all, and type 1 without a message each leave no notification and no
        // started activity.
        service.onMessageReceived(message("type", "5", "title", "t", "message", "m"));
        service.onMessageReceived(message("title", "t", "message", "m"));
        service.onMessageReceived(message("type", "1", "title", "t"));
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void newTokenIsStoredAndSentToTheServer() throws Exception {
        service.onNewToken("token-push-1");
        assertEquals("token-push-1", ((ApplicationSetting) service.getApplication()).getDbManager().getGcm());
        String record = ApplicationSetting.CLASS + "/" + Locale.getDefault().getLanguage() + "/token-push-1";
        // The server records the app code, the device language and the token as
        // CLASS/language/token. Sending is asynchronous, hence waitUntil.
        Server.waitUntil(() -> ApiStubServer.gcmRecords.contains(record));
    }
}
