/*
 * Watches secondary displays being added, changed or removed and reports each whitelisted kind of
 * change through DisplayReporter. The constructor turns the whitelist into three flags. register()
 * attaches the object as a listener whose callbacks run on the main looper. Each callback looks up
 * a cached DisplayInfo for the display id before reporting it. The displays cache is filled the
 * first time an id is seen and is cleared only by a reported removal, so a display's name and
 * owner package are read once per id.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Display;

import java.lang.reflect.Field;

import org.json.JSONArray;

public final class DisplayObserver implements DisplayManager.DisplayListener {
    public final DisplayManager displayManager;
    private final Handler handler;
    /**
     * Cache keyed by display id. An entry is never refreshed, so a later name change on the same
     * id is not picked up.
     */
    private final SparseArray<DisplayInfo> displays = new SparseArray<>();
    private boolean reportAdded = false;
    private boolean reportRemoved = false;
    private boolean reportChanged = false;

    public enum DisplayChange {
        ADDED,
        CHANGED,
        REMOVED
    }

    public DisplayObserver(Context context, JSONArray whitelist) {
        // getSystemService may return null, so every later use of displayManager checks it first.
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        this.handler = new Handler(Looper.getMainLooper());
        // Only the exact strings "added", "removed" and "changed" set a flag. Other entries and
        // repeats are ignored, and an empty array leaves all three callbacks silent.
        for (int i = 0; i < whitelist.length(); i++) {
            String value = whitelist.optString(i);
            if ("added".equals(value)) {
                this.reportAdded = true;
            } else if ("removed".equals(value)) {
                this.reportRemoved = true;
            } else if ("changed".equals(value)) {
                this.reportChanged = true;
            }
        }
    }

    private DisplayInfo getDisplayInfo(int displayId) {
        DisplayInfo displayInfo = this.displays.get(displayId);
        if (displayInfo != null) {
            return displayInfo;
        }
        // On a cache miss the entry is stored even when the display lookup fails, leaving only the
        // id filled in.
        displayInfo = new DisplayInfo(displayId);
        if (this.displayManager != null) {
            // getDisplay returns null for an id the system no longer knows, as for a display that
            // is already gone.
            Display display = this.displayManager.getDisplay(displayId);
            if (display != null) {
                displayInfo.name = display.getName();
                try {
                    // The owner package is only reachable through a hidden field
                    Field declaredField = Display.class.getDeclaredField("mOwnerPackageName");
                    declaredField.setAccessible(true);
                    // Any failure to read the field, including its absence, is swallowed and
                    // leaves ownerPackage unset.
                    Object owner = declaredField.get(display);
                    if (owner instanceof String) {
                        displayInfo.ownerPackage = (String) owner;
                    }
                } catch (Throwable t) {
                }
            }
        }
        this.displays.put(displayId, displayInfo);
        return displayInfo;
    }

    public final void register() {
        try {
            if (this.displayManager != null) {
                // Without this call none of the three callbacks run; the handler makes them arrive
                // on the main thread.
                this.displayManager.registerDisplayListener(this, this.handler);
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public final void onDisplayAdded(int displayId) {
        try {
            // The default display is never reported, and nothing is cached for it.
            if (this.reportAdded && displayId != Display.DEFAULT_DISPLAY) {
                DisplayInfo displayInfo = getDisplayInfo(displayId);
                // The display is cached even when this setting check turns reporting off.
                if (SdkSettings.getInstance().isEnabled(false)) {
                    DisplayReporter.report(DisplayChange.ADDED.name(), displayInfo);
                }
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        try {
            if (this.reportChanged && displayId != Display.DEFAULT_DISPLAY) {
                DisplayInfo displayInfo = getDisplayInfo(displayId);
                if (SdkSettings.getInstance().isEnabled(false)) {
                    DisplayReporter.report(DisplayChange.CHANGED.name(), displayInfo);
                }
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
        try {
            if (this.reportRemoved && displayId != Display.DEFAULT_DISPLAY) {
                // The lookup comes before the removal so that a cached entry keeps its name and
                // owner. An uncached id gets a bare entry that is stored and then removed at once.
                DisplayInfo displayInfo = getDisplayInfo(displayId);
                this.displays.remove(displayId);
                if (SdkSettings.getInstance().isEnabled(false)) {
                    DisplayReporter.report(DisplayChange.REMOVED.name(), displayInfo);
                }
            }
        } catch (Throwable t) {
        }
    }
}
