/*
 * Stand-in for the ZXing scanner, a camera device that is not rebuilt here: with no camera there
 * is nothing to scan, so it ends at once with RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
