/*
 * Builds a navigation event whose config key and wrapper type are "nav/" followed by navType. The
 * caller sets the public page fields and navType before serializing. Each toJson call writes the
 * enabled fields into the one stored data object. A field set to null therefore removes its key,
 * even if an earlier call had written it.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class NavigationEvent implements Event {
    public String pageTitle;
    public String pageId;
    public String pageCategory;
    public String other;
    /**
     * A null navType yields the key "nav/null" both for the config lookup and for the wrapper
     * type.
     */
    public String navType = null;
    private final JSONObject data;
    private final long timestamp;

    public NavigationEvent() {
        this(System.currentTimeMillis());
    }

    private NavigationEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private NavigationEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    /**
     * Writes into the stored data object and returns it itself, not a copy. A disabled config, or
     * any exception (logged), returns whatever that object holds at that point.
     */
    @Override
    public final JSONObject toJson() {
        try {
            // The config is looked up per navigation type. For example, navType "screen" reads the
            // config for "nav/screen".
            EventConfig eventConfig = EventRegistry.getConfig(
                    String.format("%s%s", "nav/", this.navType));
            EventFilter eventFilter = new EventFilter(eventConfig);
            if (eventConfig != null && eventConfig.isDisabled()) {
                return this.data;
            }
            if (eventFilter.isEnabled("pageTitle")) {
                this.data.put("pageTitle", this.pageTitle);
            }
            if (eventFilter.isEnabled("pageID")) {
                // The pageId field is written under the key "pageID".
                this.data.put("pageID", this.pageId);
            }
            if (eventFilter.isEnabled("pageCategory")) {
                this.data.put("pageCategory", this.pageCategory);
            }
            if (eventFilter.isEnabled("other")) {
                this.data.put("other", this.other);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().log(String.format("Failed generating event %s%s",
                    "nav/", this.navType), e.toString());
        }
        return this.data;
    }

    @Override
    public final String getEventType() {
        // Returns only the bare prefix, while toWrapper appends navType to the type it writes.
        return "nav/";
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final JSONObject toWrapper() {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("type", "nav/" + this.navType);
            wrapper.put("data", toJson());
        } catch (JSONException e) {
            EventErrorReporter.report();
        }
        return wrapper;
    }
}
