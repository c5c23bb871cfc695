package be.zenlarix.example;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/** The example app: Cordova starts the plugins that res/xml/config.xml registers, then loads the page. */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
