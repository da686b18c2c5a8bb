/*
 * Extends AlertDialog.Builder so that a dialog with a title, a message and up to two buttons is
 * shown with the app's regular typeface on its title, message and buttons. The constructors fill
 * in the builder. show() builds and displays the dialog, keeps it in mAlertDialog, and then
 * restyles its views, which exist only once the dialog is shown. When the fragment passed in is
 * one of the known types, its AlertAction callback runs from the positive button before the dialog
 * closes.
 */
package com.bravivel.instabang.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import com.bravivel.instabang.interfase.AlertAction;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.view.fragment.main.SettingsFragment;
import com.bravivel.instabang.view.fragment.main.discovery.DiscoveryMainFragment;
import com.bravivel.instabang.view.fragment.main.discovery.videos.MatchingVideoFragment;
import com.bravivel.instabang.view.fragment.main.discovery.videos.UserVideoPlayerFragment;
import com.bravivel.instabang.view.fragment.main.settings.ChangeUserVideoFragment;
import com.bravivel.instabang.view.fragment.signin.ChooseFrendToShareFragment;
import com.bravivel.instabang.view.fragment.signin.SendShareFragment;

public class AlertDialogCastom extends AlertDialog.Builder {
    private AlertDialog mAlertDialog;
    private Context mContext;
    /**
     * Stays null unless setInterface recognises the fragment; in that case the positive button
     * only dismisses.
     */
    AlertAction alertAction;

    /**
     * Reads the dialog stored by show(), so it is meaningful only after show() has run.
     */
    public boolean isShows() {
        return mAlertDialog.isShowing();
    }

    @Override
    public AlertDialog show() {
        // Views are looked up after super.show() because the dialog's content is created when it
        // is first shown.
        mAlertDialog = super.show();

        // The title view has no public id constant, so its id is resolved at runtime by name from
        // the platform's "android" package.
        int textViewId = mContext.getResources().getIdentifier("alertTitle", "id", "android");
        TextView tv = (TextView) mAlertDialog.findViewById(textViewId);

        TextView message = ((TextView)mAlertDialog.findViewById(android.R.id.message));

        Button positiveButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        positiveButton.setTypeface(DialogsHelper.getRegular(mContext));
        negativeButton.setTypeface(DialogsHelper.getRegular(mContext));
        message.setTypeface(DialogsHelper.getRegular(mContext));

        tv.setTypeface(DialogsHelper.getRegular(mContext));



        return mAlertDialog;
    }

    public AlertDialogCastom(Context context, String title, String mes) {
        super(context);
        this.mContext = context;
        this.setMessage(mes);
        this.setTitle(title);
    }

    public AlertDialogCastom(Fragment fr, Context context, String title, String mes, String btn) {
        super(context);
        this.mContext = context;
        setInterface(fr);
        this.setMessage(mes);
        this.setTitle(title);
        this.setPositiveButton(btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (alertAction != null) {
                    // The callback runs before dismissal, so it executes while the dialog is still
                    // on screen.
                    alertAction.AlertActionClick();
                }
                dialog.dismiss();
            }
        });
    }

    public AlertDialogCastom(Fragment fr, Context context, String title, String mes, String btn, String btnTwo) {
        super(context);
        this.mContext = context;
        setInterface(fr);
        this.setMessage(mes);
        this.setTitle(title);
        this.setPositiveButton(btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (alertAction != null) {
                    alertAction.AlertActionClick();
                }
                dialog.dismiss();
            }
        });
        // The second button only closes the dialog; no callback is attached to it.
        this.setNegativeButton(btnTwo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Each check is independent, so the last matching type wins; a fragment of none of these types
     * leaves alertAction unchanged.
     */
    private void setInterface(Fragment fr) {
        if (fr instanceof SettingsFragment)
            alertAction = (SettingsFragment) fr;
        if (fr instanceof ChooseFrendToShareFragment)
            alertAction = (ChooseFrendToShareFragment) fr;
        if (fr instanceof SendShareFragment)
            alertAction = (SendShareFragment) fr;
        if (fr instanceof DiscoveryMainFragment)
            alertAction = (DiscoveryMainFragment) fr;
        if (fr instanceof ChangeUserVideoFragment)
            alertAction = (ChangeUserVideoFragment) fr;
        if (fr instanceof UserVideoPlayerFragment)
            alertAction = (UserVideoPlayerFragment) fr;
        if (fr instanceof MatchingVideoFragment)
            alertAction = (MatchingVideoFragment) fr;
        if (fr instanceof DiscoveryMainFragment)
            alertAction = (DiscoveryMainFragment) fr;

    }

}
