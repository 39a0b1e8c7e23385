/*
 * Base for Robolectric tests that drive the real screens against DocumentServer and read results
 * as a user would: from views, toasts and printed SMS text. Before each test it starts the server
 * and clears the app's static login, session, WeChat and company-account state, so no test sees
 * another's. The helpers chain together. waitUntil advances the main looper until a condition
 * holds, nextStarted and follow pick up the next started activity, and login types a number, reads
 * its printed code and follows on to MainActivity.
 */
package com.melnoro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnoro.util.ShareOperations;

import docserver.DocumentServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app against the server stand-in, as the launcher and the user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A number the server already knows; MainActivityTest expects it to own two documents, the
     * first being d1001.
     */
    public static final String SEEDED_USER = "13800000001";
    /**
     * Holds everything printed since the Tee went in. It is shared by all tests in the JVM and
     * never cleared, which is why smsCode takes the last match.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        // Wrapping only once keeps later tests from nesting Tees, which would copy every line more
        // than once.
        if (!(System.out instanceof Tee)) {
            System.setOut(new Tee(System.out));
        }
        DocumentServer.start();
        MyApplication.setUser(null);
        MyApplication.setYuntuSession(null);
        MyApplication.loginFailedFlag = false;
        // wxAPI is private, so it is reset by reflection.
        ReflectionHelpers.setStaticField(MyApplication.class, "wxAPI", null);
        ShareOperations.QiyeAccountName = null;
        ShareOperations.QiyeAccountMap.clear();
    }

    /** Copies what is printed, so that a test reads the stand-in's SMS as a user reads the phone. */
    private static class Tee extends PrintStream {
        Tee(PrintStream out) {
            super(out, true);
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            super.write(buf, off, len);
            // Locked the same way smsCode reads it, so a read never sees a half-written buffer.
            synchronized (printed) {
                printed.write(buf, off, len);
            }
        }
    }

    /**
     * Returns the most recent code printed for the number, or null if there is none yet; a second
     * request for the same number therefore yields the newer code.
     */
    public static String smsCode(String number) {
        synchronized (printed) {
            Matcher m = Pattern.compile("SMS to " + number + ": (\\d+)").matcher(printed.toString());
            String code = null;
            while (m.find()) {
                code = m.group(1);
            }
            return code;
        }
    }

    public static String freshNumber() {
        // nextInt(89999999) gives 0 to 89999998, so the suffix is always eight digits (10000000 to
        // 99999998) and the number always eleven; e.g. 0 gives 13910000000.
        return "139" + (10000000 + new Random().nextInt(89999999));
    }

    /** Runs the main looper, with its clock, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 300 rounds of 100 ms of looper time, i.e. 30 simulated seconds. The 20 ms real
        // sleep lets background threads, such as server replies, progress between rounds.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("waited in vain");
    }

    public static Intent nextStarted() {
        // A one-slot array lets the lambda keep the intent it took, because getNextStartedActivity
        // removes it from the queue.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen that the app starts next, which must be of the given class. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextStarted();
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent + ", not " + screen.getSimpleName());
        }
        // setup runs the new activity through create, start and resume with the same intent the
        // app sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitUntil(() -> text.equals(latestToast()));
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Logs in through LoginActivity with the SMS code, and returns the main screen it opens. */
    public static MainActivity login(LoginActivity login, String number) {
        type(login, R.id.et_phone, number);
        click(login, R.id.btn_get_auth_code);
        // Waits for both the printed code and the switch to the code page, child 1 of the
        // animator.
        waitUntil(() -> smsCode(number) != null && ((android.widget.ViewAnimator) login.findViewById(R.id.viewAnimator)).getDisplayedChild() == 1);
        type(login, R.id.et_auth_code, smsCode(number));
        click(login, R.id.btn_login);
        return follow(MainActivity.class);
    }

    public static MainActivity loginFromMain(String number) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ib_register);
        return login(follow(LoginActivity.class), number);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, returning the first view of the type in child order, or null if there is
        // none.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T find(Activity screen, Class<T> type) {
        // Unlike the View overload, fails the test instead of returning null.
        T found = find(screen.getWindow().getDecorView(), type);
        assertNotNull(type.getSimpleName(), found);
        return found;
    }
}
