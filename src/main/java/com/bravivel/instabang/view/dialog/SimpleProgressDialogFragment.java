/*
 * Wraps a non-cancelable ProgressDialog in a DialogFragment whose optional message is a string
 * resource id. New stores the id in the fragment arguments, so onCreateDialog can read it again
 * when the system recreates the fragment. An id of 0 leaves the dialog with no message.
 */
package com.bravivel.instabang.view.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class SimpleProgressDialogFragment extends DialogFragment {

    int messageResourceId = 0;

    public static final SimpleProgressDialogFragment New(int messageResourceId) {
        SimpleProgressDialogFragment result =
                new SimpleProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("messageResourceId", messageResourceId);
        result.setArguments(args);
        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        messageResourceId = getArguments().getInt("messageResourceId");
        ProgressDialog result = new ProgressDialog(getActivity());
        result.setCancelable(false);
        if (messageResourceId != 0) {
            result.setMessage(getString(messageResourceId));
        }
        return result;
    }
}
