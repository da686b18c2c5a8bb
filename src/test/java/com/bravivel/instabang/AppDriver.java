package com.bravivel.instabang;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.bravivel.instabang.interfase.Constants;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper, shared by the launcher and the job tests: does the phone's part on a Robolectric
 * phone against the stub server (runs the main looper and waits for the loaders' background
 * work, starts the activities the app asks for) and plays the other users' side over HTTP.
 */
public final class AppDriver {
    private static final long MAX_CLOCK_MS = 60000;
    /** The last intent follow met that names no activity of the app (a system screen), or null. */
    public static Intent outside;

    private AppDriver() {
    }

    /**
     * Runs the main looper until it and the AsyncTask threads (the platform's and the support loaders')
     * stay quiet for half a second (at most 30 s).
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ThreadPoolExecutor support = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                AppDriver.class.getClassLoader(), "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, i = 0; quiet < 10 && i < 600; i++) {
            main.idle();
            quiet = busy(pool) || busy(support) ? 0 : quiet + 1;
            try {
                Thread.sleep(50); // real time: SystemClock.sleep only moves Robolectric's clock
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        main.idle();
    }

    private static boolean busy(ThreadPoolExecutor pool) {
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /**
     * Starts the activity of the intent, then each activity the app starts in turn, letting loaders,
     * handlers and timers finish; hands each screen to onScreen and returns the last one.
     */
    public static ActivityController<? extends Activity> follow(Intent intent, Consumer<Activity> onScreen) {
        ActivityController<? extends Activity> current = null;
        outside = null;
        long end = SystemClock.uptimeMillis() + MAX_CLOCK_MS;
        while (intent != null) {
            if (intent.getComponent() == null) {
                outside = intent; // a phone's own screen (permission request, settings): the caller answers it
                break;
            }
            if (current != null) {
                current.pause().stop();
                if (current.get().isFinishing()) current.destroy();
            }
            current = start(intent);
            intent = null;
            settle();
            onScreen.accept(current.get());
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            for (int step = 0; intent == null && step < 50 && SystemClock.uptimeMillis() < end; step++) {
                Duration next = main.getNextScheduledTaskTime();
                if (next.isZero()) break;
                // at least 100 ms a step: a running animation's frames must not use up the steps
                main.idleFor(Duration.ofMillis(Math.max(100, next.toMillis() - SystemClock.uptimeMillis())));
                settle();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return current;
    }

    /** Starts the app from its launcher activity, as the phone does, and follows it. */
    public static ActivityController<? extends Activity> launch(Consumer<Activity> onScreen) {
        server.StubServer.ensureStarted();
        return follow(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), onScreen);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves a Facebook sign-in of the account on the device, as the login screen does; returns its token. */
    public static String storeSignIn(String account) {
        String token = graphLogin(account);
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        AccessToken.setCurrentAccessToken(new AccessToken(token));
        return token;
    }

    /** Signs another user in as the Facebook stand-in and the app do: Graph login, then /authenticate. */
    public static String signIn(String account) {
        String token = graphLogin(account);
        post("/authenticate", "type", "facebook", "access_token", token);
        return token;
    }

    private static String graphLogin(String account) {
        return post("/graph/login", "account", account).replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    public static HashMap<String, String> params(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** POSTs a form to the app's backend and returns the reply's body. */
    public static String post(String path, String... kv) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(Constants.baseUrl + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    /**
     * GETs a URL (the push server's such as pushUrl + "/pushed?token=T"), or a path of the backend with its
     * query, and returns the reply's body.
     */
    public static String get(String url) {
        try (InputStream in = new URL(url.startsWith("http") ? url : Constants.baseUrl + url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        } catch (Exception e) {
            throw new IllegalStateException(url, e);
        }
    }

    /** Runs a step as on a phone without network, for Facebook's Graph: its requests fail, then settle. */
    public static void withGraphOffline(Runnable step) {
        String graph = System.getProperty("facebook.graphUrl");
        System.setProperty("facebook.graphUrl", "http://127.0.0.1:1/graph");
        try {
            step.run();
            settle();
        } finally {
            System.setProperty("facebook.graphUrl", graph);
        }
    }

    /**
     * Runs the main looper until the condition holds (at most 30 s) and returns it: for work on threads
     * settle() doesn't watch, such as the support loaders' pool or the image loader's.
     */
    public static boolean until(BooleanSupplier condition) {
        try {
            for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return condition.getAsBoolean();
    }

    /** Another user's profile video: a multipart POST /user/video of a few bytes; returns the reply's body. */
    public static String uploadVideo(String token) {
        try {
            String b = "----appdriver";
            HttpURLConnection c = (HttpURLConnection) new URL(Constants.baseUrl + "/user/video").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"access_token\"\r\n\r\n" + token
                        + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"clip.mp4\"\r\n"
                        + "Content-Type: video/mp4\r\n\r\nmp4-bytes-" + token + "\r\n--" + b + "--\r\n").getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new IllegalStateException("/user/video", e);
        }
    }

    /** Runs loaders, handlers and timers until the app starts an activity; returns its intent, or null if none comes. */
    public static Intent nextStarted() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + MAX_CLOCK_MS;
        settle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent == null && SystemClock.uptimeMillis() < end) {
            Duration next = main.getNextScheduledTaskTime();
            if (next.isZero()) break;
            main.idleFor(Duration.ofMillis(Math.max(100, next.toMillis() - SystemClock.uptimeMillis())));
            settle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    /** Uploads a file as the app does (multipart parts file and access_token), e.g. POST /user/avatar; returns the reply. */
    public static String upload(String path, String token, String fileName, byte[] data) {
        try {
            String b = "AppDriverBoundary";
            HttpURLConnection c = (HttpURLConnection) new URL(Constants.baseUrl + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"access_token\"\r\n\r\n" + token
                        + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                out.write(data);
                out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** A phone's provider that serves nothing: the phone's providers in the tests override what they serve. */
    public static class EmptyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The phone's media provider, as an app targeting SDK 29 or lower meets it: the platform scans the camera's
     * file:// output into it and hands the camera the content Uri, through which the camera writes the file.
     * Set up with Robolectric.setupContentProvider(AppDriver.MediaProvider.class, MediaStore.AUTHORITY).
     */
    public static class MediaProvider extends EmptyProvider {
        private final List<File> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            files.add(new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
