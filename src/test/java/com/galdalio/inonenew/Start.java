/*
 * Plays the host for the app, keeping its own stack of activity controllers together with the
 * request code each caller waits on. Each round of run waits 50 ms of real time, advances the main
 * looper 500 ms, draws the top window, and then calls step. step either pushes an activity that
 * the top one started, or pops finished activities and hands their results down, or else prints
 * the screen if it changed. Rounds in which step reports no change count as quiet, and these quiet
 * rounds pace the taps and end the run.
 */
package com.galdalio.inonenew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpsServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ad.activity.SplashActivity;
import promotion.PromotionServer;

/**
 * The start: the host's part under Robolectric. It launches SplashActivity, starts each activity
 * that the app starts, hands results back as the system would, lets the app's timers run, and
 * prints each screen it reaches. The user's part comes as -Dtaps=a,b,...: each is the text of a
 * view to tap, "back", or "drawer" to open the home drawer; one is taken each time the app has
 * waited 3 s. It stops when the app waits for the user with no tap left, or has closed.
 * Run: mvn test -Dtest=Start [-Dtaps=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Listed bottom to top and kept parallel to requests: index i of both lists belongs to the
     * same activity, so push and finishTop always change the two together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity of the stack: the request code that its caller waits on, else -1. */
    private final List<Integer> requests = new ArrayList<>();
    /**
     * The last screen printed, so print writes only screens that differ from it.
     */
    private String lastScreen = "";
    /**
     * Compared by identity, so a new toast with the same text still counts as new.
     */
    private Toast lastToast;
    /**
     * An empty property splits into one empty string, which run removes before its loop starts.
     */
    private final List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("taps", "").split(",")));

    @Test
    public void start() throws Exception {
        HttpsServer server = PromotionServer.start(PromotionServer.PORT, PromotionServer.DIR);
        try {
            run();
        } finally {
            server.stop(0);
        }
    }

    private void run() throws Exception {
        push(Robolectric.buildActivity(SplashActivity.class), -1);
        print();
        // Removes the single empty label left when no taps are given.
        taps.remove("");
        // Quiet for 20 s of the app's time: it waits for the user.
        for (int quiet = 0; quiet < 40 && !stack.isEmpty(); ) {
            Thread.sleep(50); // lets the app's own threads (downloads) work
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            frame();
            quiet = step() ? 0 : quiet + 1;
            // Six quiet rounds are the 3 s wait before a tap. The tap resets quiet, so its effect
            // gets a full wait of its own.
            if (quiet == 6 && !taps.isEmpty()) {
                tap(taps.remove(0));
                quiet = 0;
            }
        }
        System.out.println(stack.isEmpty() ? "== the app has closed" : "== waiting for the user on "
                + top().getClass().getSimpleName());
    }

    private void tap(String label) {
        System.out.println(">> " + label);
        Activity activity = top();
        if (label.equals("back")) {
            // A down event followed by an up event makes one back press, as a key press on a
            // device does.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        if (label.equals("drawer")) {
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            return;
        }
        // A showing dialog receives the taps instead of the activity, since it covers the
        // activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow();
        View view = Screen.find(window.getDecorView(), label);
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            // The item test comes before the clickable test, so a list or grid item gets
            // performItemClick and fires the adapter's listener rather than a plain click on its
            // view.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
                return;
            }
            if (view.isClickable()) {
                view.performClick();
                return;
            }
        }
        System.out.println("   (nothing to tap there)");
    }

    /** Draws the top screen as the device's frames would, so that sliding views (the drawer) settle. */
    private void frame() {
        if (!stack.isEmpty()) {
            View decor = top().getWindow().getDecorView();
            // Before the first layout the decor has no size, and creating a bitmap with a zero
            // dimension would throw.
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void push(ActivityController<? extends Activity> controller, int requestCode) {
        // The controller and its request code are added before setup, because setup runs create,
        // start and resume, which can already start the next activity.
        stack.add(controller);
        requests.add(requestCode);
        controller.setup();
    }

    /** One turn of the host; true when something changed. */
    private boolean step() throws Exception {
        Activity activity = top();
        // A plain startActivity also shows up here, with request code -1, so finishTop later hands
        // it no result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only explicit intents are followed; an intent with no component, such as a link meant
        // for another app, is left alone.
        if (started != null && started.intent.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // An activity that finished while starting the next one is removed first, so any
            // result it holds goes to the activity below it rather than to the new one.
            if (activity.isFinishing()) {
                finishTop();
            }
            push(Robolectric.buildActivity(cls, started.intent), started.requestCode);
            print();
            return true;
        }
        if (!activity.isFinishing()) {
            return print();
        }
        // Pops from the top down while activities are finishing, because handing a result down can
        // make the activity below finish as well.
        while (!stack.isEmpty() && top().isFinishing()) {
            finishTop();
        }
        if (!stack.isEmpty()) {
            // Runs the new top through resume, so it can react to the result it has just received.
            stack.get(stack.size() - 1).resume();
        }
        print();
        return true;
    }

    /** Destroys the top activity and hands its result to the one below when that one asked. */
    private void finishTop() {
        int index = stack.size() - 1;
        // The request code leaves the list together with its controller. A result is delivered
        // only when the activity below had started this one for a result, which is when the code
        // is 0 or more.
        int requestCode = requests.remove(index);
        Activity activity = stack.remove(index).pause().stop().destroy().get();
        if (!stack.isEmpty() && requestCode >= 0) {
            // Passes the destroyed activity's result code and data to the new top, as the system
            // does through onActivityResult.
            shadowOf(top()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
    }

    private boolean print() {
        if (stack.isEmpty()) {
            return false;
        }
        StringBuilder screen = new StringBuilder("== " + top().getClass().getName() + "\n");
        texts(top().getWindow().getDecorView(), screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("   [dialog]\n");
            texts(dialog.getWindow().getDecorView(), screen);
        }
        Toast toast = ShadowToast.getLatestToast();
        // The same screen text and the same toast object mean nothing is printed and no change is
        // reported, which is what lets run count quiet rounds.
        if (screen.toString().equals(lastScreen) && toast == lastToast) {
            return false;
        }
        lastScreen = screen.toString();
        System.out.print(lastScreen);
        if (toast != lastToast) {
            System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
            lastToast = toast;
        }
        return true;
    }

    private static void texts(View root, StringBuilder out) {
        for (String text : Screen.texts(root)) {
            // Each line of a multi-line text gets the same indent.
            out.append("   ").append(text.replace("\n", "\n   ")).append('\n');
        }
    }
}
