// Stands in for the phone: the app's start under Robolectric (media store, permissions, activity manager, taps).
package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.mobeta.android.dslv.DragSortListView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One list stands for all of the app's tasks. Whatever launch mode or flags an activity has,
     * each start pushes a new instance, except that FLAG_ACTIVITY_CLEAR_TASK first empties the
     * list. On a device, launch modes and flags such as FLAG_ACTIVITY_SINGLE_TOP or
     * FLAG_ACTIVITY_CLEAR_TOP can reuse or remove existing instances, and separate tasks keep
     * separate back stacks.
     */
    private final List<Task> stack = new ArrayList<>(); // bottom first
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final Map<String, DataSource> sounds = new LinkedHashMap<>();
    private int screen, startId;
    private Object lastPermissionRequest;

    /** An activity on the stack, with the intent and caller that started it. */
    private static class Task {
        final ActivityController<? extends Activity> ctl; final Intent intent; final int requestCode; final Activity caller;
        Task(ActivityController<? extends Activity> c, Intent i, int r, Activity from) { ctl = c; intent = i; requestCode = r; caller = from; }
    }

    @Test
    public void run() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String media = System.getProperty("media", "");
        if (!media.isEmpty()) index(new File(media));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new AssertionError("the manifest has no launcher activity");
        System.out.println("> launch " + launch.getComponent().getClassName());
        start(launch, -1, null);
        settle();
        show();
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            act(step);
            settle();
            show();
        }
    }

    private void index(File dir) throws Exception {
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir.toPath())) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
        // The phone's storage holds copies, so a file deleted in the app is not the user's own.
        Path storage = Files.createTempDirectory("phone-storage").resolve(dir.getAbsoluteFile().getName());
        for (Path p : files) {
            Path copy = storage.resolve(dir.toPath().relativize(p));
            Files.createDirectories(copy.getParent());
            File f = Files.copy(p, copy, java.nio.file.StandardCopyOption.COPY_ATTRIBUTES).toFile();
            Uri row = MediaStoreProvider.index(app.getContentResolver(), f, 0);
            if (row == null) continue;
            System.out.println("media: " + row + " " + f);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(0, 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), info);
            sounds.put(f.getName(), DataSource.toDataSource(f.getPath()));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(f)), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, row), info);
        }
    }

    private void act(String step) throws Exception {
        int colon = step.indexOf(':');
        String kind = colon < 0 ? step : step.substring(0, colon).trim();
        String arg = colon < 0 ? "" : step.substring(colon + 1).trim();
        String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')).trim() : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        if (kind.equals("back")) { back(); return; }
        if (kind.equals("wait")) { idle((long) (Double.parseDouble(arg) * 1000)); return; }
        if (!Arrays.asList("tap", "touch", "type", "pick", "drag").contains(kind)) {
            System.out.println("unknown step: " + step);
            return;
        }
        boolean tapping = kind.equals("tap") || kind.equals("touch");
        View v = find(name, tapping);
        if (v == null) { System.out.println("no view: " + name); return; }
        Class<?> need = kind.equals("type") ? EditText.class : kind.equals("pick") ? AdapterView.class
                : kind.equals("drag") ? DragSortListView.class : View.class;
        if (!need.isInstance(v)) { System.out.println("not a " + need.getSimpleName() + ": " + name); return; }
        List<View> roots = roots();
        if (tapping && roots.size() > 1 && v.getRootView() != roots.get(0)) {
            System.out.println("note: " + name + " lies under an open dialog or popup, which a finger would hit first");
        }
        switch (kind) {
            case "tap": tap(v); break;
            case "touch": touch(v); break;
            case "type": ((EditText) v).setText(value); break;
            case "pick": ((AdapterView<?>) v).setSelection(Integer.parseInt(value.trim())); break;
            case "drag":
                String[] ft = value.split(">");
                ((DragSortListView) v).moveItem(Integer.parseInt(ft[0].trim()), Integer.parseInt(ft[1].trim()));
                break;
        }
    }

    // ---- the activity manager ----

    private Activity top() { return stack.isEmpty() ? null : stack.get(stack.size() - 1).ctl.get(); }

    private void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(300); // lets the app's own threads finish and post back
    }

    /** Idles and runs the started services and activities, until nothing changes. */
    private void settle() throws Exception {
        for (int round = 0; round < 40; round++) {
            idle(1500);
            if (!manage() && shadowOf(Looper.getMainLooper()).isIdle()) return;
        }
        System.out.println("(still busy after 40 rounds)");
    }

    private boolean manage() throws Exception {
        boolean changed = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; changed = true) startService(i);
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; changed = true) stopService(component(i, false));
        for (String cls : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(cls).get()).isStoppedBySelf()) { stopService(cls); changed = true; }
        }
        List<IntentForResult> started = new ArrayList<>(); // the shadow hands them out newest first
        for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) started.add(0, r);
        while (shadowOf(app).getNextStartedActivity() != null) { /* same starts, other list */ }
        for (IntentForResult r : started) { start(r.intent, r.requestCode, top()); changed = true; }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).ctl.get().isFinishing()) { finish(i); changed = true; }
        }
        Activity top = top();
        ShadowActivity.PermissionsRequest p = top == null ? null : shadowOf(top).getLastRequestedPermission();
        // A request for a permission not yet granted is also answered at once, with
        // PERMISSION_DENIED from checkSelfPermission; a device would show a dialog and wait for
        // the user.
        if (p != null && p != lastPermissionRequest) { // answered at once, as a phone does for granted ones
            lastPermissionRequest = p;
            int[] grants = new int[p.requestedPermissions.length];
            for (int i = 0; i < grants.length; i++) grants[i] = app.checkSelfPermission(p.requestedPermissions[i]);
            System.out.println("permission request " + Arrays.toString(p.requestedPermissions) + " -> " + Arrays.toString(grants));
            top.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, grants);
            changed = true;
        }
        return changed;
    }

    /** The class of the app's own component the intent names or resolves to, else null. */
    private String component(Intent intent, boolean activity) {
        ComponentName c = intent.getComponent();
        PackageManager pm = app.getPackageManager();
        ResolveInfo ri = c != null ? null : activity ? pm.resolveActivity(intent, 0) : pm.resolveService(intent, 0);
        ComponentInfo ci = ri == null ? null : activity ? ri.activityInfo : ri.serviceInfo;
        if (ci != null) c = new ComponentName(ci.packageName, ci.name);
        return c != null && c.getPackageName().equals(app.getPackageName()) ? c.getClassName() : null;
    }

    private void startService(Intent intent) throws Exception {
        String cls = component(intent, false);
        if (cls == null) { System.out.println("service not found: " + intent); return; }
        ServiceController<? extends Service> s = services.get(cls);
        if (s == null) services.put(cls, s = Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), intent).create());
        System.out.println("service: " + cls);
        s.withIntent(intent).startCommand(0, ++startId);
    }

    /**
     * The service is destroyed at once even if a client is still bound to it, whereas on a device
     * a stopped service that is still bound stays alive until it is unbound.
     */
    private void stopService(String cls) {
        ServiceController<? extends Service> s = services.remove(cls);
        if (s != null) { s.destroy(); System.out.println("service stopped: " + cls); }
    }

    private void start(Intent intent, int requestCode, Activity caller) throws Exception {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) return; // see manage()
        String cls = component(intent, true);
        // An intent that names or resolves to no activity of this app is only printed. No other
        // app opens, and a caller that asked for a result never receives one, unlike on a device
        // where the other app's result comes back.
        if (cls == null) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT); // what a chooser offers
            Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) && inner != null ? inner : intent;
            String text = shown.getStringExtra(Intent.EXTRA_TEXT);
            System.out.println("handed to another app: " + shown.getAction() + " " + shown.getData() + " "
                    + shown.getType() + (text == null ? "" : " text=" + text));
            return;
        }
        // Here CLEAR_TASK acts on its own; on a device it is honoured only together with
        // FLAG_ACTIVITY_NEW_TASK.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !stack.isEmpty()) {
            stack.get(stack.size() - 1).ctl.pause().stop();
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).ctl.destroy();
        }
        Task prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (prev != null) prev.ctl.pause();
        System.out.println("activity: " + cls);
        ActivityController<? extends Activity> ctl =
                Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup();
        stack.add(new Task(ctl, intent, requestCode, caller));
        if (prev != null) prev.ctl.stop().saveInstanceState(new Bundle());
    }

    private void finish(int i) {
        Task t = stack.remove(i);
        boolean wasTop = i == stack.size();
        System.out.println("finished: " + t.ctl.get().getClass().getName());
        if (wasTop) t.ctl.pause();
        if (t.requestCode >= 0 && t.caller != null && !t.caller.isDestroyed()) {
            ShadowActivity s = shadowOf(t.ctl.get());
            shadowOf(t.caller).receiveResult(t.intent, s.getResultCode(), s.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).ctl.restart().resume();
        (wasTop ? t.ctl.stop() : t.ctl).destroy();
        if (stack.isEmpty()) System.out.println("(the app has no activity left: home screen)");
    }

    // ---- windows and views ----

    /** The top activity's window and those opened over it (dialogs, popups), topmost first. */
    private List<View> roots() {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> out = new ArrayList<>();
        Activity top = top();
        if (top == null) return out;
        int from = Math.max(0, all.indexOf(top.getWindow().getDecorView()));
        for (int i = all.size() - 1; i >= from; i--) if (all.get(i).isShown()) out.add(all.get(i));
        return out;
    }

    private static void walk(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out);
    }

    private static boolean visible(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return false;
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) if (((View) p).getAlpha() == 0) return false;
        return true;
    }

    private List<View> views() {
        List<View> out = new ArrayList<>();
        roots().forEach(r -> walk(r, out));
        return out;
    }

    /** A visible view by id name, else (if byText) by its text (exact, then contained; case-insensitive). */
    private View find(String x, boolean byText) {
        Resources res = app.getResources();
        int id = res.getIdentifier(x, "id", app.getPackageName());
        if (id == 0) id = res.getIdentifier(x, "id", "android");
        List<View> views = views();
        for (View v : views) if (id != 0 && v.getId() == id && visible(v)) return v;
        for (int pass = 0; byText && pass < 2; pass++) {
            for (View v : views) {
                if (!(v instanceof TextView) || !visible(v)) continue;
                String t = ((TextView) v).getText().toString().trim().toLowerCase();
                if (pass == 0 ? t.equals(x.toLowerCase()) : t.contains(x.toLowerCase())) return v;
            }
        }
        return null;
    }

    private void tap(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            // performClick runs the click handling without dispatching any MotionEvent, so touch
            // listeners and the pressed state that a finger would trigger are skipped; the same
            // holds for performItemClick below.
            if (p.isClickable()) { p.performClick(); return; }
            if (p.getParent() instanceof AdapterView && !(p.getParent() instanceof AbsSpinner)) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        // Nothing clickable holds it (e.g. a label drawn over a button): click what a finger there would hit.
        Rect r = new Rect(), c = new Rect();
        v.getGlobalVisibleRect(r);
        View hit = null;
        List<View> all = new ArrayList<>();
        walk(v.getRootView(), all);
        for (View o : all) if (o.isClickable() && o.getGlobalVisibleRect(c) && visible(o) && c.contains(r.centerX(), r.centerY())) hit = o;
        if (hit == null) System.out.println("nothing clickable there"); else hit.performClick();
    }

    private void touch(View v) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        Activity top = top();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Only a DOWN and an UP at the view's centre are sent, 50 ms of looper time apart,
            // with no MOVE events, so gestures that need movement or a longer hold cannot be
            // produced this way.
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
            e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            if (top != null && root == top.getWindow().getDecorView()) top.dispatchTouchEvent(e);
            else root.dispatchTouchEvent(e);
            e.recycle();
            if (action == MotionEvent.ACTION_DOWN) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void back() {
        List<View> roots = roots();
        Activity top = top();
        if (top == null) { System.out.println("no app on screen"); return; }
        // Calling onBackPressed directly sends no key event, so key listeners and the activity's
        // own onKeyDown and onKeyUp for KEYCODE_BACK never see the press, unlike a device's back
        // key.
        if (roots.isEmpty() || roots.get(0) == top.getWindow().getDecorView()) { top.onBackPressed(); return; }
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) { // a dialog or popup: the back key closes it
            roots.get(0).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
    }

    // ---- the screen ----

    private void show() throws Exception {
        screen++;
        Activity top = top();
        System.out.println("== screen " + screen + ": " + (top == null ? "(home)" : top.getClass().getName()));
        String last = null;
        List<String> ids = new ArrayList<>();
        for (View v : views()) {
            if (!visible(v)) continue;
            if (v.isClickable() && v.getId() > 0) {
                try { ids.add(app.getResources().getResourceEntryName(v.getId())); } catch (Resources.NotFoundException e) { /* generated id */ }
            }
            if (!(v instanceof TextView)) continue;
            TextView tv = (TextView) v;
            String text = tv.getText().toString().replace('\n', ' ').trim();
            String line = v instanceof EditText
                    ? (text.isEmpty() ? (tv.getHint() == null ? "[edit]" : "[hint] " + tv.getHint()) : "[edit] " + text)
                    : v instanceof CompoundButton ? ((((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text).trim()
                    : text;
            if (!line.isEmpty() && !line.equals(last)) System.out.println("  " + line);
            last = line;
        }
        if (!ids.isEmpty()) System.out.println("  (clickable ids: " + String.join(" ", ids) + ")");
        for (ShadowMediaPlayer player : players)
            for (Map.Entry<String, DataSource> sound : sounds.entrySet())
                if (player.getState() != ShadowMediaPlayer.State.END && sound.getValue().equals(player.getDataSource()))
                    System.out.println("  (speaker: " + sound.getKey() + ", " + player.getState() + ")");
        if (top != null) picture(top.getWindow().getDecorView());
    }

    /** Saves the screen: the activity's window with the dialogs and popups over it, each copied with PixelCopy. */
    private void picture(View decor) throws Exception {
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) { System.out.println("no picture: the window has no size"); return; }
        Bitmap screenBitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenBitmap);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root.getWidth() <= 0 || root.getHeight() <= 0 || root.getViewRootImpl() == null) continue;
            Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            int[] result = {-1};
            PixelCopy.request(root.getViewRootImpl().mSurface, window, r -> result[0] = r, new Handler(Looper.getMainLooper()));
            shadowOf(Looper.getMainLooper()).idle();
            if (result[0] != PixelCopy.SUCCESS) { System.out.println("PixelCopy failed: " + result[0]); return; }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.drawBitmap(window, at[0], at[1], null);
        }
        File out = new File("target/phone/screen-" + screen + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) { screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("  picture: " + out.getPath());
    }
}
