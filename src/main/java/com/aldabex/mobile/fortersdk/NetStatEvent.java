/*
 * Holds "app/netstat" data. addLps fills the "lps" entry using the registered params for this
 * event type. toJson returns a deep copy of the data, and both toWrapper and toExportJson emit it
 * under a type wrapper.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetStatEvent implements ExportableEvent {
    private final JSONObject data;
    private final long timestamp;

    public NetStatEvent() {
        this(System.currentTimeMillis());
    }

    private NetStatEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private NetStatEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public final JSONObject toJson() {
        try {
            // The string round trip makes a deep copy. The method returns null only if parsing
            // fails.
            return new JSONObject(this.data.toString());
        } catch (JSONException e) {
            ErrorLogger.getInstance().log(String.format("Failed converting to JSON event %s",
                    "app/netstat"), e.toString());
            return null;
        }
    }

    public final boolean addLps(Context context) {
        EventParam[] params = EventRegistry.getParams("app/netstat");
        // Returns false when no params are registered for "app/netstat". When params exist but
        // none is "lps", it returns true and adds nothing.
        if (params == null) {
            return false;
        }
        try {
            JSONObject lpsParam = ConfigUtils.findParam(params, "lps");
            if (lpsParam == null) {
                return true;
            }
            // The matched "lps" param is passed on to NetStatUtils. An exception from it is
            // logged, and true is still returned.
            this.data.put("lps", NetStatUtils.getLps(context, lpsParam));
            return true;
        } catch (Throwable t) {
            ErrorLogger.getInstance().log(String.format("Failed generating event %s",
                    "app/netstat"), t.toString());
            return true;
        }
    }

    @Override
    public final String getEventType() {
        return "app/netstat";
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final JSONObject toWrapper() {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("type", "app/netstat");
            wrapper.put("data", toJson());
        } catch (JSONException e) {
            EventErrorReporter.report();
        }
        return wrapper;
    }

    @Override
    public final JSONObject toExportJson() {
        // Exports the full wrapper including "type", whereas NetworkConfEvent and NetworkEvent
        // export bare data.
        return toWrapper();
    }
}
