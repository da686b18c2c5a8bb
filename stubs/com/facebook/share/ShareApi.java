// Stand-in of the Facebook SDK (sign-in service): a direct share; it can share while signed in and reports
// success on the main thread.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

public class ShareApi {
    private final ShareLinkContent content;

    public ShareApi(ShareLinkContent content) {
        this.content = content;
    }

    public boolean canShare() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void share(final FacebookCallback<Sharer.Result> callback) {
        Log.i("ShareApi", "shared " + content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }
}
