package ru.fenvalin.yoradio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.service.media.MediaBrowserService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import example.StandInServer;
import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.player.PlayerService;

/**
 * The part of Android that Robolectric leaves to the caller: the stand-in server the app talks to,
 * the native library folder, the player service a MediaBrowser binds to, services started by the
 * app, and the activities it starts.
 */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private final ServiceController<PlayerService> playerService;

    public Host() throws Exception {
        server = new StandInServer(StandInServer.DATA, app.getString(R.string.error_msg));
        System.setProperty("yoradio.server", server.start());
        File natives = new File("target/native");
        natives.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = natives.getAbsolutePath();
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE);
        playerService = Robolectric.buildService(PlayerService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), playerService.get().onBind(bind));
    }

    /** The end of the process: its activities go, and its bus with what it held (the app and its player service). */
    public void stop() {
        for (ActivityController<? extends Activity> controller : started) {
            // Finished, so that what they registered in the process's static registries goes too.
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        for (Object subscriber : new Object[]{app, playerService.get()}) {
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
        System.clearProperty("yoradio.server");
    }

    /**
     * Runs the intent services the app started, as Android would, and the work they post; the
     * app's own threads (Realm's async writes) get a moment of the wall clock to post theirs.
     */
    public void settle() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(service.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        destroyFinished();
    }

    /** Android destroys each activity that finished. */
    private void destroyFinished() {
        for (Iterator<ActivityController<? extends Activity>> it = started.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                it.remove();
                controller.pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Starts the activity an intent names, up to resumed and visible. */
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The display draws the activity's window for a second, frame by frame, as Android does while
     * something on it moves: a drawer opens or closes, typing pauses pass.
     */
    public void drawFrames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
        settle();
    }

    /** The player's session, as the system reads it from the app's media notification. */
    public MediaController playerSession() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            MediaSession.Token token = notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION);
            if (token != null) {
                return new MediaController(app, token);
            }
        }
        return null;
    }

    public Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The activity the app started last, or null. */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The user taps through the intro; its result goes back to the activity that asked for it. */
    public void finishIntro(Activity caller, Intent request, Activity intro) {
        while (!intro.isFinishing()) {
            click(intro.getWindow().getDecorView(), "Next", "Done");
            settle();
        }
        shadowOf(caller).receiveResult(request, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        settle();
    }

    /** Starts the activity a request names; once it finished, its result goes back to the caller. */
    public void returnResult(Activity caller, Intent request) {
        Activity called = start(request);
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        settle();
    }

    /** The text of every shown text view, one a line; buttons in brackets. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            CharSequence value = ((TextView) view).getText();
            text.append(view instanceof Button ? "[" + value + "]" : value).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Lets the app's threads and its main looper run until the condition holds (20 s at most). */
    public void await(BooleanSupplier condition) {
        if (!await(condition, 20)) {
            throw new AssertionError("not reached in time");
        }
    }

    /**
     * Runs the main looper, its clock five times as fast as the wall clock, while the app's own
     * threads (streams, server calls) work; true once the condition holds, false after the seconds.
     */
    public static boolean await(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /** The user taps the shown view with this text: the nearest clickable view that holds it. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows \"" + text + "\" in\n" + visibleText(root));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The shown text view with this text, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user drags a finger across a list's row from its left to past its right end. */
    public static void swipe(View row) {
        ViewGroup list = (ViewGroup) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, 1 + list.getWidth() * step / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 1 + list.getWidth(), y, 0));
    }

    private static boolean click(View view, String... labels) {
        if (view.isShown() && view instanceof Button) {
            for (String label : labels) {
                if (label.contentEquals(((Button) view).getText())) {
                    return view.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), labels)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the app's threads and main looper run until the condition holds (20 s at most). */
    public void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            settle();
        }
    }

    /** The user taps the item of the popup shown last (a popup menu's list) that has the given text. */
    public void tapInPopup(String text) {
        android.widget.ListView list = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getCount(); i++) {
            if (text.contentEquals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the popup");
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An activity started for a result has finished: its result goes back to the activity that asked for it. */
    public void returnResult(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        settle();
    }

    /**
     * The launcher places a widget of the provider: it binds a new id to the provider and, as the
     * provider's info asks, starts its configure activity with the id (returned as the last
     * started activity) or sends the provider its first update.
     */
    public int placeWidget(Class<? extends android.appwidget.AppWidgetProvider> provider) throws Exception {
        ComponentName component = new ComponentName(app, provider);
        android.content.pm.PackageManager pm = app.getPackageManager();
        android.content.res.XmlResourceParser info = pm.getReceiverInfo(component, android.content.pm.PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, android.appwidget.AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (info.next() != android.content.res.XmlResourceParser.START_TAG) {
        }
        String configure = info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        int id = ++widgets;
        shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).bindAppWidgetId(id, component);
        Intent intent = configure != null
                ? new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, configure)
                : new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                        .putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
        intent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        if (configure != null) {
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            // Only the named provider gets it (Robolectric would hand it to every receiver of the action).
            for (android.content.BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
                if (receiver.getClass() == provider) {
                    receiver.onReceive(app, intent);
                }
            }
        }
        settle();
        return id;
    }

    private int widgets;

    /** The widget as the launcher shows it. */
    public View widget(int id) {
        return shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    /** The system ends an activity that has finished: it is paused, stopped and destroyed. */
    public void close(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                started.remove(controller);
                controller.pause().stop().destroy();
                settle();
                return;
            }
        }
    }

    /**
     * The device turns: Android saves the activity, destroys it, creates a new one from the saved
     * state and shows its window.
     */
    public Activity rotate(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                RuntimeEnvironment.setQualifiers("+land");
                controller.configurationChange().visible();
                settle();
                return controller.get();
            }
        }
        throw new IllegalStateException(activity + " was not started");
    }

    /**
     * The launcher fills a widget's collection view: it binds the RemoteViewsService that the view's
     * adapter intent names and shows each item of its factory, which it asks on a binder thread.
     */
    public List<View> widgetItems(View widget, int listId) throws Exception {
        android.widget.AdapterView<?> list = widget.findViewById(listId);
        Intent intent = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(list, "mRemoteAdapter"), "mIntent");
        Class<? extends android.widget.RemoteViewsService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.widget.RemoteViewsService.class);
        android.widget.RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(type, intent).create().get().onGetViewFactory(intent);
        List<android.widget.RemoteViews> items = new ArrayList<>();
        Thread binder = new Thread(() -> {
            factory.onCreate();
            factory.onDataSetChanged();
            for (int i = 0; i < factory.getCount(); i++) {
                items.add(factory.getViewAt(i));
            }
        });
        binder.start();
        binder.join();
        List<View> views = new ArrayList<>();
        for (android.widget.RemoteViews item : items) {
            item.addFlags(android.widget.RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            views.add(item.apply(app, (ViewGroup) list.getParent()));
        }
        return views;
    }

    /** The user taps an item of a widget's collection view: the launcher sends the view's template intent filled in by the item. */
    public void tapWidgetItem(View widget, int listId, View item) throws Exception {
        android.app.PendingIntent template = (android.app.PendingIntent) widget.findViewById(listId).getTag();
        int fillInId = org.robolectric.util.ReflectionHelpers.getStaticField(Class.forName("com.android.internal.R$id"), "fillInIntent");
        template.send(app, 0, org.robolectric.util.ReflectionHelpers.<Intent>getField(item.getTag(fillInId), "mFillIntent"));
        settle();
    }
}
