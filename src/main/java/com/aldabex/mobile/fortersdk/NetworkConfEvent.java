/*
 * Carries "app/network_conf" data that callers write into the public data field. toJson returns a
 * deep copy of it, toWrapper adds the type, and toExportJson gives the bare copy.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkConfEvent implements ExportableEvent {
    /**
     * Public and non-final, so callers fill it or replace it outright. toJson copies whatever it
     * holds at call time.
     */
    public JSONObject data;
    private long timestamp;

    public NetworkConfEvent() {
        this(System.currentTimeMillis());
    }

    private NetworkConfEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private NetworkConfEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public final JSONObject toJson() {
        try {
            // The string round trip gives a deep copy. The method returns null only if parsing
            // fails.
            return new JSONObject(this.data.toString());
        } catch (JSONException e) {
            ErrorLogger.getInstance().log(String.format("Failed converting to JSON event %s",
                    "app/network_conf"), e.toString());
            return null;
        }
    }

    @Override
    public final String getEventType() {
        return "app/network_conf";
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final JSONObject toWrapper() {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("type", "app/network_conf");
            wrapper.put("data", toJson());
        } catch (JSONException e) {
            EventErrorReporter.report();
        }
        return wrapper;
    }

    @Override
    public final JSONObject toExportJson() {
        // Exported without the type wrapper.
        return toJson();
    }
}
