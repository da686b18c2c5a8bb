/*
 * Age-range filter dialog for the discovery screen, with a RangeBar whose thumb indices map to
 * ages starting at 18, a "no filter" checkbox and text, and a close icon. Choices go to the
 * AgeFilter fragment through SendAge, either as (false, from, to) or as a reset (true, 0, 0), and
 * every path that reports also dismisses the dialog. rightInd doubles as a flag: 999 means no
 * range has been picked since the dialog opened or since the checkbox was cleared.
 */
package com.bravivel.instabang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.AgeFilter;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.view.fragment.main.discovery.DiscoveryMainFragment;
import com.edmodo.rangebar.RangeBar;

public class DialogAge extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, Constants, CompoundButton.OnCheckedChangeListener {
    AgeFilter closeAgeDialog;
    RangeBar rangebar;
    int leftInd;
    /**
     * 999 is a sentinel for "no range chosen"; onClick sends a reset while it holds this value.
     */
    int rightInd = 999;
    CheckBox noFilterChecked;
    TextView noFilterTv;
    Context con;

    Typeface font;
    /**
     * fromVar of 0 means no age filter is active; otherwise fromVar and toVar are ages of at least
     * 18.
     */
    public DialogAge(final DiscoveryMainFragment discMain, Context context, int fromVar, int toVar) {
        super(context);
        con = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        closeAgeDialog = discMain;
        font = DialogsHelper.getRegular(con);
        AgeDialog(fromVar,toVar);
        DialogsHelper.showInMatchScreen(this);
    }

    private void AgeDialog(int fromVar, int toVar) {
        setContentView(R.layout.dialog_age);
        FrameLayout toolbar = (FrameLayout) findViewById(R.id.toolbar);
        toolbar.setAlpha(0.9f);
        TextView toolBarTv= (TextView)findViewById(R.id.genderPref);
        TextView close_ic= (TextView)findViewById(R.id.close_icAge);
        close_ic.setOnClickListener(this);
        toolBarTv.setTypeface(font);
        noFilterTv = (TextView)findViewById(R.id.noFilterTv);
        noFilterTv.setTypeface(font);
        close_ic.setTypeface(font);
        noFilterTv.setOnClickListener(this);

        rangebar = (RangeBar)findViewById(R.id.rangebar);
        noFilterChecked = (CheckBox)findViewById(R.id.noFilterChecked);

        final TextView fromTv = (TextView) findViewById(R.id.from);
        final TextView toTv = (TextView) findViewById(R.id.to);

        toTv.setTypeface(font);
        fromTv.setTypeface(font);

        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                rangebar.setAlpha(1f);
                // Index 0 is age 18, so thumbs at 7 and 22 give the range 25 to 40.
                leftInd = leftThumbIndex+18;
                rightInd = rightThumbIndex+18;
                fromTv.setText(""+leftInd);
                toTv.setText(""+rightInd);

                // The listener is detached while the checkbox is cleared; otherwise
                // onCheckedChanged would reset rightInd to 999 and drop the range just picked.
                noFilterChecked.setOnCheckedChangeListener(null);
                if(noFilterChecked.isChecked()||noFilterChecked.isSelected()) noFilterChecked.toggle();
                noFilterChecked.setOnCheckedChangeListener(DialogAge.this);
            }
        });

        // The checkbox is toggled before its listener is attached below, so opening with no filter
        // does not report a reset and dismiss.
        if(fromVar==0){
            noFilterChecked.toggle();
            rangebar.setAlpha(0.5f);
        }else{
            toTv.setText(""+(toVar - 18));
            fromTv.setText(""+(fromVar - 18));
            // Ages become thumb indices by subtracting 18, so 25 to 40 places the thumbs at 7 and
            // 22.
            rangebar.setThumbIndices(fromVar - 18, toVar - 18);
        }

        noFilterChecked.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_icAge:
                if(rightInd!=999)
                    closeAgeDialog.SendAge(false,leftInd,rightInd);
                else
                    closeAgeDialog.SendAge(true,0,0);//reset age
                dismiss();
                break;
            case R.id.noFilterTv:
                closeAgeDialog.SendAge(true,0,0);//reset age
                dismiss();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        int selectedId = parent.getId();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked){
            rangebar.setAlpha(0.5f);
            closeAgeDialog.SendAge(true,0,0);//reset age
            dismiss();
        }else{
            rightInd = 999;
            rangebar.setAlpha(1f);
        }
    }
}
