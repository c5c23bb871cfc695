/*
 * Robolectric tests that build MainActivity through its full lifecycle, then check its requested
 * orientation or drive the plugin named "ICUniversalLinks" through execute calls. startLinks
 * builds the activity from a given intent, reaches its webview, wraps a CallbackContext that
 * records every result message, and returns the plugin. Tests must call it first, since it sets
 * app and callback. Each test then compares the recorded messages, in order, with expected JSON
 * text.
 */
package be.zenlarix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Starts the example app as Cordova does, and calls the plugins as its page would. */
@RunWith(RobolectricTestRunner.class)
public class ExampleAppTest {
    private static final String LINK = "https://example.com/a";
    private static final String INIT = "{\"type\":\"initSuccess\"}";
    /**
     * The expected text writes each slash of LINK as \/, so the comparison is on exact characters,
     * not on parsed JSON.
     */
    private static final String LAUNCHED =
            "{\"type\":\"launchedWithLink\",\"data\":{\"launchUri\":\"https:\\/\\/example.com\\/a\"}}";

    /**
     * Holds getMessage() of each result sent through callback, in send order.
     */
    private final List<String> sent = new ArrayList<>();
    private ActivityController<MainActivity> app;
    private CallbackContext callback;

    private CordovaPlugin startLinks(Intent intent) throws Exception {
        app = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // appView is read by reflection; if that field is renamed, getDeclaredField throws
        // NoSuchFieldException and every link test fails.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        CordovaWebView webView = (CordovaWebView) appView.get(app.get());
        callback = new CallbackContext("links", webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                // Recording before calling super keeps the message even if the base send fails.
                sent.add(result.getMessage());
                super.sendPluginResult(result);
            }
        };
        return webView.getPluginManager().getPlugin("ICUniversalLinks");
    }

    @Test
    public void locksToPortraitAtStart() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                Robolectric.buildActivity(MainActivity.class).setup().get().getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "land") // where the app's bool is false
    public void leavesOrientationWhenNotPortraitOnly() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                Robolectric.buildActivity(MainActivity.class).setup().get().getRequestedOrientation());
    }

    @Test
    public void sendsLaunchLinkOnceAfterInitSuccess() throws Exception {
        CordovaPlugin links = startLinks(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertTrue(links.execute("setCallback", "[]", callback));
        // A second setCallback yields INIT again but not LAUNCHED, so the launch link goes out
        // only once.
        links.execute("setCallback", "[]", callback);
        assertEquals(Arrays.asList(INIT, LAUNCHED, INIT), sent);
        // The callback stays open so later links can still be sent through it.
        assertFalse(callback.isFinished());
    }

    @Test
    public void sendsLinkOfNewIntentToLiveCallback() throws Exception {
        startLinks(new Intent()).execute("setCallback", "[]", callback);
        // newIntent delivers the link to the running activity, and it reaches the callback set
        // before.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertEquals(Arrays.asList(INIT, LAUNCHED), sent);
    }

    @Test
    public void ignoresOtherIntentsAndUnknownActions() throws Exception {
        CordovaPlugin links = startLinks(new Intent(Intent.ACTION_MAIN, Uri.parse(LINK)));
        assertFalse(links.execute("getLink", "[]", callback));
        links.execute("setCallback", "[]", callback);
        // Neither this VIEW intent without data nor the MAIN launch intent adds a link message.
        app.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(Arrays.asList(INIT), sent);
    }
}
