/*
 * Follows activity lifecycle callbacks to measure foreground time and report usage events. Created
 * and started activities are tracked by class in two collections. Resume and pause add elapsed
 * time to ReportParams, and a close-system-dialogs receiver is registered once an activity starts.
 * Usage is reported when the last tracked class is destroyed, or once the app has no started
 * activity and a home-key broadcast has been seen, in either order. Home-key listeners are static
 * and shared by every tracker instance.
 */
package com.vivo.scanner;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Kept free of duplicates by addListener and removeListener. Every entry is called on each
     * home-key broadcast.
     */
    private static ArrayList<HomeKeyListener> listeners = new ArrayList<>();

    private Context context;
    //记录当前存在的activity，防止重复添加或删除
    private HashMap<Class, WeakReference<Activity>> existActivities;
    //当前可见的activity集合
    private HashSet<Class> visibleActivities;
    /**
     * Class and start time of the last resumed activity. onActivityPaused uses them to measure
     * foreground time.
     */
    private long resumedTime = 0;
    private Class resumedClass = null;

    private HomeKeyReceiver homeKeyReceiver;

    /**
     * inBackground is true while no tracked class is started. homeKeyPressed is set by the
     * broadcast and cleared once handleBackground reports.
     */
    private boolean inBackground = true;
    private boolean homeKeyPressed = false;


    private ActivityTracker(Context context) {
        // Keeps the application context, so the receiver registration does not depend on any
        // single activity.
        this.context = context.getApplicationContext();
        existActivities = new HashMap<>();
        visibleActivities = new HashSet<>();
    }

    /**
     * Each call registers a new tracker with its own state; only listeners are shared between
     * them.
     */
    public static synchronized void register(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityTracker(application));
    }

    public static void addListener(HomeKeyListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(HomeKeyListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Class clz = activity.getClass();
        // Entries are keyed by class, so a second instance of a tracked class is ignored.
        // Destroying either instance removes the entry.
        if (!existActivities.containsKey(clz)) {
            existActivities.put(clz, new WeakReference<>(activity));
            log("add " + clz.getSimpleName() + " to exist activities");
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Class clz = activity.getClass();
        if (existActivities.containsKey(clz)) {
            existActivities.remove(clz);
            log("remove " + clz.getSimpleName() + " from exist activities");
            // When the last tracked class is destroyed, usage is reported even if no home key was
            // seen.
            if (existActivities.isEmpty())
                reportUsage();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Class clz = activity.getClass();
        if (!visibleActivities.contains(clz)) {
            visibleActivities.add(clz);
            log("add " + clz.getSimpleName() + " to visible activities");
            inBackground = false;
            // The receiver is registered on the first start, and again after handleBackground has
            // unregistered it.
            if (homeKeyReceiver == null)
                registerHomeKeyReceiver();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Class clz = activity.getClass();
        if (visibleActivities.contains(clz)) {
            visibleActivities.remove(clz);
            log("remove " + clz.getSimpleName() + " to visible activities");
            if (visibleActivities.isEmpty()) {
                inBackground = true;
                handleBackground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only a change of class restarts the clock. Example: a resume at 1000 ms and a pause at
        // 4000 ms add 3000 ms through addUseTime.
        if (resumedClass != activity.getClass()) {
            resumedClass = activity.getClass();
            resumedTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedClass == activity.getClass()) {
            resumedClass = null;
            ReportParams.addUseTime(System.currentTimeMillis() - resumedTime);
            resumedTime = 0;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Either event may come first. If the home broadcast arrives while an activity is still
     * started, nothing happens until the last onActivityStopped calls this again with inBackground
     * true.
     */
    private void handleBackground() {
        if (inBackground && homeKeyPressed) {
            homeKeyPressed = false;
            if (homeKeyReceiver != null)
                unregisterHomeKeyReceiver();
            reportUsage();
        }
    }

    private void reportUsage() {
        if (!ReportParams.hasUseTime())
            return;
        if (QRCodeUtils.hasAuthNetPermission()) {
            DataCollector.getInstance().singleEvent(
                    "00005|039", ReportParams.fromParam(), ReportParams.totalUseTimeParam());
            if (!ReportParams.isTiming()) {
                DataCollector.getInstance().singleEvent(
                        "00004|039", ReportParams.fromParam(), ReportParams.pageParam());
            }
        }
        // Timing is reset whether or not events were sent, so time recorded without network
        // permission is not carried into the next report.
        ReportParams.resetTiming();
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Treats a close-system-dialogs broadcast whose reason extra is "homekey" as a home
            // press. Broadcasts with other reasons are ignored.
            if (intent != null && "homekey".equals(intent.getStringExtra("reason"))) {
                log("receive home key event");
                homeKeyPressed = true;
                handleBackground();
                // Listeners are notified on every home press, even when handleBackground sent no
                // report.
                for (HomeKeyListener listener : listeners) {
                    listener.onHomeKey();
                }
            }
        }
    }

    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeKeyReceiver, filter);
    }

    private void unregisterHomeKeyReceiver() {
        context.unregisterReceiver(homeKeyReceiver);
        homeKeyReceiver = null;
    }

    private void log(String msg) {
        Logger.debug("VivoScan:UserInterfaceManager", msg);
    }

    public interface HomeKeyListener {
        void onHomeKey();
    }

}
