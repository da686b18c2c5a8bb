/*
 * Shows a transparent, title-less dialog with two image choices and a cancel area, and sends each
 * choice into the host MainActivity. onCreateView inflates the layout and caches the font, the
 * host activity and its user. onViewCreated, which runs after it, styles the views and registers
 * this fragment as their click listener, so those cached fields are set before any click can
 * arrive. onClick either switches the activity's current fragment, sometimes after a one-second
 * delay that checks the activity's matching-video count, or only dismisses. The host must be a
 * MainActivity, or the cast in onCreateView throws ClassCastException.
 */
package com.bravivel.instabang.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.POJO.User;

public class FullScreenDialogFragment extends DialogFragment implements View.OnClickListener, Constants {

    TextView cancelTv, realTimeTv, videoProfTv;
    ImageView videoProfIm, realTimeIm;
    FrameLayout cancelFr;
    Typeface font;
    /**
     * Both are captured once in onCreateView. The delayed runnable in onClick still uses mActivity
     * after this dialog has been dismissed.
     */
    MainActivity mActivity;
    User user;

    public FullScreenDialogFragment() {
    }

    /**
     * Takes no arguments, because all of this dialog's state comes from the host activity when the
     * view is created.
     */
    public static FullScreenDialogFragment newInstance() {
        FullScreenDialogFragment f = new FullScreenDialogFragment();
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_transparent, container, false);
        font = DialogsHelper.getRegular(getActivity());
        mActivity = (MainActivity) getActivity();
        // The reference is taken once here. onClick reads its video value to choose between the
        // delayed and the immediate branch.
        user = mActivity.getUser_2();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing the window background leaves only the inflated layout visible, with no default
        // dialog frame behind it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelFr = (FrameLayout) view.findViewById(R.id.cancelFr);
        cancelTv = (TextView) view.findViewById(R.id.cancelTv);
        realTimeTv = (TextView) view.findViewById(R.id.realTimeTv);
        videoProfTv = (TextView) view.findViewById(R.id.videoProfTv);
        videoProfIm = (ImageView) view.findViewById(R.id.videoProfIm);
        realTimeIm = (ImageView) view.findViewById(R.id.realTimeIm);

        cancelTv.setTypeface(font);
        realTimeTv.setTypeface(font);
        videoProfTv.setTypeface(font);
        // red is a color string from Constants. Color.parseColor throws IllegalArgumentException
        // if the string is not a valid color.
        videoProfIm.setColorFilter(Color.parseColor(red));
        realTimeIm.setColorFilter(Color.parseColor(red));

        videoProfIm.setOnClickListener(this);
        realTimeIm.setOnClickListener(this);
        cancelFr.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog's content view is set, which is why
        // it is done here and not in onViewCreated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoProfIm:
                // A non-null, non-empty video string takes the delayed path. A null or empty one
                // goes straight to fragment 14 after setSettingsLogic(false).
                if (user.getVideo() != null && user.getVideo().length() > 0) {
                    // The runnable fires one second later, after the dismiss() below has already
                    // run, so it works only through mActivity. If the count is zero it shows a
                    // notice and calls dismiss() again. Otherwise it switches to fragment 16 with
                    // false as the third argument and hides the tabs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (mActivity.getMatchingVideo() == 0) {
                                AlertDialogCastom aa = new AlertDialogCastom(mActivity, "No videos",
                                        "There are no video profiles matching your preference. Try selecting fewer filters");
                                aa.show();
                                dismiss();
                            } else {
                                mActivity.SetCurentFragment(16, 0, false, 0, null);
                                mActivity.HideTabs();
                            }
                        }
                    }, 1000);
                } else {
                    mActivity.setSettingsLogic(false);
                    mActivity.SetCurentFragment(14, 0, true, 0, null);
                    mActivity.HideTabs();
                }

                // Runs in both branches, so the chooser closes at once while the delayed check is
                // still pending.
                dismiss();
                break;
            case R.id.realTimeIm:
                // Removing the listener first stops a second tap from repeating this teardown.
                realTimeIm.setOnClickListener(null);
                // Dismiss every dialog fragment that was shown with this dialog's tag
                for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                    Log.e("FScreen", "FragmentTransaction " + fragment);
                    // The null checks skip empty slots in the manager's list and untagged
                    // fragments. Each match is cast to DialogFragment, so only dialog fragments
                    // may share this tag.
                    if (fragment != null && fragment.getTag() != null && fragment.getTag().equals(getTag())) {
                        DialogFragment df = (DialogFragment) fragment;
                        df.dismiss();
                        Log.e("FScreen", "df.dismiss() " + fragment);

                    }
                }
                // The activity's back stack is cleared before the switch to fragment 13, and this
                // dialog is dismissed last.
                mActivity.DeleteAllFragmentsBackstack();
                mActivity.SetCurentFragment(13, 0, true, 0, null);
                mActivity.HideTabs();
                dismiss();
                break;
            case R.id.cancelFr:
                dismiss();
                break;
        }
    }


}
