/*
 * Non-cancelable full-screen picker with two school filter modes, reported to
 * DiscoveryMainFragment through SchoolChoose as code 9 for "any school" and 1 for "my school". The
 * constructor's type decides which checkbox starts checked. Tapping either label, or any change to
 * either checkbox, sends that option's code and dismisses.
 */
package com.bravivel.instabang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.interfase.SchoolChoose;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.view.fragment.main.discovery.DiscoveryMainFragment;

public class DialogSchool extends Dialog implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener,Constants{

	TextView schooOpt, dopTv,anySchoolTv,mySchoolTv;
	Context con;
	Typeface font;
	RelativeLayout mySchoolFr,anySchoolFr;
	CheckBox myschoolChecked,anyschoolChecked;
	int type;
	SchoolChoose sC;
	DiscoveryMainFragment discMain;
	public DialogSchool(DiscoveryMainFragment discMain, Context context, int type) {
		super(context);
		// Back presses and outside touches do not close it, so the dialog ends only through one of
		// the option handlers.
		this.setCancelable(false);
		con = context;
		this.discMain=discMain;
		this.type=type;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		font = DialogsHelper.getRegular(con);
		// The fragment is the callback, so DiscoveryMainFragment must implement SchoolChoose.
		this.sC=discMain;
		SetContentView();
		DialogsHelper.showInMatchScreen(this);
	}

	private void SetContentView() {
		setContentView(R.layout.dialog_school);
		FrameLayout toolbarFL = (FrameLayout) findViewById(R.id.toolbar);
		toolbarFL.setAlpha((float) 0.9);
		schooOpt = (TextView) findViewById(R.id.schooOpt);
		dopTv = (TextView) findViewById(R.id.dopTv);
		anySchoolTv = (TextView) findViewById(R.id.anySchoolTv);
		mySchoolTv = (TextView) findViewById(R.id.mySchoolTv);
		schooOpt.setTypeface(font);
		dopTv.setTypeface(font);
		anySchoolTv.setTypeface(font);
		mySchoolTv.setTypeface(font);
		myschoolChecked=(CheckBox) findViewById(R.id.myschoolChecked);
		anyschoolChecked=(CheckBox) findViewById(R.id.anyschoolChecked);
		mySchoolFr=(RelativeLayout) findViewById(R.id.mySchoolFr);
		anySchoolFr=(RelativeLayout) findViewById(R.id.anySchoolFr);
		// Only type 9 preselects "any"; any other value, e.g. 1 or 0, preselects "my". The toggles
		// run before the listeners are attached, so preselection neither reports a choice nor
		// dismisses.
		if(type==9){
			anyschoolChecked.toggle();
		}
		else{
			myschoolChecked.toggle();
		}
		anySchoolTv.setOnClickListener(this);
		mySchoolTv.setOnClickListener(this);
		anyschoolChecked.setOnCheckedChangeListener(this);
		myschoolChecked.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anySchoolTv:
			sC.SendCurrentSchoolFilter(9);
			dismiss();
			break;
		case R.id.mySchoolTv:
			sC.SendCurrentSchoolFilter(1);
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.anyschoolChecked:
			sC.SendCurrentSchoolFilter(9);
			dismiss();
			break;
		case R.id.myschoolChecked:
			sC.SendCurrentSchoolFilter(1);
			dismiss();
			break;
		default:
			break;
		}
	}

}
