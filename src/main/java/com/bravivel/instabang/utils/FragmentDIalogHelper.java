/*
 * Finds a SimpleProgressDialogFragment by tag in a fragment's child fragment manager and either
 * dismisses it or changes its message; when no fragment has that tag, each method does nothing.
 * The close method has two overloads with the same body, one taking a ChooseFrendToShareFragment
 * and one taking any support Fragment.
 */
package com.bravivel.instabang.utils;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.bravivel.instabang.view.dialog.SimpleProgressDialogFragment;
import com.bravivel.instabang.view.fragment.signin.ChooseFrendToShareFragment;

public class FragmentDIalogHelper {

    public static void closeDownloadProgressDialog(String tag, ChooseFrendToShareFragment chFra) {
        SimpleProgressDialogFragment progressDialogFragment = (SimpleProgressDialogFragment) chFra.getChildFragmentManager().findFragmentByTag(tag);
        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
    }

    public static void closeDownloadProgressDialog(String tag, Fragment chFra) {
        SimpleProgressDialogFragment progressDialogFragment = (SimpleProgressDialogFragment) chFra.getChildFragmentManager().findFragmentByTag(tag);
        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
    }

    /**
     * The text changes only when the fragment's dialog is a ProgressDialog; otherwise, including
     * when getDialog returns null, the call has no effect.
     */
    public static void updateDownloadProgressDialogText(String progress, String tag,  ChooseFrendToShareFragment chFra) {
        SimpleProgressDialogFragment progressDialogFragment = (SimpleProgressDialogFragment) chFra.getChildFragmentManager().findFragmentByTag(tag);
        if (progressDialogFragment != null && progressDialogFragment.getDialog() instanceof ProgressDialog) {
            ((ProgressDialog) progressDialogFragment.getDialog()).setMessage(progress);
        }
    }
}
