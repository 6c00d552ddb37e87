/*
 * Builds the "app/location" event payload in one of two ways. fillNoPermission writes placeholder
 * values, and fillLocation writes real coordinates, geocoded address parts and a mock flag. In
 * both, each field is written only when the EventFilter built from the registry config for
 * "app/location" enables it, and both finish by calling putGeneralProperties for the mock-location
 * statistics. The fill methods write into the shared data object. toJson hands out a copy of it,
 * and toWrapper nests that copy under "data" next to the type.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeneralEvent implements Event {
    private final JSONObject data;
    /**
     * Fixed when the object is built, not when it is filled or serialized.
     */
    private final long timestamp;

    public GeneralEvent() {
        this(System.currentTimeMillis());
    }

    private GeneralEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private GeneralEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    /**
     * Each enabled statistic is put in turn. A failure is logged and skips the remaining
     * statistics, while keys already put stay in data.
     */
    private void putGeneralProperties(EventFilter eventFilter, Context context) {
        try {
            if (eventFilter.isEnabled("mockLocationAppsCount")) {
                this.data.put("mockLocationAppsCount",
                        Integer.toString(MockLocationUtils.countMockLocationApps(context)));
            }
            if (eventFilter.isEnabled("locationAccuracy")) {
                this.data.put("locationAccuracy",
                        MockLocationUtils.getLocationAccuracy(context));
            }
            if (eventFilter.isEnabled("isMockedLocationAllowed")) {
                this.data.put("isMockedLocationAllowed",
                        MockLocationUtils.isMockedLocationAllowed(context));
            }
        } catch (Throwable t) {
            ErrorLogger.getInstance().log(String.format("Failed generating event %s's general properties",
                    "app/location"), t.toString());
        }
    }

    @Override
    public final JSONObject toJson() {
        try {
            // The round trip through a string gives a deep copy, so callers cannot change data.
            // The method returns null only when that parsing fails.
            return new JSONObject(this.data.toString());
        } catch (JSONException e) {
            ErrorLogger.getInstance().log(String.format("Failed converting to JSON event %s",
                    "app/location"), e.toString());
            return null;
        }
    }

    public final boolean fillNoPermission(Context context) {
        try {
            EventConfig eventConfig = EventRegistry.getConfig("app/location");
            EventFilter eventFilter = new EventFilter(eventConfig);
            // Returns false only for a config that exists and is disabled. With no config at all
            // the event is still filled.
            if (eventConfig != null && eventConfig.isDisabled()) {
                return false;
            }
            if (eventFilter.isEnabled("longitude")) {
                // The placeholders are strings, "-99" for each coordinate, not numbers.
                this.data.put("longitude", "-99");
            }
            if (eventFilter.isEnabled("latitude")) {
                this.data.put("latitude", "-99");
            }
            if (eventFilter.isEnabled("additionalInfo")) {
                this.data.put("additionalInfo", "NO_PERMISSION");
            }
            if (eventFilter.isEnabled("isMocked")) {
                this.data.put("isMocked", "N/A");
            }
            putGeneralProperties(eventFilter, context);
        } catch (Throwable t) {
            ErrorLogger.getInstance().log(String.format("Failed generating event %s's no permission event",
                    "app/location"), t.toString());
        }
        // Also reached after a logged exception, so the caller gets true together with whatever
        // fields were put before the failure.
        return true;
    }

    public final boolean fillLocation(Context context, Location location) {
        try {
            EventConfig eventConfig = EventRegistry.getConfig("app/location");
            EventFilter eventFilter = new EventFilter(eventConfig);
            // This check uses ConfigUtils.isValid on the config's fields, not isDisabled as
            // fillNoPermission does. No config counts as valid.
            if (eventConfig != null && !ConfigUtils.isValid(eventConfig.fields)) {
                return false;
            }
            // A null location returns true with no fields at all, not even the general properties.
            if (location == null) {
                return true;
            }
            try {
                String locality = null;
                String countryName = null;
                String postalCode = null;
                String thoroughfare = null;
                String subThoroughfare = null;
                if (eventFilter.isEnabled("longitude")) {
                    this.data.put("longitude",
                            Double.toString(location.getLongitude()));
                }
                if (eventFilter.isEnabled("latitude")) {
                    this.data.put("latitude",
                            Double.toString(location.getLatitude()));
                }
                // When this key is off, the five address variables stay null.
                if (eventFilter.isEnabled("geocodeing")) {
                    try {
                        // Asks for at most one address and blocks the calling thread until the
                        // geocoder answers. Only an IOException is caught here; anything else
                        // reaches the outer handler.
                        List<Address> fromLocation = new Geocoder(context, Locale.getDefault()).getFromLocation(
                                location.getLatitude(), location.getLongitude(), 1);
                        if (!CollectionUtils.isEmpty(fromLocation)) {
                            Address address = fromLocation.get(0);
                            if (address != null) {
                                locality = address.getLocality();
                                countryName = address.getCountryName();
                                postalCode = address.getPostalCode();
                                thoroughfare = address.getThoroughfare();
                                subThoroughfare = address.getSubThoroughfare();
                            }
                        }
                    } catch (IOException e) {
                        // Geocoder unavailable: the address fields are reported as null
                    }
                }
                if (eventFilter.isEnabled("isMocked")) {
                    String isMocked;
                    try {
                        // Any exception becomes the string "FAILURE" instead of stopping the rest
                        // of the fields.
                        isMocked = Boolean.toString(location.isFromMockProvider());
                    } catch (Throwable t) {
                        isMocked = "FAILURE";
                    }
                    this.data.put("isMocked", isMocked);
                }
                if (eventFilter.isEnabled("city")) {
                    // org.json's put removes the key for a null value. City, country and zipcode
                    // are therefore left out when geocoding is off, fails or finds nothing.
                    this.data.put("city", locality);
                }
                if (eventFilter.isEnabled("country")) {
                    this.data.put("country", countryName);
                }
                if (eventFilter.isEnabled("zipcode")) {
                    this.data.put("zipcode", postalCode);
                }
                if (eventFilter.isEnabled("additionalInfo")) {
                    // Null parts print as "null". A street "Main St" with number "12" gives "Main
                    // St|12", and no address gives "null|null".
                    this.data.put("additionalInfo",
                            String.format(Locale.ENGLISH, "%s|%s", thoroughfare, subThoroughfare));
                }
                putGeneralProperties(eventFilter, context);
            } catch (Throwable t) {
                ErrorLogger.getInstance().log(
                        "AldabexClient::onLocationChanged() failed with exception: " + t);
            }
            return true;
        } catch (Throwable t) {
            ErrorLogger.getInstance().log(String.format("Failed generating event %s",
                    "app/location"), t.toString());
        }
        // Only reached after the outer handler has logged a failure.
        return true;
    }

    @Override
    public final String getEventType() {
        return "app/location";
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final JSONObject toWrapper() {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("type", "app/location");
            // If toJson returned null, org.json drops the key, and the wrapper holds only "type".
            wrapper.put("data", toJson());
        } catch (JSONException e) {
            EventErrorReporter.report();
        }
        return wrapper;
    }
}
