/*
 * Starts the Marketing Cloud SDK when the web layer calls initialize, using a config builder
 * prepared by MCSdkConfig and routing links from in-app messages through a single URL handler. The
 * handler opens each link itself as a view intent, prefixing non-http links with the app's own
 * scheme.
 */
package rbi.android.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.salesforce.marketingcloud.InitializationStatus;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.UrlHandler;
import com.salesforce.marketingcloud.cordova.MCSdkConfig;

@NativePlugin()
public class SalesforceInAppMessageActionPlugin extends Plugin implements MarketingCloudSdk.InitializationListener {


    @Override
    public void load() {
    }

    public enum InAppMessageListener implements UrlHandler {

        INSTANCE;

        @Override
        public PendingIntent handleUrl(@NonNull Context context, @NonNull String url, @Nullable String identifier) {
            if(!url.startsWith("http://") && !url.startsWith("https://")){
                url = "rbi.android.app://" + url;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            // The activity is already started, so no pending intent is handed back to the SDK.
            return null;
        }
    }

    @Override
    public void complete(InitializationStatus status) {

    }

    @PluginMethod
    public void initialize(PluginCall call) {
        final Context context = getContext();

        if (null != context) {
            final MarketingCloudConfig.Builder builder = MCSdkConfig.prepareConfigBuilder(context);
            if (builder != null) {
                builder.setUrlHandler(InAppMessageListener.INSTANCE);
                MarketingCloudSdk.init(context, builder.build(context), this);
            }
        }
        // The call resolves whether or not a context or builder was found, and before the SDK
        // reports through complete, which ignores the status.
        call.resolve();
    }
}
