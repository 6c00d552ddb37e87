/*
 * Exposes live-update controls to the JavaScript side through Capacitor: reloading, syncing, and
 * reading or changing an enabled flag. On load it builds a config from the plugin's Capacitor
 * settings and hands it, with the plugin itself, to a LiveUpdates instance that does the actual
 * work. Each plugin method resolves its call with a JSObject or rejects it through rejectCall.
 */
package rbi.android.app.LiveUpdates;

import com.getcapacitor.JSObject;
import com.getcapacitor.Logger;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.net.SocketTimeoutException;

@CapacitorPlugin(name = LiveUpdatesPlugin.TAG)
public class LiveUpdatesPlugin extends Plugin {

    public static final String TAG = "RbiLiveUpdates";

    private LiveUpdates implementation;

    private LiveUpdatesConfig config;

    /**
     * Blocks a second sync while one is running. It is cleared on both success and failure.
     */
    private boolean syncInProgress = false;

    @Override
    public void load() {
        try {
            config = getLiveUpdateConfig();
            implementation = new LiveUpdates(config, this);
        } catch (Exception ex) {
            // A failure here is only logged, leaving implementation or config null, so later calls
            // throw and are rejected through rejectCall.
            Logger.error(TAG, ex.getMessage(), ex);
        }
    }



    @PluginMethod
    public void reload(PluginCall call) {
        try {
            implementation.reload();
            call.resolve();
        } catch (Exception ex) {
            rejectCall(call, ex);
        }
    }

    @PluginMethod
    public void sync(PluginCall call) {
        try {
            if (syncInProgress) {
                call.reject("sync in progress");
                return;
            }
            syncInProgress = true;
            JSObject response = implementation.sync();
            syncInProgress = false;
            call.resolve(response);
        } catch (Exception ex) {
            // Cleared before rejecting, so one failed sync does not make every later sync reject
            // as in progress.
            syncInProgress = false;
            rejectCall(call, ex);
        }
    }

    @PluginMethod
    public void getEnabled(PluginCall call) {
        try {
            boolean enabled = config.getEnabled();
            JSObject result = new JSObject();
            result.put("enabled", enabled);
            call.resolve(result);
        } catch (Exception ex) {
            rejectCall(call, ex);
        }
    }

    @PluginMethod
    public void setEnabled(PluginCall call) {
        try {
            // A call without the "enabled" key disables updates, because the default is false.
            boolean newStatus = call.getBoolean("enabled", false);
            config.setEnabled(newStatus);
            JSObject result = new JSObject();
            result.put("enabled", newStatus);
            call.resolve(result);
        } catch (Exception ex) {
            rejectCall(call, ex);
        }
    }


    private LiveUpdatesConfig getLiveUpdateConfig() {
        LiveUpdatesConfig config = new LiveUpdatesConfig();
        // Each key falls back to the value the fresh config already holds, so unset keys keep its
        // defaults.
        config.setUrl(getConfig().getString("url", config.getUrl()));
        config.setEnabled(getConfig().getBoolean("enabled", config.getEnabled()));
        config.setHttpTimeout(getConfig().getInt("httpTimeout", config.getHttpTimeout()));
        config.setReadyTimeout(getConfig().getInt("readyTimeout", config.getReadyTimeout()));

        return config;
    }

    private void rejectCall(PluginCall call, Exception ex) {
        String errorMessage = ex.getMessage();
        // Timeouts become the fixed text "timeout", and a null message becomes "unknown error", so
        // every rejection carries a message.
        if (ex instanceof SocketTimeoutException) {
            errorMessage = "timeout";
        } else if (errorMessage == null) {
            errorMessage = "unknown error";
        }
        Logger.error(TAG, errorMessage, ex);
        call.reject(errorMessage);
    }
}
