// Stand-in for the Salesforce Marketing Cloud SDK: what the SDK calls to open a message's URL.
package com.salesforce.marketingcloud;

import android.app.PendingIntent;
import android.content.Context;

public interface UrlHandler {
    PendingIntent handleUrl(Context context, String url, String identifier);
}
