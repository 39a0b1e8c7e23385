/*
 * Stand-in for the share SDK's ShareSDK, which no registry serves: the SDK's setup, with nothing
 * to set up here.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Does nothing here, unlike the real initSDK, which loads the SDK's platform setup.
     */
    public static void initSDK(Context context) {
    }
}
