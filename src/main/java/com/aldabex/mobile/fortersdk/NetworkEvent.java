/*
 * Carries "app/network" data that callers put into the public data object. toJson returns a deep
 * copy, toWrapper nests it under a type, and toExportJson gives the bare copy.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkEvent implements ExportableEvent {
    public final JSONObject data;
    private final long timestamp;

    public NetworkEvent() {
        this(System.currentTimeMillis());
    }

    /**
     * Public, unlike the equivalent constructor in most sibling events, so a caller can supply its
     * own timestamp.
     */
    public NetworkEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private NetworkEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public final JSONObject toJson() {
        try {
            // Parsing the string form produces a deep copy, so later changes to data do not reach
            // the result.
            return new JSONObject(this.data.toString());
        } catch (JSONException e) {
            ErrorLogger.getInstance().log(String.format("Failed converting to JSON event %s",
                    "app/network"), e.toString());
            return null;
        }
    }

    @Override
    public final String getEventType() {
        return "app/network";
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final JSONObject toWrapper() {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("type", "app/network");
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
