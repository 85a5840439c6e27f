// The start: Android's host here is Robolectric and Dart is played from standard input. It boots the
// app, creates the Dart side's database, places one widget of each kind, launches MainActivity and
// sends each line `[channel:]method key=value ...` to it, printing what the app did. Other lines are
// the host's own: `sleep N` lets N seconds pass (due alarms fire), `tap TEXT` (or `tap #id`) taps a
// shown view, `sql STATEMENT` runs on the Dart side's database and `sync LINE` goes to SyncService.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.veldaro.minialarm.FloatingRingWindow;
import com.veldaro.minialarm.MainActivity;
import com.veldaro.minialarm.R;
import com.veldaro.minialarm.SyncService;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetProvider;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetProvider;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Arguments: [data.sql] [action [key=value ...]]. The data file holds the user's alarms and
     * anniversaries as SQL; the action and extras go on MainActivity's launch intent.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("apphost.args", String.join("\n", args));
        org.junit.runner.Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public Application app;
    public ActivityController<MainActivity> main;
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    public final Map<Integer, String> widgets = new LinkedHashMap<>();
    public final List<Object> events = new ArrayList<>();
    public final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<>());
    public final Set<ShadowActivity.PermissionsRequest> permissionsAsked = Collections.newSetFromMap(new IdentityHashMap<>());
    public final Set<Dialog> dialogsShown = Collections.newSetFromMap(new IdentityHashMap<>());
    public int startId = 0;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        List<String> args = new ArrayList<>();
        for (String arg : System.getProperty("apphost.args", "").split("\n")) {
            if (!arg.isEmpty()) {
                args.add(arg);
            }
        }
        // The device's default alarm sound, which AlarmService plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        SQLiteDatabase db = app.openOrCreateDatabase("appmatrix-app.db", Context.MODE_PRIVATE, null);
        runSql(db, new File("stubs/appmatrix-app.sql"));
        if (!args.isEmpty() && args.get(0).endsWith(".sql")) {
            runSql(db, new File(args.remove(0)));
        }
        db.close();

        ShadowAppWidgetManager widgetManager = shadowOf(AppWidgetManager.getInstance(app));
        widgets.put(widgetManager.createWidget(AlarmWidgetProvider.class, R.layout.widget_alarm), "alarm");
        widgets.put(widgetManager.createWidget(AnniversaryWidgetProvider.class, R.layout.widget_anniversary), "anniversary");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (!args.isEmpty()) {
            launch.setAction(args.remove(0));
            launch.putExtras(toBundle(parseArguments(args)));
        }
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activities.add(main);
        System.out.println("started activity: MainActivity " + describe(launch));
        DartExecutor dart = main.get().getFlutterEngine().getDartExecutor();
        dart.listenFromDart("main_app_channel_events", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.add("error " + errorCode + " " + errorMessage);
            }

            @Override
            public void endOfStream() {
                events.add("end of stream");
            }
        });
        settle();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            if (words[0].equals("sleep")) {
                sleep(Integer.parseInt(words[1]));
            } else if (words[0].equals("tap")) {
                tap(line.substring(4).trim());
            } else if (words[0].equals("sql")) {
                SQLiteDatabase data = app.openOrCreateDatabase("appmatrix-app.db", Context.MODE_PRIVATE, null);
                data.execSQL(line.substring(4).trim());
                data.close();
            } else if (words[0].equals("sync")) {
                if (services.containsKey(SyncService.class)) {
                    call(((SyncService) services.get(SyncService.class).get()).flutterEngine.getDartExecutor(),
                            Arrays.copyOfRange(words, 1, words.length));
                } else {
                    System.out.println("no SyncService runs");
                }
            } else {
                call(main.get().getFlutterEngine().getDartExecutor(), words);
            }
            settle();
        }
        System.out.println("end of input");
    }

    public void call(DartExecutor dart, String[] words) throws InterruptedException {
        String channel = "main_app_channel";
        String method = words[0];
        int colon = method.indexOf(':');
        if (colon > 0) {
            channel = method.substring(0, colon);
            method = method.substring(colon + 1);
        }
        List<String> pairs = new ArrayList<>();
        for (int i = 1; i < words.length; i++) {
            pairs.add(words[i]);
        }
        final String[] reply = {null};
        dart.invokeFromDart(channel, new MethodCall(method, parseArguments(pairs)), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = "success " + result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode + " " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        // Some replies come later on the main thread, from a worker thread or a callback.
        for (int i = 0; i < 250 && reply[0] == null; i++) {
            // Waits at most 250 rounds with 20 ms pauses, about five seconds; a reply that arrives
            // later prints as none, whereas a Dart caller's future would still complete.
            shadowOf(Looper.getMainLooper()).idle();
            if (reply[0] == null) {
                Thread.sleep(20);
            }
        }
        System.out.println("reply: " + (reply[0] == null ? "none" : reply[0]));
    }

    /**
     * Time passes: the main thread's delayed work runs, and alarms that fall due are fired.
     */
    public void sleep(int seconds) {
        long until = System.currentTimeMillis() + seconds * 1000L;
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
        // All N seconds of delayed main-thread work run first, and the due alarms fire afterwards
        // in list order, so the two are not interleaved by time as on a device.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            if (alarm.getTriggerAtMs() <= until) {
                System.out.println("alarm fired: " + describe(shadowOf(alarm.operation).getSavedIntent()));
                alarms.fireAlarm(alarm);
            }
        }
    }

    /**
     * Looks in the shown dialogs, the screens (the newest first), the ring window and the placed
     * widgets; the tap goes to the view's nearest ancestor that takes clicks, as a touch would.
     */
    public void tap(String text) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = showingDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            roots.add(activities.get(i).get().getWindow().getDecorView());
        }
        if (FloatingRingWindow.getInstance().mDecorView != null) {
            roots.add(FloatingRingWindow.getInstance().mDecorView);
        }
        for (int widgetId : widgets.keySet()) {
            roots.add(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId));
        }
        for (View root : roots) {
            View view = find(root, text);
            while (view != null && !view.isClickable()) {
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
            if (view != null) {
                // A view that is not enabled takes the touch but does nothing with it.
                boolean enabled = view.isEnabled();
                if (enabled) {
                    view.performClick();
                }
                System.out.println("tapped: " + text + (enabled ? "" : " (not enabled)"));
                return;
            }
        }
        System.out.println("nothing shows: " + text);
    }

    public List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog's window goes with the screen it was made on.
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && !(owner instanceof Activity && ((Activity) owner).isDestroyed()) && !showing.contains(dialog)) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    /**
     * The first shown view with that text, or with that id for `#name`.
     */
    public View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Ids that no resource names (as View.generateViewId makes) stay below 0x01000000.
        if (text.startsWith("#") && view.getId() > 0x00FFFFFF && text.substring(1).equals(view.getResources().getResourceEntryName(view.getId()))) {
            return view;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Does what Android would with what the app asked for, until nothing more is asked, then
     * prints the events and the placed widgets.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void settle() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean busy = true;
        while (busy) {
            busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                busy = true;
                if (intent.getComponent() == null) {
                    continue; // the system's permission screen, answered below
                }
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                System.out.println("started activity: " + type.getSimpleName() + " " + describe(intent));
                // Only the newest screen of the same class counts as live, and only single-top
                // launch mode reuses it; singleTask and singleInstance screens open anew here,
                // unlike Android, which would hand them the intent.
                ActivityController<? extends Activity> live = null;
                for (ActivityController<? extends Activity> controller : activities) {
                    if (controller.get().getClass() == type) {
                        live = controller;
                    }
                }
                // A single-top screen that is already open gets the intent; others open anew.
                if (live != null && app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                    live.newIntent(intent);
                } else {
                    live = Robolectric.buildActivity(type, intent).setup();
                    activities.add(live);
                }
                System.out.println("  shows: " + texts(live.get().getWindow().getDecorView()));
            }
            while ((intent = shadowApp.getNextStartedService()) != null) {
                busy = true;
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                System.out.println("started service: " + type.getSimpleName() + " " + describe(intent));
                ServiceController controller = services.get(type);
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(type, controller);
                }
                // startId counts across all services and never resets, while Android numbers each
                // service's start requests separately.
                controller.withIntent(intent).startCommand(0, ++startId);
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                busy = true;
                ServiceController<? extends Service> controller = services.remove(Class.forName(intent.getComponent().getClassName()));
                System.out.println("stopped service: " + intent.getComponent().getShortClassName());
                if (controller != null) {
                    controller.destroy();
                }
            }
            for (Class<?> type : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(type).get()).isStoppedBySelf()) {
                    busy = true;
                    System.out.println("service stopped itself: " + type.getSimpleName());
                    services.remove(type).destroy();
                }
            }
            for (ActivityController<? extends Activity> controller : activities) {
                // A permission the app asks for is allowed, as the user would, and the result
                // handed back to the screen.
                ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
                // Only each screen's latest request is seen in a round, and the identity set
                // answers each request once.
                if (request != null && permissionsAsked.add(request)) {
                    busy = true;
                    System.out.println("permission asked: " + String.join(", ", request.requestedPermissions));
                    shadowApp.grantPermissions(request.requestedPermissions);
                    int[] results = new int[request.requestedPermissions.length];
                    Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                    controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    busy = true;
                    System.out.println("finished activity: " + controller.get().getClass().getSimpleName());
                    // A finishing screen goes through pause, stop and destroy in one step, and the
                    // screen below is not resumed as Android would do.
                    controller.pause().stop().destroy();
                    activities.remove(controller);
                }
            }
            for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
                if (!notificationsSeen.add(notification)) {
                    continue;
                }
                busy = true;
                System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getString(Notification.EXTRA_TEXT)
                        + (notification.fullScreenIntent != null ? " (full screen)" : ""));
                // A ringing alarm's full-screen intent is launched by the system at once.
                if (notification.fullScreenIntent != null) {
                    // Sent even while the device is in use, where Android would show a heads-up
                    // notification instead of launching it.
                    notification.fullScreenIntent.send();
                }
            }
        }
        List<Dialog> showing = showingDialogs();
        for (Dialog dialog : showing) {
            dialogsShown.add(dialog);
            System.out.println("dialog shows: " + texts(dialog.getWindow().getDecorView()));
        }
        // One line is printed however many dialogs closed since the last settle.
        if (dialogsShown.retainAll(showing)) {
            System.out.println("dialog closed");
        }
        for (Object event : events) {
            System.out.println("event: " + (event instanceof Map ? new TreeMap<>((Map<?, ?>) event) : event));
        }
        events.clear();
        ShadowAppWidgetManager widgetManager = shadowOf(AppWidgetManager.getInstance(app));
        for (Map.Entry<Integer, String> widget : widgets.entrySet()) {
            System.out.println("widget " + widget.getValue() + ": " + texts(widgetManager.getViewFor(widget.getKey())));
        }
    }

    public static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return String.join(" | ", texts);
    }

    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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

    public static String describe(Intent intent) {
        Map<String, Object> extras = new TreeMap<>();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extras.put(key, bundle.get(key));
            }
        }
        return (intent.getAction() == null ? "" : intent.getAction() + " ") + extras;
    }

    public static Map<String, Object> parseArguments(List<String> pairs) {
        Map<String, Object> arguments = new HashMap<>();
        for (String pair : pairs) {
            int equals = pair.indexOf('=');
            String value = pair.substring(equals + 1);
            Object argument = value;
            // A value such as 007 becomes the whole number 7, while 1.5, true or a number beyond
            // int range stays text, so doubles and booleans arrive as strings.
            try {
                argument = Integer.valueOf(value);
            } catch (NumberFormatException notWhole) {
                // kept as text
            }
            arguments.put(pair.substring(0, equals), argument);
        }
        return arguments;
    }

    public static Bundle toBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) entry.getValue());
            } else {
                bundle.putString(entry.getKey(), (String) entry.getValue());
            }
        }
        return bundle;
    }

    /**
     * Runs each statement of an SQL file; lines starting with -- are comments.
     */
    public static void runSql(SQLiteDatabase db, File file) throws Exception {
        StringBuilder sql = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().startsWith("--")) {
                sql.append(line).append('\n');
            }
        }
        for (String statement : sql.toString().split(";")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }
}
