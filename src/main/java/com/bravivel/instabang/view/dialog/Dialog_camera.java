/*
 * Builds a three-button photo source chooser and forwards the take-photo and gallery choices to a
 * CameraInterface, taken from the fragment when it is an EditProfileFragment or a SignInFragment.
 * show() is overridden to restyle the built dialog once Android has created it, stacking the
 * buttons vertically, aligning them left and applying the regular typeface to buttons, message and
 * title.
 */
package com.bravivel.instabang.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.CameraInterface;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.view.fragment.main.settings.EditProfileFragment;
import com.bravivel.instabang.view.fragment.signin.SignInFragment;

public class Dialog_camera extends AlertDialog.Builder {
	
	CameraInterface camera;
	private AlertDialog mAlertDialog;
	Typeface font;
	private Context mContext;
	
	@Override
	public AlertDialog show() {
		mAlertDialog = super.show();
		// The framework title view is found by its resource name; getIdentifier returns 0 when the
		// name is absent, and the null check below then skips the title.
		int dialogTitle = mContext.getResources().getIdentifier("alertTitle",
				"id", "android");
		TextView title = (TextView) mAlertDialog.findViewById(dialogTitle);
		TextView textView = (TextView) mAlertDialog
				.findViewById(android.R.id.message);
		Button btnPositive = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button btnNegative = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		Button btnNeutral = mAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		// If the button's parent is not a LinearLayout, or the positive button is null, the
		// exception is printed and the buttons keep their default arrangement.
		try {
			LinearLayout parent = (LinearLayout) btnPositive.getParent();
			parent.setOrientation(LinearLayout.VERTICAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (btnPositive != null) {
			btnPositive.setTypeface(font);
			btnPositive.setGravity(Gravity.LEFT);
		}
		if (btnNegative != null) {
			btnNegative.setTypeface(font);
			btnNegative.setGravity(Gravity.LEFT);
		}
		if (btnNeutral != null) {
			btnNeutral.setGravity(Gravity.LEFT);
			btnNeutral.setTypeface(font);
		}
		if (textView != null) {
			textView.setTypeface(font);
		}
		if (title != null) {
			title.setTypeface(font);
		}
		return mAlertDialog;
	}

	
	public Dialog_camera(Fragment fr,Context context) {
		super(context);
		mContext = context;
		// For any other fragment type camera stays null, and both action buttons only dismiss.
		if (fr instanceof EditProfileFragment) {
			camera = (EditProfileFragment) fr;
		}
		if (fr instanceof SignInFragment) {
			camera = (SignInFragment) fr; 
		}
		font = DialogsHelper.getRegular(mContext);
		setTitle(context.getString(R.string.choosePhoto));
		// Take-photo dismisses first and then opens the camera; the gallery button below opens the
		// gallery before dismissing.
		setNeutralButton("Take a photo",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						dialog.dismiss();
						if (camera != null) {
							camera.openCamera();
						}
					}
				});

		setNegativeButton("Select photo from gallery",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						if (camera != null) {
							camera.openGallery();
						}
						dialog.dismiss();
					}
				});

		// The positive slot carries Cancel and only dismisses.
		setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						dialog.dismiss();
					}
				});

	}

}
