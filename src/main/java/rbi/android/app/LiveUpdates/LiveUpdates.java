/*
 * Fetches a JSON manifest, compares its version with the one recorded in this app's private shared
 * preferences, and on a change downloads and unzips the bundle it names under
 * files/live-updates/<version>. sync does the network and disk work and records the version and
 * folder only after every zip entry has been written. reload then reads that recorded folder and
 * points the Capacitor bridge at it. Both HTTP requests go through open, which applies the
 * config's timeouts and rejects any status outside 2xx.
 */
package rbi.android.app.LiveUpdates;

import android.content.Context;
import android.content.SharedPreferences;

import com.getcapacitor.JSObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the web bundle that the manifest at config.url names and has the bridge serve it.
 * The manifest is {"version": "…", "url": "…"}; its url, absolute or relative to the manifest, is
 * the zip of the bundle.
 */
public class LiveUpdates {

    /**
     * These keys are where sync records the last unpacked version and its folder; reload reads the
     * same path key.
     */
    private static final String PREFS_NAME = "RbiLiveUpdates";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PATH = "path";

    private final LiveUpdatesConfig config;

    private final LiveUpdatesPlugin plugin;

    public LiveUpdates(LiveUpdatesConfig config, LiveUpdatesPlugin plugin) {
        this.config = config;
        this.plugin = plugin;
    }

    /**
     * Answers {"updated": false} while disabled, without the network. Otherwise a version already
     * synced answers {"updated": false, "version": v}, and a new one is unpacked into a folder of
     * its own and answers {"updated": true, "version": v}.
     */
    public JSObject sync() throws IOException, JSONException {
        JSObject result = new JSObject();
        result.put("updated", false);
        if (!config.getEnabled()) {
            return result;
        }

        URL manifestUrl = new URL(config.getUrl());
        ByteArrayOutputStream manifestBytes = new ByteArrayOutputStream();
        // open has already checked the status, so a 404 arrives here as an IOException naming the
        // code, before any body is read.
        HttpURLConnection connection = open(manifestUrl);
        try (InputStream in = connection.getInputStream()) {
            copy(in, manifestBytes);
        } finally {
            connection.disconnect();
        }
        // The whole body is buffered and decoded as UTF-8. A missing version or url key throws
        // JSONException before anything is written or recorded.
        JSONObject manifest = new JSONObject(manifestBytes.toString("UTF-8"));
        String version = manifest.getString("version");
        result.put("version", version);

        SharedPreferences prefs = getPrefs();
        // On first run the stored value is null, so any version counts as new. A stored "2.0" with
        // a manifest "2.0" returns updated false with version "2.0" and makes no second request.
        if (version.equals(prefs.getString(KEY_VERSION, null))) {
            return result;
        }

        // Files for a version go only into that version's folder, so unpacking one version never
        // writes into another's.
        File folder = new File(plugin.getContext().getFilesDir(), "live-updates/" + version);
        connection = open(new URL(manifestUrl, manifest.getString("url")));
        try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created per file because a zip need not list directory entries. For
                // example, js/app.js with no js/ entry still lands in js.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream's read returns -1 at the end of the current entry, so copy
                    // writes just this entry's bytes into the file.
                    copy(zip, out);
                }
            }
        } finally {
            connection.disconnect();
        }

        // commit writes synchronously, so the version and path are stored before the result
        // reports updated true.
        prefs.edit().putString(KEY_VERSION, version).putString(KEY_PATH, folder.getPath()).commit();
        result.put("updated", true);
        return result;
    }

    /**
     * Has the bridge serve the synced bundle, or reloads the web view when there is none.
     */
    public void reload() {
        // The path exists only after a sync has completed; before that, reload just reloads the
        // current content.
        String path = getPrefs().getString(KEY_PATH, null);
        if (path != null) {
            plugin.getBridge().setServerBasePath(path);
        } else {
            plugin.getBridge().reload();
        }
    }

    /**
     * Asking for the response code connects at once, so connect failures and bad statuses both
     * surface here. A non-2xx status disconnects and throws with the code, for example "HTTP 404
     * from …".
     */
    private HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(config.getHttpTimeout());
        connection.setReadTimeout(config.getReadyTimeout());
        int status = connection.getResponseCode();
        if (status < 200 || status > 299) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " from " + url);
        }
        return connection;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. It closes neither stream, leaving that to the
     * callers.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * sync and reload both go through here, so they share one private store.
     */
    private SharedPreferences getPrefs() {
        return plugin.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
