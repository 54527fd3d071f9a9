/*
 * Drives activities under Robolectric the way Android's task does, keeping one ActivityController
 * per screen in a stack. Every action (press, touchDialog, answer, wait) ends with settle. It runs
 * the main looper a frame at a time and pushes started screens or pops finished ones until nothing
 * changes, then returns the top screen. answer reads the raw question file of the category in
 * static Info.iCategory to know which button is right.
 */
package and.qz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's task as Android keeps it: each started activity goes on top, and a finished one is
 * taken off so the one below resumes.
 */
class Screens {
    /**
     * Bottom screen first, top last; the controllers drive each screen's lifecycle.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** Opens the launcher entry of the manifest, as the home screen does. */
    Title launch() {
        // Frames wait for the clock, so the countdown runs only while a test lets time pass.
        ShadowChoreographer.setPaused(true);
        // The launcher intent names Title's class, which push needs to build it.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("and.qz");
        push(intent);
        return (Title) settle();
    }

    /** Runs what is pending and follows every start and finish; returns the screen on top. */
    Activity settle() {
        while (true) {
            // A frame's time, as a drawn frame lets through what waits for it.
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            // Each call takes one recorded start, so a chain of starts is followed one per pass.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity top = top();
            if (next != null) {
                // The screen below is paused before the new one is built and resumed, as on a
                // device.
                stack.get(stack.size() - 1).pause();
                push(next);
            } else if (top != null && top.isFinishing()) {
                // A finished screen is paused, stopped and destroyed, then the one below is
                // restarted and resumed.
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            } else {
                // A pass with no start and no finish means the screens are steady.
                return top;
            }
        }
    }

    /** Presses a button on the given screen. */
    Activity press(Activity screen, int iButtonId) {
        screen.findViewById(iButtonId).performClick();
        return settle();
    }

    /** From the title, picks the mode, difficulty and category, then presses Start. */
    Activity startRound(Title title, int iModeButton, int iDiffButton, int iCateButton) {
        Activity select = press(title, iModeButton);
        press(select, iDiffButton);
        press(select, iCateButton);
        return press(select, R.id.btnStart);
    }

    static String text(Activity screen, int iId) {
        return ((TextView) screen.findViewById(iId)).getText().toString();
    }

    /** Lets the given seconds pass, with the screen redrawn each frame as a device does. */
    Activity wait(int iSeconds) {
        View decor = top().getWindow().getDecorView();
        Duration frame = ShadowChoreographer.getFrameDelay();
        // The long product keeps large second counts from overflowing int; each step invalidates
        // the decor view so a frame is due, then advances one frame's time.
        for (long t = 0; t < iSeconds * 1000L; t += frame.toMillis()) {
            decor.invalidate();
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
        return settle();
    }

    /** The message of the dialog shown last. */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg)).getText().toString();
    }

    /** Touches the dialog shown last, which goes on. */
    Activity touchDialog() {
        long lNow = SystemClock.uptimeMillis();
        // An up event at (10, 10), stamped with the current uptime, is what the dialog's
        // onTouchEvent receives.
        ShadowDialog.getLatestDialog().onTouchEvent(
            MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_UP, 10, 10, 0));
        return settle();
    }

    /** Presses the right answer, or a wrong one, to the question that Main shows. */
    Activity answer(boolean bRight) throws IOException {
        Activity main = top();
        String sQuestion = ((TextView) main.findViewById(R.id.QText)).getText().toString();
        // If the shown question is missing from the map, sRight is null: asking for a right answer
        // then matches no button and throws, while a wrong one takes the first button.
        String sRight = rightAnswers(main).get(sQuestion);
        for (int iId : new int[] {R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04}) {
            Button btn = (Button) main.findViewById(iId);
            if (btn.getText().toString().equals(sRight) == bRight) {
                btn.performClick();
                return settle();
            }
        }
        throw new AssertionError("no answer for " + sQuestion);
    }

    /** Each question of the chosen category's file with its right answer. */
    private static Map<String, String> rightAnswers(Activity main) throws IOException {
        // For example Info.iCategory 3 names raw resource q03.
        int iRes = main.getResources().getIdentifier(
            String.format("q%02d", Info.iCategory), "raw", "and.qz");
        BufferedReader in = new BufferedReader(
            new InputStreamReader(main.getResources().openRawResource(iRes), "SJIS"));
        Map<String, String> map = new HashMap<>();
        String[] rec = new String[6];
        int n = 0;
        // Non-blank lines are taken six at a time: the first is the question and the sixth an
        // index into the six, so a sixth line of 2 maps the question to its third line.
        for (String s; (s = in.readLine()) != null; ) {
            if (s.trim().length() > 0) {
                rec[n++] = s.trim();
            }
            if (n == 6) {
                map.put(rec[0], rec[Integer.parseInt(rec[5])]);
                // A trailing group of fewer than six lines is dropped.
                n = 0;
            }
        }
        in.close();
        return map;
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void push(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
            // setup builds the screen and takes it through create, start and resume until it is
            // visible.
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
