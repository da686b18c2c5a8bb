/*
 * Handles incoming push messages by reading the message, user_id, user_avatar and user_name
 * fields. If the Application reports an active state, it rebroadcasts them inside the app;
 * otherwise it builds a status-bar notification. When user_id has a dash-separated second part,
 * the notification waits for an asynchronous large-icon load and is posted from the loader
 * callbacks. That load tries the server avatar first when the avatar value contains jpg, and
 * otherwise, or if that load fails or is cancelled, the Facebook Graph picture. Without such a
 * part, the notification is posted at once with no large icon. The process-wide ImageLoader is
 * initialised on the first message and reused afterwards.
 */
package com.bravivel.instabang.services.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;

import com.bravivel.instabang.Application;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.google.android.gms.gcm.GcmListenerService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MyGcmListenerService extends GcmListenerService implements Constants {
    private static final String TAG = "MyGcmListenerService";
    /**
     * Refreshed from the ImageLoader singleton on every message before any load starts; the load
     * methods use the instance passed to them as a parameter.
     */
    ImageLoader imageLoader ;
    /**
     * Shared by both image loads: memory and disk caching let a repeated avatar URL skip the
     * network, and EXIF orientation is applied when decoding.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)

            .build();
    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.e(TAG, "Bundle data: "+data);
        // A missing key gives null, which flows unchanged into the broadcast extras or the
        // notification; only user_id gets a null check further down.
        String message = data.getString("message");
        String user_id = data.getString("user_id");
        String user_avatar = data.getString("user_avatar");
        String user_name = data.getString("user_name");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        imageLoader = ImageLoader.getInstance();
        // init must happen before loadImage; the isInited guard stops later messages from
        // re-initialising the singleton, so the config built above takes effect only once.
        if (!imageLoader.isInited()) {
            imageLoader.init(config);
        }
        // This flag picks in-app delivery or a status-bar notification; the cast requires the
        // app's own Application subclass.
        boolean applicationIsActive = ((Application) getApplication()).getActivityState();
        if (applicationIsActive) {
            Log.e(TAG,"applicationIsActive send broadcast  ");
            // Receivers registered for this action get the same four extras that the
            // notification's tap intent carries.
            Intent intent = new Intent(QuickstartPreferences.MESSAGEGCM);
            intent.putExtra("message",message);
            intent.putExtra("user_id",user_id);
            intent.putExtra("user_avatar",user_avatar);
            intent.putExtra("user_name",user_name);
            getApplicationContext().sendBroadcast(intent);
        } else {
            Log.e(TAG,"send notification to bar");
            sendNotification(message,user_id,user_avatar,user_name);
        }

    }

    /**
     * Create and show a simple notification containing the received GCM message.
     */
    private void sendNotification(String message,String   user_id,String  user_avatar,String  user_name) {
        // Tapping opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above
        // an existing instance; the extras are receiver=receiver plus the four message fields.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("receiver","receiver");
        intent.putExtra("message",message);
        intent.putExtra("user_id", user_id);
        intent.putExtra("user_avatar", user_avatar);
        intent.putExtra("user_name", user_name);
        // A time-based request code gives each PendingIntent its own identity, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras; the int cast
        // keeps only the low 32 bits, which may be negative.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis()/* RequestCode*/, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications exists only from API 23, hence the check; the loop only logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] activeNotifications = mNotificationManager.getActiveNotifications();
            for (StatusBarNotification sb : activeNotifications) {
                Log.e(TAG,"StatusBarNotification is  : "+ sb.toString());
            }

        }
        // For user_id "u-12345", parts[1] is "12345"; parseLong throws NumberFormatException if
        // that segment is not numeric, which ends this method before anything is posted. The
        // derived id is only logged.
        String[] parts = user_id != null ? user_id.split("-") : new String[0];
        if (parts.length > 1) {
            Long userNotif = Long.parseLong(parts[1]);
            int notifId = userNotif.intValue();
            Log.e("NEW"," notif id "+userNotif);
            Log.e("NEW"," notif id "+notifId);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this);

        notificationBuilder.setContentTitle(user_name);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setColor(Color.parseColor(white));

        //Display notification
        if(user_id!=null &&  user_id.split("-").length>1) {
            String fbId = user_id.split("-")[1];
            /** set image from server or load from facebook id*/
            if (user_avatar!=null && user_avatar.contains("jpg")) {
                LoadUserAvatar(imageLoader,notificationBuilder,user_avatar,fbId);
            }else{
                LoadImageFromFb(imageLoader, notificationBuilder,fbId);
            }
        }else{
            // The time-based id gives each message its own notification slot instead of replacing
            // the previous one, as long as the calls fall in different milliseconds.
            mNotificationManager.notify((int) System.currentTimeMillis()/* RequestCode*/, notificationBuilder.build());
        }
    }

    /** load user avatar from server */
    public void LoadUserAvatar(ImageLoader imageLoader,final android.support.v4.app.NotificationCompat.Builder notificationBuilder,String url,final String  fbId){
       // The id is captured before the asynchronous load; if the fallback runs, it takes its own
       // new id.
       final int  id = (int) System.currentTimeMillis();
        final String link = avatarUrl+url;
        imageLoader.loadImage(link, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LoadImageFromFb(imageLoader,notificationBuilder,fbId);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // Scaled to a fixed 80x80 pixels with filtering off, ignoring aspect ratio, so a
                // non-square avatar is stretched.
                notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(loadedImage, 80, 80, false));
                NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(id, notificationBuilder.build());
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LoadImageFromFb(imageLoader,notificationBuilder,fbId);
            }
        });
    }

    /**
     * Final step of the chain: failure and cancellation also post, just without a large icon, so
     * an image error still leaves a visible notification.
     */
    public void LoadImageFromFb(ImageLoader imageLoader, final android.support.v4.app.NotificationCompat.Builder notificationBuilder, String fbId){
        final int  id = (int) System.currentTimeMillis();
        Log.e(TAG,"facebok "+id+"/"+fbId);
        // Builds the Graph API square profile-picture address from fbId.
        final String link = "http://graph.facebook.com/" + fbId + "/picture?type=square";
        imageLoader.loadImage(link, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(id, notificationBuilder.build());
                Log.e(TAG,"facebok onLoadingFailed");
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // Same fixed 80x80 unfiltered scaling as the server avatar path.
                notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(loadedImage, 80, 80, false));
                NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(id, notificationBuilder.build());
                Log.e(TAG,"facebok onLoadingComplete"+loadedImage);
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(id, notificationBuilder.build());
                Log.e(TAG,"facebok onLoadingCancelled");
            }
        });
    }

}
