/*
 * Non-cancelable full-screen picker with two work filter modes, reported to DiscoveryMainFragment
 * through WorkChoose as code 8 for "any work" and 2 for "my work". The constructor's type picks
 * the box that starts checked. Tapping either row container, or any change to either checkbox,
 * sends that option's code and dismisses.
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
import com.bravivel.instabang.interfase.WorkChoose;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.view.fragment.main.discovery.DiscoveryMainFragment;

public class DialogWork extends Dialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	TextView workOpt, dopTv,anyWorkTv,myWorkTv;
	Context con;
	Typeface font;
	RelativeLayout myWorkFr,anyWorkFr;
	CheckBox myworkChecked,anyworkChecked;
	int type;
	WorkChoose wC;
	public DialogWork(DiscoveryMainFragment discMain, Context context, int type) {
		super(context);
		this.setCancelable(false);
		this.type=type;
		con = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, leaving only the inflated layout visible.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		font = DialogsHelper.getRegular(con);
		// Only the WorkChoose view of the fragment is kept, so DiscoveryMainFragment must
		// implement that interface.
		this.wC=discMain;
		SetContentView();
		DialogsHelper.showInMatchScreen(this);
	}

	private void SetContentView() {
		setContentView(R.layout.dialog_work);
		FrameLayout toolbarFL = (FrameLayout) findViewById(R.id.toolbar);
		toolbarFL.setAlpha((float) 0.9);
		workOpt = (TextView) findViewById(R.id.workOpt);
		dopTv = (TextView) findViewById(R.id.dopTv);
		anyWorkTv = (TextView) findViewById(R.id.anyWorkTv);
		myWorkTv = (TextView) findViewById(R.id.myWorkTv);
		workOpt.setTypeface(font);
		dopTv.setTypeface(font);
		anyWorkTv.setTypeface(font);
		myWorkTv.setTypeface(font);
		myworkChecked=(CheckBox) findViewById(R.id.myworkChecked);
		anyworkChecked=(CheckBox) findViewById(R.id.anyworkChecked);
		myWorkFr=(RelativeLayout) findViewById(R.id.myWorkFr);
		anyWorkFr=(RelativeLayout) findViewById(R.id.anyWorkFr);
		// Type 8 preselects "any"; every other value preselects "my". The preselection runs before
		// the listeners exist, so it fires no callback.
		if(type==8){
			anyworkChecked.toggle();
		}
		else{
			myworkChecked.toggle();
		}
		// Clicks are taken on the row layouts, not on the labels as in the school picker.
		myWorkFr.setOnClickListener(this);
		anyWorkFr.setOnClickListener(this);
		anyworkChecked.setOnCheckedChangeListener(this);
		myworkChecked.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anyWorkFr:
			wC.SendCurrentWorkFilter(8);
			dismiss();
			break;
		case R.id.myWorkFr:
			wC.SendCurrentWorkFilter(2);
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.anyworkChecked:
			wC.SendCurrentWorkFilter(8);
			dismiss();
			break;
		case R.id.myworkChecked:
			wC.SendCurrentWorkFilter(2);
			dismiss();
			break;
		default:
			break;
		}
	}

}
