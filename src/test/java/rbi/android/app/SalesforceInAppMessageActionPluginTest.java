package rbi.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rbi.android.app.SalesforceInAppMessageActionPlugin.InAppMessageListener;

@RunWith(RobolectricTestRunner.class)
public class SalesforceInAppMessageActionPluginTest {

    @Test
    public void initializeResolves() throws Exception {
        assertTrue(new WebApp().call("SalesforceInAppMessageActionPlugin", "initialize", "{}").getBoolean("success"));
    }

    @Test
    public void messageUrlsOpenInTheAppOrAsTheyAre() {
        MainActivity activity = new WebApp().activity;
        // handleUrl returns null, so the listener starts the activity itself instead of handing a
        // PendingIntent back.
        assertNull(InAppMessageListener.INSTANCE.handleUrl(activity, "offers", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("rbi.android.app://offers", started.getDataString());

        InAppMessageListener.INSTANCE.handleUrl(activity, "https://example.com/deals", "id");
        assertEquals("https://example.com/deals", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
