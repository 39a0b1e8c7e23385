/*
 * Calls the public methods of LoadActivity that its web page reaches through the jyt bridge, and
 * checks what each one starts or saves. That covers the PDF viewer after a download, the QR
 * scanner and the page call a scan leads to, the two share choosers, and the saved login. Storage
 * is reported mounted before each test, so Utils.isExistedSD holds.
 */
package com.melnoro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.artifex.mupdf.MuPDFActivity;
import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.melnoro.model.pojo.User;
import com.melnoro.util.MySharePreferences;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The web screen's bridge `jyt`, called as its page would call it. */
public class LoadActivityTest extends AppTestBase {
    private LoadActivity load;

    @Before
    public void openWebScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        load = Robolectric.buildActivity(LoadActivity.class).setup().get();
    }

    @Test
    public void openPdfDownloadsTheFileThenOpensTheViewer() throws Exception {
        load.openPdf("d1001", "http://server.example:28925/files/d1001.pdf");
        Intent viewer = nextStarted();
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("d1001", viewer.getStringExtra("token"));
        File pdf = new File(viewer.getData().getPath());
        // The file must start with the PDF header; ISO-8859-1 maps each byte to one char for that
        // check.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void aScannedLinkWithATokenShowsThatDocumentAndAnyOtherCodeIsRefused() {
        load.scanTdc();
        Intent scan = nextStarted();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(load).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://server.docscan.example/?token=d1%2001"));
        assertEquals("javascript:showDetailByToken(\"d1\\u00252001\");", shadowOf(find(load, WebView.class)).getLastLoadedUrl());

        // A code that is not a share link opens a dialog instead of calling the page.
        shadowOf(load).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://elsewhere.example/"));
        assertEquals(load.getString(R.string.toast_tdc_wrong_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void shareOffersTheSystemChooserAndShare1TheChosenApps() {
        load.share("会议纪要", "http://t/1.png", "http://server.docscan.example/?token=d2001");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is a first line, the title and the link, joined by CRLF.
        assertEquals("Melnoro\r\n会议纪要\r\nhttp://server.docscan.example/?token=d2001", send.getStringExtra(Intent.EXTRA_TEXT));

        load.share1("http://server.docscan.example/?token=d2001");
        chooser = nextStarted();
        // share1 puts four preset app intents ahead of the chooser list.
        assertEquals(4, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(load.getString(R.string.share_content, "http://server.docscan.example/?token=d2001"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void loginSavesTheAccountForAutoLoginAndLogoutClearsIt() {
        MySharePreferences sp = new MySharePreferences(load);
        load.login("13800000001", "123456");
        User saved = new Gson().fromJson(sp.getUserJson(), User.class);
        assertEquals("13800000001", saved.getUserNumber());
        assertEquals("123456", saved.getPassword());
        // The screen started after login is told not to show the welcome page.
        assertFalse(nextStarted().getBooleanExtra("isShowWelcome", true));

        load.logout();
        assertNull(sp.getUserJson());
    }
}
