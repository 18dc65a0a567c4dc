/*
 * Drives the app from its first screen the way a device would, inside one Robolectric test, and
 * prints what a person would end up seeing. start builds the first intent from system properties
 * and then loops. Each round lets the main looper run, answers any showing dialog through answer
 * and any permission request through grant. It also launches each in-app screen that the top
 * screen started, and pops finished screens, handing their results to the screen below. A deque of
 * activities plays the back stack, and a map ties each screen started for a result to its request
 * code. At the end collect gathers the texts of the front screen and any showing dialog, and
 * snapshot saves a picture.
 */
package com.lordavia.magicvideomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: boots the app as Android would (the Application from the manifest, then the launcher
 * activity or the one named by -Dstart.activity, with -Dstart.data and -Dstart.extras=k=v,k=v),
 * runs the main looper, accepts dialogs as a new user would (-Dstart.refuse=true refuses them),
 * follows each screen the app starts (handing a finished screen's result back to the screen that
 * asked for it), and reports the screen in front with its visible texts.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent;
        // An empty property means the launcher path: the splash activity is started with the MAIN
        // action and LAUNCHER category, as a home screen would start it.
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.lordavia.magicvideomaker", "com.lordavia.magicvideomaker.activitys.SplashActivity");
        } else {
            // A name beginning with a dot is taken as relative to the app package, so
            // ".activitys.MainActivity" gets the package prepended; any other name is used exactly
            // as written.
            intent = new Intent().setClassName("com.lordavia.magicvideomaker", name.startsWith(".")
                    ? "com.lordavia.magicvideomaker" + name : name);
        }
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        // Extras are comma-separated key=value pairs, always put as strings; for "a=1,b=x=y" the
        // keys are a and b, and b maps to "x=y" because only the first '=' splits. Pieces with no
        // '=' or with '=' first are skipped, which includes the single empty piece from an unset
        // property.
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        // Boolean.getBoolean reads a system property, so only -Dstart.refuse=true turns refusal
        // on.
        boolean refuse = Boolean.getBoolean("start.refuse");
        System.out.println("[start] application: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());

        Deque<Activity> stack = new ArrayDeque<>();
        Map<Activity, Integer> asked = new HashMap<>(); // screen started for a result: the request code
        stack.push(launch(intent));
        // At most 60 rounds of 500 ms each, so the run ends after about 30 seconds of app time
        // even if screens keep opening.
        for (int step = 0; step < 60; step++) {
            // Idling first lets posted work, timers and delayed starts run before anything is
            // inspected.
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                answer(dialog, refuse);
            }
            Activity top = stack.peek();
            // Only the top screen is asked what it started; the requestCode check further down
            // separates starts that wait for a result from plain ones.
            ShadowActivity.IntentForResult started = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            Intent next = started == null ? null : started.intent;
            // A permission request shows up as a started activity with this action. It is answered
            // in place and the round ends, so no screen is pushed for it.
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                grant(top, refuse);
                continue;
            }
            // Intents for other packages, or implicit ones with no component, are only printed,
            // and the loop goes on to check finished screens.
            if (next != null) {
                ComponentName c = next.getComponent();
                System.out.println("[start] started: " + (c != null ? c.getClassName() : next));
                if (c != null && c.getPackageName().equals("com.lordavia.magicvideomaker")) {
                    Activity screen = launch(next);
                    // Only starts with a non-negative request code are remembered, so only those
                    // screens hand a result back when they finish.
                    if (started.requestCode >= 0) asked.put(screen, started.requestCode);
                    stack.push(screen);
                    continue;
                }
            }
            // Pops every finished screen off the top. If A started B and B started C, and both B
            // and C have finished, the whole chain unwinds in one round.
            while (!stack.isEmpty() && stack.peek().isFinishing()) {
                Activity done = stack.pop();
                System.out.println("[start] finished: " + done.getClass().getName());
                // remove also keeps the map from holding screens that have left the stack.
                Integer requestCode = asked.remove(done);
                Activity caller = stack.peek(); // each screen stands on the one that started it
                // No result goes to a caller that is itself finishing; that caller is popped on
                // the next pass of this loop.
                if (requestCode != null && caller != null && !caller.isFinishing()) {
                    // as Android does, the finished screen's result goes back to the screen that asked for it
                    System.out.println("[start] result to " + caller.getClass().getName() + ": " + shadowOf(done).getResultCode());
                    shadowOf(caller).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
            }
            // An empty stack means every screen finished, so the app has closed and waiting longer
            // would change nothing.
            if (stack.isEmpty()) break;
        }
        Activity front = stack.peek();
        if (front == null) {
            System.out.println("[start] no screen in front: the app closed");
            return;
        }
        System.out.println("[start] screen in front: " + front.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(front.getWindow().getDecorView(), texts);
        // The latest dialog's texts are added after the screen's, since a showing dialog sits in
        // front of it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        System.out.println("[start] visible texts:" + texts);
        snapshot(front.getWindow().getDecorView());
    }

    /**
     * setup runs the activity through create, start, resume and visible. The intent must name a
     * component, or getComponent returns null and the lookup throws.
     */
    private static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The system's permission dialog, answered as the user would: all allowed, or all denied. */
    private static void grant(Activity activity, boolean refuse) {
        // The results array has one entry per requested permission, all holding the same answer.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, refuse ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
        // Granting on the shadow application too makes later permission checks agree with the
        // answer, so the screen does not ask again.
        if (!refuse) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        System.out.println("[start] permissions " + (refuse ? "denied: " : "granted: ") + String.join(", ", request.requestedPermissions));
        // The activity's callback is called directly, as the system would call it once its own
        // dialog closes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Presses the positive button, or the negative one when refusing, on both platform and
     * AppCompat alert dialogs; any other dialog type is left open.
     */
    private static void answer(Dialog dialog, boolean refuse) {
        int which = refuse ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE;
        View button = null;
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        } else if (dialog instanceof AlertDialog) {
            button = ((AlertDialog) dialog).getButton(which);
        }
        // isShown requires the button and all its parents to be visible, so a dialog lacking that
        // button is not pressed.
        if (button != null && button.isShown()) {
            System.out.println("[start] dialog answered: " + (button instanceof TextView ? ((TextView) button).getText() : which));
            button.performClick();
        }
    }

    /**
     * Walks the view tree depth first, adding each non-empty text on its own indented line; a view
     * that is not VISIBLE is skipped along with all of its children.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static void snapshot(View root) {
        try {
            // A view that was never laid out has zero size, so 480 by 800 is used instead.
            int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] screenshot: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("[start] no screenshot: " + e);
        }
    }
}
