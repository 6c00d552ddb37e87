/*
 * Drives the LegacyImport plugin through WebApp. Before each test, an email is stored under
 * KEY_EMAIL in APP_PREFS and a fresh activity is started. For brand th, load returns the email
 * until setRead answers success, and after that both calls answer empty. Brand bk answers empty
 * and leaves th's import untouched.
 */
package rbi.android.app;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacyImportTest {

    private static final String TH_EMAIL = "{\"brand\":\"th\",\"value\":\"email\"}";
    private static final String BK_EMAIL = "{\"brand\":\"bk\",\"value\":\"email\"}";

    private WebApp app;

    @Before
    public void storeLegacyEmail() {
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFS", 0).edit()
                .putString("KEY_EMAIL", "guest@example.com").commit();
        app = new WebApp();
    }

    /**
     * Only data.value is returned, so a rejected call fails here with JSONException rather than at
     * the assertion.
     */
    private String answer(String method, String options) throws Exception {
        return app.call("LegacyImport", method, options).getJSONObject("data").getString("value");
    }

    @Test
    public void thEmailIsAnsweredUntilSetReadRecordsTheImport() throws Exception {
        assertEquals("guest@example.com", answer("load", TH_EMAIL));
        assertEquals("success", answer("setRead", TH_EMAIL));
        assertEquals("", answer("setRead", TH_EMAIL));
        assertEquals("", answer("load", TH_EMAIL));
    }

    @Test
    public void otherBrandsAnswerEmptyAndRecordNothing() throws Exception {
        assertEquals("", answer("load", BK_EMAIL));
        assertEquals("", answer("setRead", BK_EMAIL));
        assertEquals("guest@example.com", answer("load", TH_EMAIL));
    }
}
