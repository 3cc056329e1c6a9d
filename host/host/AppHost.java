/*
 * Runs the app under Robolectric from a scripted list of taps and keeps its own back stack of
 * activity controllers, because Robolectric records started and finished activities but does not
 * move them through their lifecycles. run() starts the launch activity and, for each tap, acts on
 * a view and calls report(). report() first calls settle(), which runs the main looper, starts the
 * activities the app asked for, unwinds finished ones with their results and waits out network
 * calls. roots() and dialogs() decide which windows count: the top activity and its showing
 * dialogs, used alike by find(), report() and screenshot(). The app's data directory is filled
 * from DATA when the Application is created and copied back after the last tap.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.QueuedWork;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.HttpRequest;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The app's host: runs the app from its manifest in Robolectric, starts the launcher activity,
 * taps the view ids named in -Dtaps in order (id#N taps the N-th shown view of that id, id@N
 * touches the N-th link of a text, id=text types the text into that field; the id of a list or
 * scroll view scrolls it down a screen; a view that is not clickable or not enabled takes no tap)
 * and, after each step, prints the foreground activity, any dialog, the visible texts and a web
 * view's address and writes a screenshot under target/screens/.
 * The app's data is kept in target/app-data between starts.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.DataShadow.class)
public class AppHost {

    /**
     * Relative to the working directory; read when the Application is created and replaced at the
     * end of run().
     */
    static final File DATA = new File("target/app-data");

    /** Puts the kept app data in place before the application's own start-up code runs. */
    @Implements(Application.class)
    public static class DataShadow extends ShadowApplication {
        @Implementation
        protected void onCreate() throws IOException {
            // copy() returns at once when DATA is not a directory, so the first run starts with
            // empty data; kept files overwrite any of the same name already in the data directory.
            copy(DATA.toPath(), new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir).toPath());
        }
    }

    /**
     * The head is the foreground activity: start() pushes and everything peeks at the front, so
     * iterating runs from the top down.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new LinkedList<>();
    /**
     * Holds the activities started for a result; settle() only checks whether a finishing activity
     * is a key, to decide if its result goes to the activity beneath.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * Toast count seen at the previous report, so a toast is printed only in the step that showed
     * a new one.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        // Loaded by reflection, so the stub server class is needed only when -Dserver is set.
        if (System.getProperty("server") != null) {
            Class.forName("server.StubServer").getMethod("start").invoke(null);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("activity") != null) {
            launch = new Intent().setClassName(app, System.getProperty("activity"));
        }
        start(launch, null);
        // Step 0 settles the launch and reports the first screen.
        report(0, "start " + launch.getComponent().getClassName());
        // An unset property splits to one empty string, which the loop skips, so only step 0 is
        // reported.
        String[] taps = System.getProperty("taps", "").trim().split("\\s+");
        int step = 1;
        for (String tap : taps) {
            if (tap.isEmpty()) {
                continue;
            }
            // The newest showing dialog of the top activity takes back first; only without one
            // does the activity itself get it.
            if (tap.equals("back")) {
                List<Dialog> dialogs = dialogs();
                if (!dialogs.isEmpty()) {
                    dialogs.get(dialogs.size() - 1).onBackPressed();
                } else {
                    stack.peek().get().onBackPressed();
                }
            } else if (tap.startsWith("wait")) {
                // For example wait5 advances the main looper's clock by five seconds, running
                // every message due within that time.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(Long.parseLong(tap.substring(4))));
            } else {
                // Splitting on '=' first lets typed text contain '@' or '#'. For example
                // name#2=Bob gives typed [name#2, Bob], link [name#2] and nth [name, 2], so the
                // second shown view with id name gets the text Bob; body@3 touches the third link
                // of the first body view.
                String[] typed = tap.split("=", 2);
                String[] link = typed[0].split("@", 2);
                String[] nth = link[0].split("#", 2);
                View view = find(nth[0], nth.length == 2 ? Integer.parseInt(nth[1]) : 1);
                // A missing view ends the loop without a report for that tap, but the activities
                // are still stopped and the data still saved below.
                if (view == null) {
                    System.out.println("no view with id " + link[0]);
                    break;
                }
                // The text is set directly, with no key events and no click.
                if (typed.length == 2) {
                    ((TextView) view).setText(typed[1]);
                } else if (link.length == 2) {
                    touchLink((TextView) view, Integer.parseInt(link[1]));
                } else if (view instanceof RecyclerView || view instanceof ScrollView) {
                    // Scrolls by the view's own height, so one step moves one screenful of that
                    // list or scroll view.
                    view.scrollBy(0, view.getHeight());
                } else if (!view.isClickable() || !view.isEnabled()) {
                    // Marks the tap so the report line shows why nothing happened.
                    tap += " (not clickable or not enabled: the tap does nothing)";
                } else {
                    view.performClick();
                }
            }
            // Every tap, back and wait included, gets a report; steps count from 1 and match the
            // screenshot names.
            report(step++, tap);
        }
        // Pausing and stopping from the top down gives each activity its onPause and onStop to
        // save state before the data is copied; none is destroyed.
        for (ActivityController<? extends Activity> controller : stack) {
            controller.pause().stop();
        }
        // Blocks until queued work such as SharedPreferences apply() writes reaches disk, else the
        // copy below could miss it.
        QueuedWork.waitToFinish();
        // Deleting first keeps files the app removed during the run from coming back on the next
        // start.
        deleteAll(DATA.toPath());
        copy(new File(app.getApplicationInfo().dataDir).toPath(), DATA.toPath());
    }

    /**
     * Follows the platform's order for a new activity: the old top is paused, the new one is
     * created, started and resumed by setup(), and only then is the old top stopped. An old top
     * that is already finishing is not stopped here, because settle() unwinds it later. The intent
     * must name a component, whose class is loaded by name.
     */
    private void start(Intent intent, ShadowActivity.IntentForResult forResult) throws ClassNotFoundException {
        ActivityController<? extends Activity> top = stack.peek();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (top != null) {
            if (forResult != null) {
                // Recorded only when there is an activity to receive the result; the launch
                // activity never gets a request code.
                requestCodes.put(controller.get(), forResult.requestCode);
            }
            top.pause();
        }
        stack.push(controller);
        controller.setup();
        if (top != null && !top.get().isFinishing()) {
            top.stop();
        }
    }

    /**
     * Repeats rounds of idling the main looper. Each round either starts every pending activity,
     * unwinds one finishing activity or waits for network calls, and the method returns once a
     * round finds none of these. The cap of 50 rounds ends a run where activities keep starting or
     * finishing each other.
     */
    private void settle() throws ReflectiveOperationException {
        for (int guard = 0; guard < 50; guard++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric hands the started activities back newest first; they start in the order
            // the app started them, so a later one comes over an earlier one.
            Deque<Intent> started = new LinkedList<>();
            // Parallel to started: each intent is paired with the for-result record the current
            // top yields (null when the stack is empty or it has none). Both are pushed, so the
            // pops below keep them aligned.
            Deque<ShadowActivity.IntentForResult> forResults = new LinkedList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.push(next);
                forResults.push(stack.isEmpty() ? null : shadowOf(stack.peek().get()).getNextStartedActivityForResult());
            }
            if (!started.isEmpty()) {
                while (!started.isEmpty()) {
                    start(started.pop(), forResults.pop());
                }
                // Idles again so the new activities' posted work runs before anything is checked
                // for finishing.
                continue;
            }
            ActivityController<? extends Activity> finished = null;
            // Searches from the top, so the highest finishing activity is unwound first, one per
            // round.
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get().isFinishing()) {
                    finished = controller;
                    break;
                }
            }
            if (finished == null) {
                if (awaitNetwork()) {
                    continue;
                }
                return;
            }
            // The one beneath comes back only when the foreground activity finishes; an activity
            // finishing lower in the stack is just removed.
            boolean wasTop = finished == stack.peek();
            stack.remove(finished);
            Activity done = finished.get();
            finished.pause();
            ActivityController<? extends Activity> top = stack.peek();
            // The result reaches the new top before it restarts and resumes, the same order in
            // which the platform calls onActivityResult before onResume.
            if (top != null && requestCodes.containsKey(done)) {
                shadowOf(top.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            if (top != null && wasTop) {
                top.restart().resume();
            }
            // Stopped and destroyed only after the activity beneath has resumed, as on a device.
            finished.stop().destroy();
        }
    }

    /**
     * Waits (up to 10 s) while calls of the game server's client or of the app's HTTP library are
     * under way; true when a result is due.
     */
    private static boolean awaitNetwork() throws ReflectiveOperationException {
        // Reaches OkHttp's dispatcher through the private retrofit field of the ApiClient
        // singleton, to count its running calls; the second count is the active threads of
        // HttpRequest's executor, when that exists.
        Looper main = Looper.getMainLooper();
        Object client = Class.forName("app.api.ApiClient").getMethod("getInstance").invoke(null);
        Field retrofit = client.getClass().getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(client)).callFactory()).dispatcher();
        // Polls only while a call is running and the main looper has nothing to do; 100 polls of
        // 100 ms give the 10 s limit. A call that posts a callback makes the looper busy, which
        // ends the loop and returns true so settle() idles again; calls that finish without
        // posting anything give false.
        for (int i = 0; i < 100 && (calls.runningCallsCount() > 0 || HttpRequest.executor != null
                && HttpRequest.executor.getActiveCount() > 0) && shadowOf(main).isIdle(); i++) {
            ((ShadowPausedLooper) Shadow.extract(main)).poll(100);
        }
        return !shadowOf(main).isIdle();
    }

    /**
     * The activity window comes first, then its dialogs in shown order, so later roots lie above
     * earlier ones: find() scans from the end and screenshot() draws from the start. The list is
     * empty only when the stack is empty.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (!stack.isEmpty()) {
            roots.add(stack.peek().get().getWindow().getDecorView());
        }
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    /** The dialogs showing over the foreground activity. */
    private List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog's context may be a wrapper such as a theme wrapper; unwrapping to the
            // Activity tells which activity owns it. Dialogs of activities beneath the top, and
            // any whose context reaches no Activity, are left out.
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && !stack.isEmpty() && context == stack.peek().get()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** The n-th (from 1, in screen order) shown view of the id in the topmost window that shows one. */
    private View find(String idName, int n) {
        Application app = RuntimeEnvironment.getApplication();
        // getIdentifier gives 0 for an unknown name, which skips the loop and returns null.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> roots = roots();
        // The first window from the top that shows any match decides: when n exceeds its matches
        // the result is null, and lower windows are not searched.
        for (int i = roots.size() - 1; i >= 0 && id != 0; i--) {
            final int wanted = id;
            List<View> shown = collect(roots.get(i), v -> v.getId() == wanted && v.isShown(), new ArrayList<>());
            if (!shown.isEmpty()) {
                // Screen order runs top to bottom, then left to right. For example views at (0,
                // 300), (200, 100) and (0, 100) sort to (0, 100), (200, 100), (0, 300), so n = 2
                // picks the one at (200, 100).
                shown.sort(Comparator.comparingInt((View v) -> location(v)[1]).thenComparingInt(v -> location(v)[0]));
                return n <= shown.size() ? shown.get(n - 1) : null;
            }
        }
        return null;
    }

    /** The views of the tree that match, in tree order. */
    private static List<View> collect(View view, Predicate<View> match, List<View> found) {
        // Pre-order: a parent is listed before its children, and children follow child-index
        // order.
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), match, found);
            }
        }
        return found;
    }

    private static int[] location(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy;
    }

    /** Touches the middle of the n-th link (from 1, in text order) where the text lays it out. */
    private static void touchLink(TextView view, int n) {
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans gives no order, so sorting by start makes n count the links as they read.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        // Aims at the link's middle character: a link spanning offsets 10 to 20 gives offset 15.
        int offset = (text.getSpanStart(links[n - 1]) + text.getSpanEnd(links[n - 1])) / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout coordinates are shifted by the padding and scroll into the view's own
        // coordinates, which dispatchTouchEvent expects.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft() - view.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop() - view.getScrollY();
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and place form a tap; each event is recycled once
        // dispatched.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void report(int step, String what) throws Exception {
        // Settling first makes the report show the state after every consequence of the step,
        // including activity changes and finished network results.
        settle();
        System.out.println("== step " + step + ": " + what);
        // With no activity left there is nothing to draw, so no screenshot is taken; this also
        // keeps roots() non-empty in screenshot().
        if (stack.isEmpty()) {
            System.out.println("activity: none (the app has closed)");
            return;
        }
        Activity top = stack.peek().get();
        System.out.println("activity: " + top.getClass().getName());
        if (top instanceof FragmentActivity) {
            // Only fragments of the top activity's support manager are listed; child fragments are
            // not searched.
            for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && fragment.isAdded()) {
                    System.out.println("dialog: " + fragment.getClass().getName());
                }
            }
        }
        for (Dialog dialog : dialogs()) {
            System.out.println("window: " + dialog.getClass().getName());
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // Only the latest toast's text is kept, so when one step shows two toasts just the last is
        // printed.
        if (toast != null && ShadowToast.shownToastCount() != toasts) {
            System.out.println("toast: " + toast);
        }
        toasts = ShadowToast.shownToastCount();
        List<String> texts = new ArrayList<>();
        // Texts come window by window from the bottom up, each window in tree order.
        for (View root : roots()) {
            collectTexts(root, texts);
        }
        System.out.println("texts: " + String.join(" | ", texts));
        for (View root : roots()) {
            for (View web : collect(root, v -> v instanceof WebView, new ArrayList<>())) {
                System.out.println("web view address: " + shadowOf((WebView) web).getLastLoadedUrl());
            }
        }
        System.out.println("screenshot: " + screenshot(step));
    }

    private void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree; views merely scrolled out of sight
        // are still listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, so buttons and edit fields show their text too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private String screenshot(int step) throws IOException {
        List<View> roots = roots();
        View base = roots.get(0);
        // The activity window sets the canvas size; the 1080 by 1920 pixel fallback applies when
        // that window has not been laid out.
        int width = base.getWidth() > 0 ? base.getWidth() : 1080;
        int height = base.getHeight() > 0 ? base.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            // A dialog window that was never laid out is measured within the canvas and placed at
            // its measured size so it can draw.
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            canvas.save();
            // Centers each root: an 800-pixel-wide dialog on a 1080-pixel canvas shifts right by
            // 140, while the full-size activity window shifts by 0. save and restore keep one
            // root's shift from carrying over to the next.
            canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        // Each run writes over the file of the same step number.
        File file = new File("target/screens/step-" + step + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        // Files.walk visits a directory before its contents, so each directory is created before
        // its files are copied in; files in the target that the source lacks are kept.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteAll(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(path)) {
            // Descending order lists a directory's contents before the directory itself, so each
            // directory is already empty when its turn comes.
            paths.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }
}
