package be.zenlarix.orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

import org.apache.cordova.CordovaPlugin;

/**
 * Locks the app to portrait when the app's bool resource
 * "ic_orientation_portrait_only" is true.
 * Possible values are:
 *
 * <bool name="ic_orientation_portrait_only">false</bool>
 * <bool name="ic_orientation_portrait_only">true</bool>     ** portrait lock
 */
public class ICOrientationPlugin extends CordovaPlugin {

    @Override
    public void pluginInitialize() {
        Activity activity = this.cordova.getActivity();
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        String portraitOnlyName = "ic_orientation_portrait_only";
        // getIdentifier returns 0 when the bool resource is absent, and getBoolean(0) then throws
        // Resources.NotFoundException, so the app must define this resource.
        int portraitOnlyId = resources.getIdentifier(portraitOnlyName, "bool", packageName);
        boolean portraitOnly = resources.getBoolean(portraitOnlyId);
        if(portraitOnly){
            // Only a true value locks the app to portrait. False leaves the requested orientation
            // as it was.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
