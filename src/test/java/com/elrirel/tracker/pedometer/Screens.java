package com.elrirel.tracker.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrirel.Await;

import com.elrirel.tracker.pedometer.main.DayActivityFragment;
import com.elrirel.tracker.pedometer.main.NightActivityFragment;
import com.elrirel.tracker.pedometer.main.SlidingMenuFragment;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Runs the app's screens as a user sees them: starts, follows where each one goes, reads texts. */
public final class Screens {

    private static final List<ActivityController<? extends Activity>> sStarted = new ArrayList<ActivityController<? extends Activity>>();

    /** Starts an activity from its intent, as the system does. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            sStarted.add(controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Destroys the screens a test started, so the app's single-instance fragments are free for
     * the next one.
     */
    public static void closeAll() {
        for (int i = sStarted.size() - 1; i >= 0; i--) {
            try {
                sStarted.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished itself has nothing more to close
            }
        }
        sStarted.clear();
    }

    /** Recreates a started screen, as the system does after a configuration change. */
    public static Activity recreate(Activity screen) {
        for (ActivityController<? extends Activity> controller : sStarted) {
            if (controller.get() == screen) {
                return controller.recreate().get();
            }
        }
        throw new AssertionError("not started here");
    }

    /** Lets time pass on the main looper, replies from other threads included. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits for the activity to start another one, then starts it. */
    public static Activity next(Activity from) {
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Follows the screens from the launcher until one stays. */
    public static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(launcher);
        while (true) {
            idle(1500);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                return activity;
            }
            activity = start(started);
        }
    }

    /**
     * Starts the pedometer part afresh, as a new start of the app does, on a phone with or without
     * BLE (with Bluetooth on).
     */
    public static void bleDevice(boolean ble) {
        Application app = RuntimeEnvironment.getApplication();
        // the phone's clock shows the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(ble);
        // a new process holds none of the app's single instances yet
        renew(PedometerManager.class, "sPedometerManager", null);
        PedometerManager.initManager(app);
        renew(DayActivityFragment.class, "sDayActivityFragment", new DayActivityFragment());
        renew(NightActivityFragment.class, "sNightActivityFragment", new NightActivityFragment());
        renew(SlidingMenuFragment.class, "sSlidingMenuFragment", null);
    }

    private static void renew(Class<?> type, String field, Object value) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the phone off the network, or puts it back. */
    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The texts shown on the screen, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
