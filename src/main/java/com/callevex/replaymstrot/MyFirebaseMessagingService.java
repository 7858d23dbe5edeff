/*
 * Receives Firebase Cloud Messaging events for the app. A message with a data payload goes to
 * handleDataMessage, which reads type, message, title and an optional img and then either posts
 * notification id 0 that opens IntroActivity (type 1) or sends the user to the home screen (type
 * 9); a notification payload is only logged. A refreshed token goes to sendRegistrationToServer,
 * which saves it in the local database and reports it to the server. MainViewActivity cancels
 * notification id 0 when it resumes.
 */
package com.callevex.replaymstrot;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private ApplicationSetting m_app = null;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Casts the application to ApplicationSetting on every message and stores it in m_app.
        m_app = (ApplicationSetting)getBaseContext().getApplicationContext();


        Log.d(TAG, "From: " + remoteMessage.getFrom());


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Data is handled before the notification check, so a message carrying both is
            // processed and its notification body is then logged.
            handleDataMessage(remoteMessage);

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when the registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // Every refreshed token is passed straight on, so the stored and reported token follows
        // the newest one.
        sendRegistrationToServer(token);
    }

    /**
     * Shows a notification or returns to the home screen depending on the message type.
     */
    private void handleDataMessage(RemoteMessage remoteMessage) {

        // Defaults that only matter if parsing fails; in that case the method returns before using
        // them.
        int msgtype = 0;
        String msg = "";
        String title= "";
        String img= "";

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        try {
            // The data map holds strings, and getInt also accepts numeric text, so a value "1" for
            // type reads as 1.
            JSONObject dataJson = new JSONObject (remoteMessage.getData());

            msgtype =  dataJson.getInt("type");
            msg = dataJson.getString("message");
            title= dataJson.getString("title");
            try {
                // A missing img throws and is caught here, giving an empty string; e.g. data with
                // only type "1", message and title gets the big-text style.
                img= dataJson.getString("img");
            }catch (Exception e) {
                img= "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or non-numeric type, or a missing message or title, drops the whole
            // message with no notification.
            return;
        }
        // Only types 1 and 9 do anything; any other value is ignored.
        if ( msgtype == 1 ) {

            // Creates explicit intent
            Intent intent = new Intent(this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_ONE_SHOT makes the tap intent usable a single time.
            PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            String CHANNEL_ID = "000000000000";

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pending);

            // With an image URL the picture is downloaded and attached as a big-picture style;
            // otherwise the full message text is shown as big text.
            if ( !img.isEmpty() ) {

                Bitmap bitmap = null;
                try {
                    URL url = new URL(img);
                    URLConnection conn = url.openConnection();
                    // The download runs on the thread that delivered the message, so the
                    // notification waits until the picture has been fetched.
                    conn.connect();
                    BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());

                    bitmap = BitmapFactory.decodeStream(bis);
                    bis.close();

                    // Passing builder to the style's constructor attaches the style to it.
                    new NotificationCompat.BigPictureStyle(builder)
                            .bigPicture(bitmap)
                            .setBigContentTitle(title);


                } catch (Exception e) {
                }
            } else {
                new NotificationCompat.BigTextStyle(builder)
                        .bigText(msg)
                        .setBigContentTitle(title);
            }
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from Android O on; creating a channel with an id that already
            // exists leaves the existing channel in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }

            // Fixed id 0 makes each new notification replace the previous one and lets
            // MainViewActivity cancel it.
            manager.notify(0 /* ID of notification */, builder.build());

            // Vibrates for 1000 ms alongside the notification sound.
            vibrator.vibrate(1000);
        } else if ( msgtype == 9 ) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory( Intent.CATEGORY_HOME );
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        }
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // Creates explicit intent
        Intent intent = new Intent(this, IntroActivity.class);
        // Builds the same kind of tap intent and channel as handleDataMessage, but with the fixed
        // title "fcm" and no extra style.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String CHANNEL_ID = "000000000000";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("fcm")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pending);



        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }


        manager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Keeps the token in the database and sends it to the server with the device's language.
     */
    private void sendRegistrationToServer(final String token) {
        // ApplicationSetting.CLASS and the device's language code, such as "en", travel to the
        // server with the token.
        m_app = (ApplicationSetting) getApplicationContext();
        m_app.getDbManager().setGcm(token);
        m_app.getWeb().changeGcm(this, ApplicationSetting.CLASS, Locale.getDefault().getLanguage(), token, null);
    }


}
