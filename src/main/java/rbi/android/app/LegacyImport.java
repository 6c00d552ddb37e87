/*
 * Exposes to the web layer, as a Capacitor plugin, a one-time read of an email saved in the app's
 * private "APP_PREFS" preferences. load returns that email under "value" only for brand TH and
 * value EMAIL while the "hasImportedLegacyEmail" flag is unset; every other case resolves with an
 * empty string. setRead sets that flag under the same conditions, so once it has run, later load
 * calls return the empty string.
 */
package rbi.android.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "LegacyImport")
public class LegacyImport extends Plugin {
    private static final String TAG = "RBILegacyImport";

    public static enum Brand { TH, PLK, BK, FHS }
    public enum Value { EMAIL }

    @PluginMethod
    public void load(PluginCall call) {
        // Both arguments are matched case-insensitively against the enums; a missing argument
        // throws NullPointerException and an unknown name throws IllegalArgumentException, before
        // the call is answered.
        Value value = Value.valueOf(call.getString("value").toUpperCase());
        Brand brand = Brand.valueOf(call.getString("brand").toUpperCase());

        JSObject returnObj = new JSObject();

        if (brand != Brand.TH) {
          returnObj.put("value", "");
          call.success(returnObj);
          return;
        }

        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        String email = prefs.getString("KEY_EMAIL", "");

        Boolean hasImportedLegacyEmail = prefs.getBoolean("hasImportedLegacyEmail", false);
        if (hasImportedLegacyEmail || value != Value.EMAIL) {
            returnObj.put("value", "");
            call.success(returnObj);
            return;
        }

        returnObj.put("value", email);
        call.success(returnObj);
    }

    @PluginMethod
    public void setRead(PluginCall call) {
        Value value = Value.valueOf(call.getString("value").toUpperCase());
        Brand brand = Brand.valueOf(call.getString("brand").toUpperCase());

        JSObject returnObj = new JSObject();

        if (brand != Brand.TH) {
          returnObj.put("value", "");
          call.success(returnObj);
          return;
        }

        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);

        Boolean hasImportedLegacyEmail = prefs.getBoolean("hasImportedLegacyEmail", false);
        if (hasImportedLegacyEmail || value != Value.EMAIL) {
            returnObj.put("value", "");
            call.success(returnObj);
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hasImportedLegacyEmail", true);
        // commit writes synchronously, so the flag is stored before "success" is returned and a
        // following load already sees it.
        editor.commit();

        returnObj.put("value", "success");
        call.success(returnObj);
    }

}
