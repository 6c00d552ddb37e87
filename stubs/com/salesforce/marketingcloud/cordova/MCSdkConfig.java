// Stand-in for MCSdkConfig of the Marketing Cloud Cordova plugin, which does not compile without
// the SDK: a config builder when the app ships res/xml/config.xml, else null.
package com.salesforce.marketingcloud.cordova;

import android.content.Context;

import com.salesforce.marketingcloud.MarketingCloudConfig;

public class MCSdkConfig {

    /**
     * Ignores config.xml's settings, which the plugin's builder reads.
     */
    public static MarketingCloudConfig.Builder prepareConfigBuilder(Context context) {
        int configId = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        return configId == 0 ? null : new MarketingCloudConfig.Builder();
    }
}
