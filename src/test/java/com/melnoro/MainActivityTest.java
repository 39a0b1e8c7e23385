/*
 * Exercises MainActivity through the views a user touches. It covers the empty and logged-out
 * states; opening, renaming, deleting and sharing a row; claiming a shared document;
 * company-account filtering in ShareOperations; and how AsyncTaskHandler copes with an expired
 * session and a network-error result. Lists are waited on until their rows are laid out, because
 * row buttons are reached through the ListView's children. SEEDED_USER starts with two documents,
 * the first titled 租房合同 with token d1001.
 */
package com.melnoro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.sharesdk.wechat.utils.WXMediaMessage;

import com.artifex.mupdf.MuPDFActivity;
import com.melnoro.http.impl.HttpDefaultImpl;
import com.melnoro.http.model.request.BaseHttpRequest;
import com.melnoro.model.pojo.JYTFile;
import com.melnoro.model.pojo.QiyeAccount;
import com.melnoro.model.pojo.QiyeAccountList;
import com.melnoro.util.ShareOperations;
import com.melnoro.util.asynctask.AsyncTaskCallback;
import com.melnoro.util.asynctask.BasicTaskHelper;
import com.melnoro.util.httputil.AsyncTaskHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.lv_data);
    }

    /**
     * Titles in adapter order, read through the list's items.
     */
    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(main).getCount(); i++) {
            titles.add(((JYTFile) list(main).getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /**
     * Waits for both the adapter count and the laid-out children, so clickRow can reach the row
     * buttons.
     */
    private static MainActivity loggedInWith(String number, int rows) {
        MainActivity main = loginFromMain(number);
        waitUntil(() -> list(main).getCount() == rows && list(main).getChildCount() == rows);
        return main;
    }

    /** A new user who has claimed the given document through a link. */
    private static MainActivity newUserWith(String token) {
        MainActivity main = loggedInWith(freshNumber(), 0);
        // A second MainActivity started with a token claims that document for the logged-in user
        // and shows it as its one row.
        MainActivity claimed = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("token", token)).setup().get();
        waitUntil(() -> list(claimed).getChildCount() == 1);
        return claimed;
    }

    /**
     * row is a child index, which matches the list position only while the list is not scrolled.
     */
    private static void clickRow(MainActivity main, int row, int button) {
        list(main).getChildAt(row).findViewById(button).performClick();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheUsersDocumentsAndRefreshes() {
        // With nobody logged in, the list is empty and the register button is shown.
        MainActivity nobody = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, nobody.findViewById(R.id.layout_no_data).getVisibility());
        assertEquals(View.VISIBLE, nobody.findViewById(R.id.ib_register).getVisibility());

        MainActivity main = loggedInWith(freshNumber(), 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_data).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ib_register).getVisibility());
        BaseHttpRequest save = new BaseHttpRequest();
        save.setToken("s0001");
        save.setYuntuSession(MyApplication.getYuntuSession());
        // Saves document s0001 for this session straight through the HTTP layer, outside the
        // screen, so only a refresh can show it.
        HttpDefaultImpl.getInstance().saveDocument(save);
        click(main, R.id.ib_refresh);
        waitUntil(() -> list(main).getCount() == 1);
        assertEquals(Arrays.asList("使用说明"), titles(main));
        assertEquals(View.GONE, main.findViewById(R.id.layout_no_data).getVisibility());
    }

    @Test
    public void aRowOpensItsDocumentInTheViewer() {
        MainActivity main = loggedInWith(SEEDED_USER, 2);
        // Row 0 is d1001, whose page URL becomes both the viewer's data and its url extra.
        list(main).performItemClick(list(main).getChildAt(0), 0, 0);
        Intent viewer = nextStarted();
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://server.example:28925/files/d1001.pdf", viewer.getDataString());
        assertEquals("d1001", viewer.getStringExtra("token"));
        assertEquals(viewer.getDataString(), viewer.getStringExtra("url"));
    }

    @Test
    public void renameChangesTheTitleAndAnEmptyTitleIsRefused() {
        MainActivity main = newUserWith("d1002");
        clickRow(main, 0, R.id.ib_edit);
        EditText title = find(dialog().getWindow().getDecorView(), EditText.class);
        title.setText("  ");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(main.getString(R.string.toast_input_title));

        clickRow(main, 0, R.id.ib_edit);
        find(dialog().getWindow().getDecorView(), EditText.class).setText("发票 第二版");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A title with a space inside it is kept as typed.
        waitUntil(() -> titles(main).equals(Arrays.asList("发票 第二版")));
        assertEquals(main.getString(R.string.toast_edit_success), latestToast());
    }

    @Test
    public void deleteRemovesTheDocument() {
        MainActivity main = newUserWith("d1002");
        clickRow(main, 0, R.id.ib_delete);
        // Confirming the dialog deletes the document; the list empties and the no-data layout
        // returns.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list(main).getCount() == 0);
        assertEquals(main.getString(R.string.toast_delete_success), latestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_data).getVisibility());
    }

    @Test
    public void sharePanelCopiesTheLinkSharesToTheCompanyAndToAChatFriend() throws Exception {
        MainActivity main = loggedInWith(SEEDED_USER, 2);
        clickRow(main, 0, R.id.ib_share);
        AlertDialog panel = dialog();
        // The panel has three items, used below as 0 company share, 1 WeChat, 2 copy link.
        assertEquals(3, panel.getListView().getCount());
        shadowOf(panel).clickOnItem(2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        waitUntil(clipboard::hasPrimaryClip);
        // The copied text is the share prefix followed by the token.
        assertEquals("http://server.docscan.example/?token=d1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clickRow(main, 0, R.id.ib_share);
        shadowOf(dialog()).clickOnItem(0);
        // The company share asks for a message before sending.
        find(dialog().getWindow().getDecorView(), EditText.class).setText("请查收");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(main.getString(R.string.toast_share_success));

        clickRow(main, 0, R.id.ib_share);
        shadowOf(dialog()).clickOnItem(1);
        Intent sent = nextStarted();
        // The WeChat request is an intent to the WeChat app package, and its extras rebuild the
        // message.
        assertEquals("com.tencent.mm", sent.getPackage());
        WXMediaMessage message = WXMediaMessage.fromBundle(sent.getExtras());
        assertEquals("租房合同", message.title);
        JSONObject extInfo = new JSONObject(((cn.sharesdk.wechat.utils.WXAppExtendObject) message.mediaObject).extInfo);
        assertEquals("d1001", extInfo.getString("token"));
        // userID names the sharer, the logged-in SEEDED_USER.
        assertEquals("u1001", extInfo.getString("userID"));
        assertTrue(message.thumbData.length > 0);
    }

    @Test
    public void companyAccountsMissingAFieldAreLeftOut() {
        QiyeAccountList accounts = new QiyeAccountList();
        // The second account lacks appID and the third lacks a name, so both are dropped; the
        // fourth's name comes back trimmed to C.
        accounts.setQiyeAccount(Arrays.asList(account("A", "c1", "a1"), account("B", "c2", null), account(null, "c3", "a3"), account(" C ", "c4", "a4")));
        ShareOperations.setQiyeAccountInfo(accounts);
        assertArrayEquals(new String[] {"A", "C"}, ShareOperations.QiyeAccountName);
        // The test expects the kept account named C under the key C1.
        assertEquals("c4", ShareOperations.QiyeAccountMap.get("C1").getCorpID());
        assertEquals(2, ShareOperations.QiyeAccountMap.size());

        // An empty list leaves the previous names in place.
        ShareOperations.setQiyeAccountInfo(new QiyeAccountList());
        assertEquals(2, ShareOperations.QiyeAccountName.length);
        accounts.setQiyeAccount(Arrays.asList(account("B", "c2", null)));
        // A list in which no account is complete sets the names to null.
        ShareOperations.setQiyeAccountInfo(accounts);
        assertNull(ShareOperations.QiyeAccountName);
    }

    private static QiyeAccount account(String name, String corpID, String appID) {
        QiyeAccount account = new QiyeAccount();
        account.setName(name);
        account.setCorpID(corpID);
        account.setAppID(appID);
        return account;
    }

    @Test
    public void aLoggedInUserClaimsASharedDocument() {
        loggedInWith(freshNumber(), 0);
        // Started as a share link would start it, with the sharer's id; the claimed document then
        // appears in this user's list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("token", "d2001").putExtra("sharedFromUserID", "u1001")).setup().get();
        waitUntil(() -> titles(main).equals(Arrays.asList("会议纪要")));
    }

    @Test
    public void anExpiredSessionLogsInAgainAndRetriesOnce() {
        MainActivity main = loggedInWith(SEEDED_USER, 2);
        // A session the server no longer accepts; the handler is expected to log in again with the
        // saved account and retry the list once.
        MyApplication.setYuntuSession("expired");
        click(main, R.id.ib_refresh);
        // Waits on the stored list task rather than on rows, since the count is 2 both before and
        // after.
        waitUntil(() -> main.asyncTaskHandler.getStatus() == AsyncTask.Status.FINISHED);
        assertNotEquals("expired", MyApplication.getYuntuSession());
        assertEquals(2, list(main).getCount());
    }

    @Test
    public void aNetworkErrorMarkerShowsTheNetworkToastAndIsHandedOn() {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[] handed = new Object[1];
        // A helper that always succeeds, with the network-error text as its result.
        new AsyncTaskHandler(app, new AsyncTaskCallback() {
            public void OnTaskBegin() {
            }

            public void OnTaskComplete(Object result) {
                handed[0] = result;
            }

            public void OnTaskFailed() {
            }

            public void OnTaskCancle() {
            }
        }, new BasicTaskHelper(app) {
            public Boolean doTask(Object... parma) {
                return true;
            }

            public Object getResult() {
                return "NetWork error!";
            }

            public void cancel() {
            }
        }).execute();
        // The result still reaches OnTaskComplete, and the network toast is shown as well.
        waitUntil(() -> handed[0] != null);
        assertEquals(app.getString(R.string.toast_network_err), latestToast());
    }

    @Test
    public void aRefusedLoginAgainShowsTheWrongCodeMessage() {
        String number = freshNumber();
        MainActivity main = loggedInWith(number, 0);
        BaseHttpRequest newCode = new BaseHttpRequest();
        newCode.setUserNumber(number);
        // Requests a new code for the number, after which, as the test expects, the code saved at
        // login is refused.
        HttpDefaultImpl.getInstance().register(newCode);
        MyApplication.setYuntuSession("expired");
        click(main, R.id.ib_refresh);
        // The new login after the expired session fails with the server's wrong-code message.
        waitForToast("验证码错误，请重新输入");
    }
}
