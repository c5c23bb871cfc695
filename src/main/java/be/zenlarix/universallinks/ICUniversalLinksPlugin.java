/*
 * Delivers Android deep-link intents (an ACTION_VIEW intent with a data URI) to JavaScript through
 * one long-lived callback that JS registers with the "setCallback" action. The launch intent is
 * read in initialize and later intents arrive through onNewIntent; both go through handleIntent,
 * which stores the URI in lastLaunchedLink. sendEvent forwards that pending link only once a
 * usable callback exists, then clears it. Every message is a JSON object with "type" and "data"
 * keys, and the callback is kept open so it can receive later events.
 */
package be.zenlarix.universallinks;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class ICUniversalLinksPlugin extends CordovaPlugin {
    private static final String TAG = "ICULPlugin";

    private static final String ACT_SET_CALLBACK = "setCallback";

    private static final String K_TYPE = "type";
    private static final String K_DATA = "data";
    private static final String T_INIT_SUCCESS = "initSuccess";
    private static final String T_LAUNCHED_WITH_LINK = "launchedWithLink";
    private static final String K_LAUNCH_URI = "launchUri";



    /**
     * Null until JS calls setCallback; each later setCallback call replaces it, so only the latest
     * registration receives events.
     */
    private CallbackContext mainCallback;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Check if the app was launched from a deep link
        // A launch link arrives before JS has registered a callback. It stays in lastLaunchedLink
        // until setCallback sends it.
        handleIntent(cordova.getActivity().getIntent());
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (ACT_SET_CALLBACK.equals(action)) {
            mainCallback = callbackContext;
            // Send init success on JS side
            sendMessageWithMainCallback(T_INIT_SUCCESS, null);
            // Check if the app was launched by an universal link
            // between the creation of the plugin and the initialisation
            // of the app JS side the launch event is send again
            sendEvent();
            return true;
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Uri launchUri = intent.getData();

        Log.d(TAG, "handleIntent with action [" + action + "] launchUri [" + launchUri + "]");

        // Intents with another action or without data are ignored and leave any pending link as it
        // is.
        if (Intent.ACTION_VIEW.equals(action) && launchUri != null) {
            try {
                lastLaunchedLink = new JSONObject();
                lastLaunchedLink.put(K_LAUNCH_URI, launchUri);
            } catch (JSONException e) {
                Log.e(TAG, "ERROR Storing launched Uri: " + e);
            }
            sendEvent();
        }
    }



    /**
     * Holds at most one pending link; a second link that arrives before a callback is registered
     * overwrites the first.
     */
    private JSONObject lastLaunchedLink;

    private void sendEvent() {
        if(mainCallback != null && !mainCallback.isFinished() && lastLaunchedLink != null) {
            sendMessageWithMainCallback(T_LAUNCHED_WITH_LINK, lastLaunchedLink);
            // Cleared after sending, so the replay in setCallback does not deliver the same link
            // twice.
            lastLaunchedLink = null;
        }
    }

    private void sendMessageWithMainCallback(String type, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put(K_TYPE, type);
            // For initSuccess the data is null, and put with a null value removes the key, so that
            // message carries only "type".
            json.put(K_DATA, data);
        } catch (JSONException e) {
            Log.e(TAG, "sendConfig JSON error: " + e);
        }
        if (mainCallback != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, json);
            // Keeping the callback lets this same CallbackContext deliver later results instead of
            // closing after the first one.
            result.setKeepCallback(true);
            mainCallback.sendPluginResult(result);
        }
    }
}
