// Stand-in for the Salesforce Marketing Cloud SDK, which no reachable registry serves: init only
// reports a completed start. No messaging, no network.
package com.salesforce.marketingcloud;

import android.content.Context;

public class MarketingCloudSdk {

    public interface InitializationListener {
        void complete(InitializationStatus status);
    }

    /**
     * Completes at once, unlike the SDK's background start.
     */
    public static void init(Context context, MarketingCloudConfig config, InitializationListener listener) {
        listener.complete(new InitializationStatus());
    }
}
