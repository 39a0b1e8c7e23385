/*
 * Drives the app by hand inside Robolectric. It starts DocumentServer, opens the launcher
 * activity, then loops: settle() runs the main looper, opens activities the app started, destroys
 * finishing ones and prints the front screen, and command() acts on that screen or its latest
 * dialog. The screens field is the shared back stack: open() pushes and clears it, settle() prunes
 * it, and command() always reads its top.
 */
package com.melnoro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import docserver.DocumentServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.StringJoiner;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, kept out of the test run: starts the server stand-in and launches the app as Android
 * would, in Robolectric, from the activity that the manifest's launcher filter names. Each screen
 * reached is printed with its visible texts. Commands, one a line on standard input:
 * click ID-or-TEXT, type ID-or-dialog TEXT, row N, swipe, back, dialog ok|cancel, item N, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Back stack with the front screen at the head: push() adds there, peek() reads it, and the
     * iterator walks from front to bottom.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * The toast already printed, so print() shows each new toast once rather than on every round.
     */
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        // Started before open(), because open() runs the first screen's whole setup, from create
        // through resume, at once.
        DocumentServer.start();
        Context app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // settle() runs before every read, so the current screen is printed before each command.
        // Input stops at end of input, at "quit" (spaces around it allowed), or once settle()
        // reports no screen left.
        for (String line; settle() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                // A limit of 3 keeps spaces inside typed text: "type name Ann Lee" gives ["type",
                // "name", "Ann Lee"]. An empty line gives [""], which reaches the default branch.
                command(line.trim().split("\\s+", 3));
            } catch (RuntimeException e) {
                // A bad command, such as a missing word, a non-number or no such view, prints its
                // exception and the loop carries on.
                System.out.println("! " + e);
            }
        }
    }

    private void command(String[] words) {
        // Never empty here, since settle() returned true only with at least one screen left.
        Activity screen = screens.peek().get();
        switch (words[0]) {
            case "click":
                view(screen, words[1]).performClick();
                break;
            // "type dialog" fills the first EditText in the latest dialog; any other word names a
            // view by id or by text. Without text the field is cleared to "". A view that is not a
            // TextView fails the cast.
            case "type":
                ((TextView) (words[1].equals("dialog") ? first(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                        EditText.class::isInstance) : view(screen, words[1]))).setText(words.length > 2 ? words[2] : "");
                break;
            case "row": {
                // The first ListView met depth first in the screen's window.
                ListView list = (ListView) first(screen.getWindow().getDecorView(), ListView.class::isInstance);
                int row = Integer.parseInt(words[1]);
                // N is used as the child index, the position and the id alike.
                list.performItemClick(list.getChildAt(row), row, row);
                break;
            }
            case "swipe": {
                long now = SystemClock.uptimeMillis();
                // A right-to-left drag at y=400, from x=600 to 100 over 40 ms. All three events
                // share one down time, so they form a single gesture.
                screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 400, 0));
                screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 350, 400, 0));
                screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 400, 0));
                break;
            }
            case "back":
                // Press and release are both sent, since Activity acts on back at the release of a
                // press it saw.
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "dialog":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(words[1].equals("ok")
                        ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "item": {
                // The list of a dialog built from items, such as the one that setItems fills.
                ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                int item = Integer.parseInt(words[1]);
                items.performItemClick(items.getChildAt(item), item, item);
                break;
            }
            default:
                // Also reached by an empty line.
                System.out.println("! commands: click ID, type ID|dialog TEXT, row N, swipe, back, dialog ok|cancel, item N, quit");
        }
    }

    /**
     * Runs the main looper, with its clock, until the app has answered; then follows started screens
     * and drops finished ones. False once no screen is left open.
     */
    private boolean settle() throws Exception {
        // 30 rounds advance the looper clock by 3 s of app time. The 20 ms real sleep each round,
        // about 0.6 s in all, gives other threads time to post their results.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        boolean changed = false;
        // Drains every activity start recorded since the last round.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // An intent naming no class, only an action or a package, is not opened here; it is
            // printed with its extras.
            if (next.getComponent() == null) {
                System.out.println("-> to another app: " + next + " " + describe(next.getExtras()));
            } else {
                open(next);
                changed = true;
            }
        }
        // Read before pruning, because afterwards peek() would return the screen beneath.
        boolean topClosed = screens.peek().get().isFinishing();
        // Finishing screens are destroyed wherever they sit in the stack, not only at the top.
        for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                it.remove();
                changed = true;
            }
        }
        if (screens.isEmpty()) {
            System.out.println("\n== the app has closed");
            return false;
        }
        if (topClosed) {
            // The screen now in front is restarted and resumed, as Android does when the one above
            // it finishes.
            screens.peek().restart().start().resume();
        }
        // A blank line separates a screen that changed from the previous print.
        if (changed) {
            System.out.println();
        }
        print(screens.peek().get());
        return true;
    }

    /** Extras as text, with a byte array given by its length. */
    private static String describe(Object value) {
        // Recursive, so nested bundles print nested: {a=1, b={c=x}}.
        if (value instanceof Bundle) {
            StringJoiner text = new StringJoiner(", ", "{", "}");
            for (String key : ((Bundle) value).keySet()) {
                text.add(key + "=" + describe(((Bundle) value).get(key)));
            }
            return text.toString();
        }
        // A thumbnail prints as "byte[412]" instead of array noise; null prints as "null".
        return value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        // Requires an explicit component; the class is loaded by its name.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        // Pops from the top while any screen of that class remains, so the old instance goes too.
        // For example, [Main, Login, Detail] with a clear-top intent for Login leaves [Main], and
        // a new Login is then pushed.
        while (clearTop && screens.stream().anyMatch(open -> open.get().getClass() == screen)) {
            screens.pop().pause().stop().destroy();
        }
        // setup() runs create, start, resume and makes the window visible before returning.
        screens.push(Robolectric.buildActivity(screen, intent).setup());
    }

    private void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printViews(screen.getWindow().getDecorView(), "  ");
        // The latest dialog may belong to an earlier screen; it is printed only while still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog] " + shadowOf(dialog).getTitle());
            printViews(dialog.getWindow().getDecorView(), "    ");
        }
        Toast toast = ShadowToast.getLatestToast();
        // Compared by identity, so the same toast is not printed again on later rounds.
        if (toast != null && toast != lastToast) {
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
            lastToast = toast;
        }
    }

    private void printViews(View view, String indent) {
        // Hidden views are skipped with their whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Only a resource id has a name; an id that the code sets itself, such as 1, has none.
        String id = view.getId() > 0xFFFFFF ? "#" + view.getResources().getResourceEntryName(view.getId()) + " " : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text shows the hint in parentheses; with no hint this prints "(null)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println(indent + id + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ImageView) {
            System.out.println(indent + id + view.getClass().getSimpleName());
        } else if (view instanceof ListView) {
            // The list's children print numbered by child index, which is the N that "row" takes.
            System.out.println(indent + id + "rows:");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Row children indent as "  0. ", "  1. ", and so on.
                printViews(((ViewGroup) view).getChildAt(i), view instanceof ListView ? indent + "  " + i + ". " : indent);
            }
        }
    }

    /** The view with that id, or else the shown one with that text. */
    private static View view(Activity screen, String name) {
        // getIdentifier gives 0 when no id resource has that name; the text search is then used.
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        // Matches the whole text exactly, and only on a shown TextView; a Button counts, being a
        // TextView.
        View view = id != 0 ? screen.findViewById(id) : first(screen.getWindow().getDecorView(), shown -> shown.isShown()
                && shown instanceof TextView && ((TextView) shown).getText().toString().equals(name));
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on this screen");
        }
        return view;
    }

    /** The first view, depth first, that is wanted: a shown text, the screen's list, the dialog's text field. */
    private static View first(View view, Predicate<View> wanted) {
        // A node is tested before its children, so a matching group wins over its descendants.
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing in the subtree matches.
        return null;
    }
}
