/*
 * Runs WelcomeActivity in Robolectric as launched from the launcher or from a view link, using
 * helpers inherited from AppTestBase to follow the next screen and wait on async work. The tests
 * cover the intro shown once, auto-login from a saved user, a refused auto-login, and a link's
 * document claimed through login. Saved preferences and MyApplication's static user and session
 * carry state from one launch to the next within a test.
 */
package com.melnoro;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.melnoro.model.pojo.User;
import com.melnoro.util.MySharePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeActivityTest extends AppTestBase {

    private static WelcomeActivity launch(Intent intent) {
        // setup() runs the whole start-up before the activity is returned.
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    private static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.melnoro");
    }

    @Test
    public void firstLaunchShowsIntroAndStartOpensMainThenNextLaunchSkipsIt() {
        WelcomeActivity welcome = launch(launcherIntent());
        ViewFlipper intro = welcome.findViewById(R.id.viewFlipper);
        // The intro flips through three pages.
        assertEquals(3, intro.getChildCount());
        // The token arrives asynchronously, so the test waits before checking it.
        waitUntil(() -> !WelcomeActivity.sample_token.isEmpty());
        assertTrue(WelcomeActivity.sample_token.contains("s0001"));

        find(welcome, Button.class).performClick();
        MainActivity main = follow(MainActivity.class);
        assertTrue(welcome.isFinishing());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.layout_no_data).getVisibility());

        // A second launch in the same test sees the preferences left by the first, so the intro
        // layout is not set and findViewById finds no flipper.
        WelcomeActivity again = launch(launcherIntent());
        assertNull(again.findViewById(R.id.viewFlipper));
        follow(MainActivity.class);
    }

    @Test
    public void laterLaunchLogsTheSavedUserIn() {
        loginFromMain(SEEDED_USER);
        String session = MyApplication.getYuntuSession();
        // Clearing the in-memory user and session leaves only the saved preferences to restore
        // them. A session different from the earlier one then proves a new login took place.
        MyApplication.setUser(null);
        MyApplication.setYuntuSession(null);

        launch(launcherIntent());
        MainActivity main = follow(MainActivity.class);
        assertNotNull(MyApplication.getYuntuSession());
        assertNotEquals(session, MyApplication.getYuntuSession());
        assertEquals("u1001", MyApplication.getUser_2().getUserID());
        // The main list must reach at least two rows once the user's data loads.
        waitUntil(() -> main.findViewById(R.id.lv_data) != null && ((android.widget.ListView) main.findViewById(R.id.lv_data)).getCount() >= 2);
    }

    /** A later launch's saved user, with a code that the server never sent. */
    private static MySharePreferences savedUser(String number) {
        MySharePreferences sp = new MySharePreferences(RuntimeEnvironment.getApplication());
        sp.setFirstLoading(1);
        User saved = new User();
        saved.setUserNumber(number);
        saved.setPassword("000000");
        sp.setUserJson(new Gson().toJson(saved));
        return sp;
    }

    @Test
    public void refusedAutoLoginClearsTheSavedUserAndMainSaysSo() {
        // A fresh number has no account, so the saved login is refused.
        MySharePreferences sp = savedUser(freshNumber());

        launch(launcherIntent());
        follow(MainActivity.class);
        assertNull(sp.getUserJson());
        assertNull(MyApplication.getYuntuSession());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.opened_login_fail), latestToast());
        // The refusal must also leave loginFailedFlag reset.
        assertFalse(MyApplication.loginFailedFlag);
    }

    @Test
    public void anAutoLoginThatCannotBeSentStillOpensMain() {
        savedUser("138 0000 0001");
        launch(launcherIntent());
        // Passing needs only that MainActivity still follows.
        follow(MainActivity.class);
    }

    @Test
    public void tokenIdLinkIsClaimedThroughLogin() {
        new MySharePreferences(RuntimeEnvironment.getApplication()).setFirstLoading(1);
        // The link's tokenId reaches MainActivity as the "token" extra; MainActivity then opens
        // LoginActivity, carrying the document's title.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("melnoro://open?tokenId=d2001&from=link")));
        MainActivity main = follow(MainActivity.class);
        assertEquals("d2001", main.getIntent().getStringExtra("token"));

        LoginActivity login = follow(LoginActivity.class);
        assertEquals("会议纪要", login.getIntent().getStringExtra("title"));
        MainActivity after = login(login, freshNumber());
        // After logging in, the list holds exactly one document, the one whose token the link
        // named.
        waitUntil(() -> ((android.widget.ListView) after.findViewById(R.id.lv_data)).getCount() == 1);
        assertEquals("d2001", ((com.melnoro.model.pojo.JYTFile) ((android.widget.ListView) after.findViewById(R.id.lv_data)).getItemAtPosition(0)).getToken());
    }
}
