/*
 * Builds image URLs from a server prefix or a Facebook id and hands them to the caller's
 * ImageLoader with one shared option set. A load can also drive a ProgressBar or fall back to the
 * Facebook picture. The photo helpers form a sequence: getCacheFilename gives the target file,
 * getCameraPhotoOrientation reads its EXIF angle, and rotateImageIfNeed decodes it and turns it by
 * that angle.
 */
package com.bravivel.instabang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bravivel.instabang.interfase.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Avatars (the server's avatars/ folder, with the Facebook picture as fallback) and the photo
 * file that the camera and the gallery pick go through before upload.
 */
public class ImageHelp {
    private static final String TAG = "ImageHelp";
    /**
     * Shared by every load here: results go to the memory and disk caches, and EXIF orientation is
     * applied when decoding.
     */
    static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public static void LoadUserAvatar(ImageLoader imageLoader, ImageView view, String picture) {
        // The URL is the prefix and picture joined as-is, and that same string is the key
        // removeCashFromImageLoader must be given.
        imageLoader.displayImage(Constants.avatarUrl + picture, view, options);
    }

    /**
     * Falls back to the Facebook picture of fbId when the server has no avatar.
     */
    public static void LoadUserAvatar(final ImageLoader imageLoader, final ImageView view, String picture, final String fbId) {
        imageLoader.displayImage(Constants.avatarUrl + picture, view, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                // Runs only after the server load fails. The Facebook load has no listener, so
                // there is no further fallback.
                LoadImageFromFb(imageLoader, view, fbId);
            }
        });
    }

    public static void LoadUserAvatar(ImageLoader imageLoader, ImageView view, String picture, ProgressBar progressBar) {
        imageLoader.displayImage(Constants.avatarUrl + picture, view, options, new ProgressListener(progressBar));
    }

    public static void LoadImageFromFb(ImageLoader imageLoader, ImageView view, String fbId) {
        imageLoader.displayImage("http://graph.facebook.com/" + fbId + "/picture?type=square", view, options);
    }

    public static void LoadImageFromFb(ImageLoader imageLoader, ImageView view, String fbId, int width, int height, ProgressBar progressBar) {
        // The requested size is part of the query, so each width and height pair is a separate URL
        // and cache entry.
        imageLoader.displayImage("http://graph.facebook.com/" + fbId + "/picture?width=" + width + "&height=" + height,
                view, options, new ProgressListener(progressBar));
    }

    /**
     * Drops a picture from both caches, so the next load fetches the new upload.
     */
    public static void removeCashFromImageLoader(ImageLoader imageLoader, String url) {
        // Both caches key on the image URI, so url must match the string passed to displayImage
        // exactly; otherwise nothing is removed.
        MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());
    }

    /**
     * The one file a new profile photo is taken into or copied to before upload.
     */
    public static String getCacheFilename() {
        // mkdirs returns false both when the folder already exists and on failure, and its result
        // is not checked. The same path comes back on every call, so each new photo overwrites the
        // last one.
        File dir = new File(Environment.getExternalStorageDirectory(), "BraviVel");
        dir.mkdirs();
        return new File(dir, "avatar.jpg").getAbsolutePath();
    }

    /**
     * Degrees the photo at imagePath must turn to stand upright, from its EXIF orientation.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        // Stays 0 when the tag is missing, is normal, is a flip or transpose value, or the file
        // cannot be read. Example: ORIENTATION_ROTATE_90 gives 90.
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (IOException e) {
            Log.e(TAG, "getCameraPhotoOrientation " + e);
        }
        return rotate;
    }

    public static Bitmap rotateImageIfNeed(int rotate, String imagePath) {
        // Decodes at full size. A missing or undecodable file gives null, which is returned as is.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (rotate != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // Filtering smooths the rotated pixels. A turn of 90 or 270 swaps the sides, so
            // 4000x3000 becomes 3000x4000.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public static void copyFileUsingFileStreams(File source, File dest) throws IOException {
        InputStream input = new FileInputStream(source);
        OutputStream output = new FileOutputStream(dest);
        try {
            // Copies in 1 KB chunks until read reports the end of the source.
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            input.close();
            output.close();
        }
    }

    /**
     * Shows the progress bar while a picture loads and hides it once the load ends either way.
     */
    static class ProgressListener extends SimpleImageLoadingListener {
        /**
         * Each listener holds one bar. If two loads share a bar, it is hidden by whichever load
         * ends first.
         */
        ProgressBar progressBar;

        ProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
