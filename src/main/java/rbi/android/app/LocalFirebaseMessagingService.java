/*
 * Turns each incoming Firebase data message into a system notification that opens a link when
 * tapped. The "title" and "alert" entries become the notification text and "_od" becomes the link,
 * each falling back to an empty string when absent. The link is wrapped in a view intent inside a
 * pending intent, the channel is ensured on Android 8 and later, and the notification is posted.
 */
package rbi.android.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class LocalFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "LocalNotificationChannel";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String title = remoteMessage.getData().get("title") != null ? remoteMessage.getData().get("title") : "";
        String alert = remoteMessage.getData().get("alert") != null ? remoteMessage.getData().get("alert") : "";
        String webUrl = remoteMessage.getData().get("_od") != null ? remoteMessage.getData().get("_od") : "";

        if(!webUrl.startsWith("http://") && !webUrl.startsWith("https://")){
            webUrl = "rbi.android.app://" + webUrl;
        }

        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes
        // it, while FLAG_IMMUTABLE keeps receivers from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notify) //icon
                .setColor(ContextCompat.getColor(this, R.color.notificationBGColor)) //color around the icon
                .setContentTitle(title)
                .setContentText(alert)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults( Notification.DEFAULT_ALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC); //show full content on the lock screen

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26, where the channel's IMPORTANCE_DEFAULT, not the
        // builder's PRIORITY_HIGH, decides how the notification is shown; creating a channel that
        // already exists leaves its user settings in place.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Local Channel", NotificationManager.IMPORTANCE_DEFAULT );
            notificationChannel.setDescription("Local Channel");
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        int notificationId = 0; //fixed ID, so a new notification replaces the previous one
        notificationManager.notify(notificationId, builder.build());
    }
}
