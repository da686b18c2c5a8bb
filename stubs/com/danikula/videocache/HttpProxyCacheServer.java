// Replacement of the AndroidVideoCache library (not served here): downloads each video once into the app's cache
// dir through a Source, tells the registered CacheListeners the progress, hands out the cached file once it is
// complete (the original url until then) and keeps the cache within its file-count and size limits, oldest first.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpProxyCacheServer {
    private static final String TAG = HttpProxyCacheServer.class.getSimpleName();
    private static final String PARTIAL = ".download";

    private final File cacheDir;
    private final int maxCacheFilesCount;
    private final long maxCacheSize;
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Set<String> downloading = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService downloads = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpProxyCacheServer(Builder builder) {
        this.cacheDir = builder.cacheDir;
        this.maxCacheFilesCount = builder.maxCacheFilesCount;
        this.maxCacheSize = builder.maxCacheSize;
        cacheDir.mkdirs();
    }

    public synchronized void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public synchronized void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.removeAll(Collections.singleton(listener));
        }
    }

    public synchronized String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        if (downloading.add(url)) {
            downloads.execute(new Download(url, file));
        }
        return url;
    }

    private File cacheFile(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)) + extension);
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void notifyListeners(final File file, final String url, final int percents) {
        final List<CacheListener> list;
        synchronized (this) {
            list = listeners.containsKey(url) ? new ArrayList<>(listeners.get(url)) : new ArrayList<CacheListener>();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener listener : list) {
                    listener.onCacheAvailable(file, url, percents);
                }
            }
        });
    }

    private synchronized void trimCache() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        List<File> cached = new ArrayList<>();
        long size = 0;
        for (File f : files) {
            if (!f.getName().endsWith(PARTIAL)) {
                cached.add(f);
                size += f.length();
            }
        }
        Collections.sort(cached, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = cached.size();
        for (File oldest : cached) {
            if (count <= maxCacheFilesCount && size <= maxCacheSize) {
                break;
            }
            long length = oldest.length();
            if (oldest.delete()) {
                count--;
                size -= length;
            }
        }
    }

    private class Download implements Runnable {
        private final String url;
        private final File file;

        Download(String url, File file) {
            this.url = url;
            this.file = file;
        }

        @Override
        public void run() {
            File partial = new File(file.getPath() + PARTIAL);
            Source source = new HttpUrlSource(url);
            try {
                source.open(0);
                int length = source.length();
                OutputStream out = new FileOutputStream(partial);
                try {
                    byte[] buffer = new byte[8192];
                    int total = 0;
                    int percents = -1;
                    int read;
                    while ((read = source.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        total += read;
                        int now = length > 0 ? (int) (total * 100L / length) : 0;
                        if (now != percents && now < 100) {
                            percents = now;
                            notifyListeners(partial, url, percents);
                        }
                    }
                } finally {
                    out.close();
                }
                if (!partial.renameTo(file)) {
                    throw new ProxyCacheException("Error moving " + partial + " to " + file);
                }
                trimCache();
                notifyListeners(file, url, 100);
            } catch (ProxyCacheException | IOException e) {
                Log.e(TAG, "Error caching " + url, e);
                partial.delete();
            } finally {
                try {
                    source.close();
                } catch (ProxyCacheException e) {
                    Log.e(TAG, "Error closing " + url, e);
                }
                synchronized (HttpProxyCacheServer.this) {
                    downloading.remove(url);
                }
            }
        }
    }

    public static final class Builder {
        private final File cacheDir;
        /**
         * The library's Builder limits the cache to 512 MB by default, but this stub sets no limit
         * on either the file count or the size unless the caller gives one.
         */
        private int maxCacheFilesCount = Integer.MAX_VALUE;
        private long maxCacheSize = Long.MAX_VALUE;

        public Builder(Context context) {
            this.cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheFilesCount(int count) {
            this.maxCacheFilesCount = count;
            return this;
        }

        public Builder maxCacheSize(long size) {
            this.maxCacheSize = size;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
