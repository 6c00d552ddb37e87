/*
 * Builds an "app/track" event from a track type and optional info, given either as text or as a
 * JSON object. The public constructors stamp the current time and delegate to private ones that
 * set one info form at most. Each toJson call builds a fresh object from the fields enabled by the
 * "app/track" config, so repeated calls do not affect each other. toWrapper nests that result
 * under "data".
 */
package com.aldabex.mobile.fortersdk;

import com.aldabex.mobile.fortersdk.models.TrackType;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackEvent implements Event {
    /**
     * Public and mutable, so a change made before serializing alters both the "trackType" value
     * and whether "unique_ids" is added.
     */
    public TrackType trackType;
    private long timestamp;
    /**
     * The constructors set at most one of these two; both stay null when no info is given.
     */
    private String trackInfoText = null;
    private JSONObject trackInfoJson = null;

    private TrackEvent(long timestamp, TrackType trackType) {
        this.timestamp = timestamp;
        this.trackType = trackType;
    }

    private TrackEvent(long timestamp, TrackType trackType, String trackInfo) {
        this.timestamp = timestamp;
        this.trackType = trackType;
        this.trackInfoText = trackInfo;
    }

    private TrackEvent(long timestamp, TrackType trackType, JSONObject trackInfo) {
        this.timestamp = timestamp;
        this.trackType = trackType;
        this.trackInfoJson = trackInfo;
    }

    public TrackEvent(TrackType trackType) {
        this(System.currentTimeMillis(), trackType);
    }

    public TrackEvent(TrackType trackType, String trackInfo) {
        this(System.currentTimeMillis(), trackType, trackInfo);
    }

    public TrackEvent(TrackType trackType, JSONObject trackInfo) {
        this(System.currentTimeMillis(), trackType, trackInfo);
    }

    /**
     * A disabled config gives an empty object. An exception is logged and keeps whatever keys were
     * already added.
     */
    @Override
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            EventConfig eventConfig = EventRegistry.getConfig("app/track");
            EventFilter eventFilter = new EventFilter(eventConfig);
            // A missing config counts as enabled; only an existing, disabled config yields the
            // empty object.
            if (eventConfig == null || !eventConfig.isDisabled()) {
                if (eventFilter.isEnabled("trackInfo")) {
                    // The branches work out as follows: JSON info only writes the JSON object,
                    // text info only writes the string, and no info leaves "trackInfo" out.
                    if (this.trackInfoJson == null || this.trackInfoText != null) {
                        if (this.trackInfoJson == null && this.trackInfoText != null) {
                            result.put("trackInfo", this.trackInfoText);
                        }
                    } else {
                        result.put("trackInfo", this.trackInfoJson);
                    }
                }
                if (eventFilter.isEnabled("trackType")) {
                    // Stored as the enum value itself rather than a string produced here.
                    result.put("trackType", this.trackType);
                }
                // Unique ids are added only for ACCOUNT_ID_ADDED, and only when the filter enables
                // them.
                if (eventFilter.isEnabled("unique_ids") &&
                        this.trackType == TrackType.ACCOUNT_ID_ADDED) {
                    result.put("unique_ids", UniqueIdUtils.getUniqueIds());
                }
            }
        } catch (Throwable t) {
            ErrorLogger.getInstance().log(String.format("Failed generating event %s",
                    "app/track"), t.toString());
        }
        return result;
    }

    @Override
    public final String getEventType() {
        return "app/track";
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final JSONObject toWrapper() {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("type", "app/track");
            // toJson never returns null, so "data" is always present, if possibly empty.
            wrapper.put("data", toJson());
        } catch (JSONException e) {
            EventErrorReporter.report();
        }
        return wrapper;
    }
}
