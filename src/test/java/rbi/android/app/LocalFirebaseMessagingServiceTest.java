package rbi.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalFirebaseMessagingServiceTest {

    private LocalFirebaseMessagingService service;

    /** Delivers a push with the given data key and value pairs and answers notification 0. */
    private Notification receive(String... data) {
        // A fresh service is made per call and kept in the field so the test can reach its package
        // manager afterwards.
        service = Robolectric.setupService(LocalFirebaseMessagingService.class);
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments pair up as key then value, so their count must be even.
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        service.onMessageReceived(message.build());
        return shadowOf(service.getSystemService(NotificationManager.class)).getNotification(0);
    }

    private static Intent contentIntent(Notification notification) {
        // The saved intent is the one the pending intent was built from, so its action and data
        // can be checked without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushShowsItsTextAndOpensTheAppAtItsPath() {
        Notification notification = receive("title", "Offer", "alert", "Two for one", "_od", "offers/1");
        assertEquals("Offer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Two for one", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = contentIntent(notification);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("rbi.android.app://offers/1", intent.getDataString());
        assertEquals(MainActivity.class.getName(),
                service.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void webLinkStaysAsItIs() {
        assertEquals("https://example.com/deals", contentIntent(receive("_od", "https://example.com/deals")).getDataString());
    }

    @Test
    public void pushWithoutKeysStillPostsWithEmptyText() {
        Notification notification = receive();
        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
