/*
 * Stand-in for Cordova's DroidGap (a web-view host), which no registry serves: an Activity whose
 * content is the web view appView. Only the members this app calls are here.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class DroidGap extends Activity {
    public static String TAG = "DroidGap";

    protected WebView appView;
    protected Bundle properties = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appView = new WebView(this);
        setContentView(appView);
    }

    public void setIntegerProperty(String name, int value) {
        properties.putInt(name, value);
    }

    public Object onMessage(String id, Object data) {
        return null;
    }
}
