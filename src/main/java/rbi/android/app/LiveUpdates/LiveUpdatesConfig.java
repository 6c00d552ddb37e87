/*
 * Holds what LiveUpdates reads: the manifest url, an enabled switch that defaults to on, and two
 * timeouts passed straight to HttpURLConnection.
 */
package rbi.android.app.LiveUpdates;

public class LiveUpdatesConfig {

    /**
     * This is null until it is set, and sync builds a URL from it whenever the config is enabled.
     */
    private String url;

    private boolean enabled = true;

    // Milliseconds: httpTimeout bounds the connect, readyTimeout each read.
    private int httpTimeout = 10000;

    /**
     * A value of 0 would mean no read limit to HttpURLConnection.
     */
    private int readyTimeout = 30000;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getHttpTimeout() {
        return httpTimeout;
    }

    public void setHttpTimeout(int httpTimeout) {
        this.httpTimeout = httpTimeout;
    }

    public int getReadyTimeout() {
        return readyTimeout;
    }

    public void setReadyTimeout(int readyTimeout) {
        this.readyTimeout = readyTimeout;
    }
}
