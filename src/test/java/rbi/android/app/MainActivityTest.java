/*
 * Runs under Robolectric: it builds a WebApp, takes its activity's Capacitor bridge, checks that
 * three plugins are registered by name, and checks the web view's last loaded URL.
 */
package rbi.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rbi.android.app.LiveUpdates.LiveUpdatesPlugin;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheBridgeWithTheAppsPlugins() {
        Bridge bridge = new WebApp().activity.getBridge();
        assertNotNull(bridge.getPlugin("LegacyImport"));
        assertNotNull(bridge.getPlugin(LiveUpdatesPlugin.TAG));
        assertNotNull(bridge.getPlugin("SalesforceInAppMessageActionPlugin"));
        // The Robolectric shadow records the URL the web view was asked to load.
        assertEquals("http://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());
    }
}
