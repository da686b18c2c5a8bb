// Stand-in of the Facebook SDK (sign-in service): the outcome of a sign-in or a share.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
