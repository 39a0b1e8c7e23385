/*
 * Fakes the chat app tapping a shared document. A message with extInfo JSON and a PNG thumbnail is
 * packed into intent extras through toBundle() and used to start WXEntryActivity. The tests then
 * read the WelcomeActivity intent it started and check that the entry screen finished.
 */
package com.melnoro.wxapi;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import com.melnoro.AppTestBase;
import com.melnoro.WelcomeActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WXEntryActivityTest extends AppTestBase {

    /** Starts WXEntryActivity as the chat app does when its user taps a shared document. */
    private static WXEntryActivity tapMessage(String extInfo) {
        WXAppExtendObject appData = new WXAppExtendObject();
        appData.extInfo = extInfo;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = appData;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6 by 8 bitmap as PNG; the quality of 100 has no effect on lossless PNG.
        Bitmap.createBitmap(6, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        message.thumbData = png.toByteArray();
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(message.toBundle())).setup().get();
    }

    @Test
    public void aChatMessageOpensTheAppOnItsDocument() {
        WXEntryActivity entry = tapMessage("{\"token\":\"d2001\",\"userID\":\"u1001\"}");
        Intent welcome = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals("d2001", welcome.getStringExtra("token"));
        assertEquals("u1001", welcome.getStringExtra("sharedFromUserID"));
        // The thumbnail bytes must arrive as a parcelable "thumb" extra.
        assertNotNull(welcome.getParcelableExtra("thumb"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aMessageWithoutUserIdStillCarriesTheToken() {
        tapMessage("{\"token\":\"d2001\"}");
        Intent welcome = nextStarted();
        assertEquals("d2001", welcome.getStringExtra("token"));
        // A missing userID comes through as "", not null.
        assertEquals("", welcome.getStringExtra("sharedFromUserID"));
    }
}
