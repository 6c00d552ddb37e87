/*
 * Carries "app/network2" data that callers put into the public data object. toJson and toWrapper
 * emit every key. toExportJson emits a reduced copy with several Wi-Fi details and the traffic
 * statistics removed.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkTwoEvent implements ExportableEvent {
    public final JSONObject data;
    private final long timestamp;

    public NetworkTwoEvent() {
        this(System.currentTimeMillis());
    }

    public NetworkTwoEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private NetworkTwoEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public final JSONObject toJson() {
        try {
            return new JSONObject(this.data.toString());
        } catch (JSONException e) {
            ErrorLogger.getInstance().log(String.format("Failed converting to JSON event %s",
                    "app/network2"), e.toString());
            return null;
        }
    }

    @Override
    public final String getEventType() {
        return "app/network2";
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final JSONObject toWrapper() {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("type", "app/network2");
            wrapper.put("data", toJson());
        } catch (JSONException e) {
            EventErrorReporter.report();
        }
        return wrapper;
    }

    @Override
    public final JSONObject toExportJson() {
        // Works on the copy from toJson, so the stored data keeps every key. Removing a key that
        // is absent has no effect.
        JSONObject exported = toJson();
        JSONObject wifi = exported.optJSONObject("wifi");
        if (wifi != null) {
            wifi.remove("freq");
            wifi.remove("linkSpeed");
            wifi.remove("signalLevel");
            wifi.remove("scanResults");
            wifi.remove("confNets");
            // The lease duration is dropped only from a "dhcp" object nested inside "wifi".
            JSONObject dhcp = wifi.optJSONObject("dhcp");
            if (dhcp != null) {
                dhcp.remove("leaseDur");
            }
        }
        // Removed at the top level whether or not a "wifi" object exists.
        exported.remove("trafficStats");
        return exported;
    }
}
