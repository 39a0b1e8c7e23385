/*
 * Drives LoginActivity through its two pages, number entry (child 0) and code entry (child 1). It
 * checks the input rules, back-key handling, the resend countdown, text kept over a rotation, and
 * what is saved after a login. Each test opens the screen with its own intent and reads the
 * printed code through smsCode.
 */
package com.melnoro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.google.gson.Gson;
import com.melnoro.model.pojo.User;
import com.melnoro.util.MySharePreferences;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LoginActivityTest extends AppTestBase {

    private static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static int page(LoginActivity login) {
        return ((ViewAnimator) login.findViewById(R.id.viewAnimator)).getDisplayedChild();
    }

    /**
     * Waits until the server has answered and the screen has moved to the code page.
     */
    private static void requestCode(LoginActivity login, String number) {
        type(login, R.id.et_phone, number);
        click(login, R.id.btn_get_auth_code);
        waitUntil(() -> page(login) == 1);
    }

    @Test
    public void loginWithTheSmsCodeOpensMainAndSavesUserAndSession() {
        String number = freshNumber();
        MainActivity main = login(open(new Intent()), number);
        assertNotNull(main);
        assertNotNull(MyApplication.getYuntuSession());
        assertEquals(number, MyApplication.getUser_2().getUserNumber());
        User saved = new Gson().fromJson(new MySharePreferences(main).getUserJson(), User.class);
        assertEquals(number, saved.getUserNumber());
        // The saved password is the SMS code used to log in.
        assertEquals(smsCode(number), saved.getPassword());
        assertNotNull(saved.getUserID());
    }

    @Test
    public void phoneNeedsElevenCharactersAndCodeFourToSix() {
        LoginActivity login = open(new Intent());
        // Only ten digits, with spaces around them; the number is refused and the screen stays on
        // the number page.
        type(login, R.id.et_phone, " 1380000000 ");
        click(login, R.id.btn_get_auth_code);
        assertEquals(text(R.string.toast_input_right_phone), latestToast());
        assertEquals(0, page(login));

        requestCode(login, "13800000001");
        // Three and seven characters are both outside four to six, so each is refused before any
        // request.
        for (String code : new String[] {"123", "1234567"}) {
            type(login, R.id.et_auth_code, code);
            click(login, R.id.btn_login);
            assertEquals(text(R.string.toast_input_right_auth_code), latestToast());
        }
        // This passes the local check; the server then refuses the code with its wrong-code
        // message and the screen stays open.
        type(login, R.id.et_auth_code, " 1234 ");
        click(login, R.id.btn_login);
        waitForToast("验证码错误，请重新输入");
        assertFalse(login.isFinishing());
    }

    private static void pressBack(LoginActivity login) {
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyLeavesTheCodePageThenNeedsADoublePressToQuit() {
        LoginActivity login = open(new Intent());
        requestCode(login, "13800000001");
        // The first press leaves the code page, the next shows the quit toast, and a further press
        // right after finishes the activity.
        pressBack(login);
        assertEquals(0, page(login));
        assertFalse(login.isFinishing());

        pressBack(login);
        assertEquals(text(R.string.toast_quit), latestToast());
        assertFalse(login.isFinishing());
        pressBack(login);
        assertTrue(login.isFinishing());
    }

    @Test
    public void countdownDisablesGetCodeAgainForSixtySeconds() {
        LoginActivity login = open(new Intent());
        requestCode(login, "13800000001");
        Button again = login.findViewById(R.id.btn_get_auth_code_again);
        assertFalse(again.isEnabled());
        assertTrue(again.getText().toString().endsWith(text(R.string.login_get_auth_code_after_seconds)));
        // After 30 s the button is still disabled; after 61 s in total the sixty seconds have
        // passed, and it is enabled again with the again text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(again.isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(again.isEnabled());
        assertEquals(text(R.string.login_get_auth_code_again), again.getText().toString());
    }

    @Test
    public void aTypedCodeOutlivesARotation() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        type(controller.get(), R.id.et_auth_code, "1234");
        // recreate destroys and rebuilds the activity as a rotation does, so the text has to come
        // back through saved state.
        controller.recreate();
        assertEquals("1234", ((EditText) controller.get().findViewById(R.id.et_auth_code)).getText().toString());
    }

    @Test
    public void aFailedGetCodeAgainKeepsTheNumberForLogin() {
        LoginActivity login = open(new Intent());
        String number = freshNumber();
        requestCode(login, number);
        String code = smsCode(number);
        // the server refuses a request without a number
        type(login, R.id.et_phone, "&&&&&&&&&&&");
        click(login, R.id.btn_get_auth_code_again);
        waitForToast("userNumber is missing");
        // The code from the first request still logs in, and as the first number.
        type(login, R.id.et_auth_code, code);
        click(login, R.id.btn_login);
        follow(MainActivity.class);
        assertEquals(number, MyApplication.getUser_2().getUserNumber());
    }

    @Test
    public void aFailedClaimAfterLoginStillOpensMain() {
        // A token the server does not know, with a title, in the form a claim link sends.
        Intent claim = new Intent().putExtra("token", "no such token").putExtra("title", "x");
        MainActivity main = login(open(claim), freshNumber());
        // Login still goes on to MainActivity, with isRegister set.
        assertTrue(main.getIntent().getBooleanExtra("isRegister", false));
    }
}
