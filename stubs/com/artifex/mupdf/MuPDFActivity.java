/*
 * Stand-in for the MuPDF viewer, a renderer that is not rebuilt here: a plain screen that shows
 * which document it was handed. THIS is the open viewer, if any.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
    public static MuPDFActivity THIS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        THIS = this;
        TextView view = new TextView(this);
        view.setText(String.valueOf(getIntent().getData()));
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (THIS == this) {
            THIS = null;
        }
    }

    public static void setDocumentTitle(String title) {
        if (THIS != null) {
            THIS.setTitle(title);
        }
    }
}
