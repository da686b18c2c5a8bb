/*
 * Keeps process-wide state for the app: a singleton reference set in onCreate, static user id and
 * screen-activity flags written and read through instance methods, and one video cache proxy
 * shared by callers. getProxy builds the proxy on first use through the application context, and
 * resetProxy drops it so the next getProxy call builds a new one.
 */
package com.bravivel.instabang;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;

public class Application extends MultiDexApplication {
    /**
     * Stays null until onCreate runs, so getInstance returns null if called earlier.
     */
    private static Application instance;
    private static final String TAG = Application.class.getSimpleName();
    private static String userId;
    private static boolean activityIsActive;
    private static boolean chatActivityIsActive;
    private HttpProxyCacheServer proxy;

    public static Application getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    public void setUserId(String id) {
        Log.e("APP","set user id "+id);
        this.userId = id;
    }

    public  void setActivityState(boolean b){
        this.activityIsActive = b;

    }
    public  void setChatState(boolean b){
        this.chatActivityIsActive = b;

    }

    public String getUserId_2() {
        return userId;
    }
    public boolean getActivityState() {
        return activityIsActive;
    }
    public boolean getChatState() {
        return chatActivityIsActive;
    }

    public void resetProxy() {
        proxy = null;
    }


    public static HttpProxyCacheServer getProxy(Context context) {
        Application app = (Application) context.getApplicationContext();
        // Lazy build: the first call creates the proxy and stores it, later calls return the
        // stored one until resetProxy clears it.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // The cache holds at most 10 files, and at most 1024 * 1024 * 1024 = 1073741824 bytes (1
        // GiB); this product still fits in an int.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheFilesCount(10)
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
    }
}
