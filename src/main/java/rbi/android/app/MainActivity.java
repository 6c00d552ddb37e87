/*
 * Registers the app's three plugins before super.onCreate, which starts the Capacitor bridge with
 * whatever has been registered by then.
 */
package rbi.android.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

import rbi.android.app.LiveUpdates.LiveUpdatesPlugin;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(LegacyImport.class);
        registerPlugin(LiveUpdatesPlugin.class);
        registerPlugin(SalesforceInAppMessageActionPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
