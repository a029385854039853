/*
 * Hands out wrapper objects in place of the platform activity and notification managers, chosen by
 * service name. Each wrapper is built on first request around the context's system service and
 * then reused by this provider.
 */
package com.dorvivia.snaillib.apkRun.runtime.support;

import android.content.Context;

import com.dorvivia.common.util.StringDecoder;
import com.dorvivia.snaillib.apkRun.applib.LibActivityManager;
import com.dorvivia.snaillib.apkRun.applib.LibNotificationManager;
import com.dorvivia.snaillib.apkRun.runtime.PluginRuntime;

/**
 * 服务
 */
public final class SystemServiceProvider
{
    /**
     * Guards creation of both wrappers so that concurrent first requests build only one of each.
     */
    private final Object lock;
    private LibActivityManager activityManager;
    private LibNotificationManager notificationManager;

    private PluginRuntime runtime;
    private Context context;

    public SystemServiceProvider(PluginRuntime runtime, Context context) {
        this.lock = new Object();
        this.activityManager = null;
        this.notificationManager = null;
        this.runtime = runtime;
        this.context = context;
    }

    /**
     * 获取ActivityManager实例
     */
    private LibActivityManager getActivityManager() {
        // The null check runs inside the lock, so a thread that waited here sees the instance the
        // first thread built.
        synchronized(lock) {
            if (activityManager == null) {
                android.app.ActivityManager manager = (android.app.ActivityManager)
                        context.getSystemService(Context.ACTIVITY_SERVICE);
                // Besides the platform manager, this wrapper also receives the runtime and the
                // context.
                activityManager = new LibActivityManager(manager, runtime, context);
            }
        }
        return activityManager;
    }

    private LibNotificationManager getNotificationManager() {
        synchronized(lock) {
            if (notificationManager == null) {
                android.app.NotificationManager manager = (android.app.NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager = new LibNotificationManager(manager);
            }
        }
        return notificationManager;
    }

    public final Object getService(String name) {
        Object obj;
        if (StringDecoder.decode("", "").equals(name)) {
            obj = getActivityManager();
        } else if (StringDecoder.decode("", "").equals(name)) {
            obj = getNotificationManager();
        } else {
            // A name matching neither key gives null.
            obj = null;
        }
        return obj;
    }

}
