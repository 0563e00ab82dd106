/*
 * Turns each incoming Firebase data message into a system notification that opens LoadingActivity
 * with the pushed id and obj_type as extras. onMessageReceived parses the payload into instance
 * fields, and sendNotificationPushNewMessages then reads those fields, so parsing must finish
 * before the notification is built. The static count gives each notification and its PendingIntent
 * their own number within the process.
 */
package app.cre.ru.cre.utilities.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import app.cre.ru.cre.R;
import app.cre.ru.cre.screens.LoadingActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Static, so it is shared across service instances. It serves as both the PendingIntent
     * request code and the notification id, then is incremented, so a new push neither replaces an
     * earlier notification nor overwrites its extras.
     */
    private static int count = 0;
    private int obj_type =0;
    private long id=0;
    private String title ="", text="";


        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            Log.e("PUSH",remoteMessage.getData().toString());

            // The localized default title is set on every message and is replaced only when the
            // payload carries a non-null title.
            title = getApplicationContext().getString(R.string.notification_new);

            if (remoteMessage.getData() != null) {

                // Each field is read on its own. A missing or non-numeric id or type stays 0, not
                // the value of an earlier push.
                obj_type = 0;
                id = 0;
                try { obj_type = Integer.parseInt(remoteMessage.getData().get("obj_type")); } catch (Exception ignored) {}

                try { id = Long.parseLong(remoteMessage.getData().get("id")); } catch (Exception ignored) {}

                // Unlike id and type, text is not reset first, and a missing text key gives null
                // from the data map.
                try { text = remoteMessage.getData().get("text"); } catch (Exception ignored) {}

                try { if (remoteMessage.getData().get("title") != null) title = remoteMessage.getData().get("title"); } catch (Exception ignored) {}

                sendNotificationPushNewMessages();
            }
        }

        @Override
        public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    private void sendNotificationPushNewMessages() {
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra("id_push", id);
        intent.putExtra("obj_type_push", obj_type);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT only refreshes an existing PendingIntent with the same request code,
        // and count differs for each notification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, count,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title).setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setAutoCancel(true)
                .setContentIntent(contentIntent).setContentInfo(getString(R.string.notification_go));
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(count++, builder.build());
    }
}
