/*
 * Builds and fully sets up MainActivity, then plays the web side of the Capacitor bridge. call
 * posts a message to the androidBridge JavaScript interface and polls the JavaScript the bridge
 * evaluates until the matching answer appears. Each WebApp numbers its calls from 1, and answers
 * are matched by callbackId.
 */
package rbi.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Starts MainActivity and calls its plugins as the web app does, through "androidBridge". */
public final class WebApp {

    /**
     * The bridge answers by evaluating window.Capacitor.fromNative(<json>). Cutting this prefix
     * and the final parenthesis leaves the JSON; for example, fromNative({"callbackId":"1",…})
     * yields {"callbackId":"1",…}.
     */
    private static final String ANSWER = "window.Capacitor.fromNative(";

    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private int callbacks;

    /** Posts the call and waits for the bridge's answer: {"success": …, "data" or "error": …}. */
    public JSONObject call(String pluginId, String methodName, String options) throws Exception {
        String callbackId = Integer.toString(++callbacks);
        WebView webView = activity.getBridge().getWebView();
        MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        handler.postMessage(new JSONObject().put("type", "message").put("callbackId", callbackId)
                .put("pluginId", pluginId).put("methodName", methodName)
                .put("options", new JSONObject(options)).toString());
        // Polls every 10 ms for up to 10 s, idling the main looper each time so that posted plugin
        // work and its answer get to run. An answer carrying another callbackId is skipped, and
        // polling continues.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(ANSWER)) {
                JSONObject answer = new JSONObject(js.substring(ANSWER.length(), js.length() - 1));
                if (callbackId.equals(answer.getString("callbackId"))) {
                    return answer;
                }
            }
        }
        throw new AssertionError("no answer to " + pluginId + "." + methodName);
    }
}
