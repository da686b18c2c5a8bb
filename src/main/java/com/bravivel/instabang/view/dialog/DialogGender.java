/*
 * Gender filter dialog for the discovery screen. It adds one table row per entry of genderItem,
 * pre-ticks the current gender's row, and offers a "no filter" checkbox and text plus a close
 * icon. Tapping a row or ticking its checkbox sends SendGender(false, name) to the fragment; the
 * no-filter controls send SendGender(true, "0"); closing sends the current gender, or the reset
 * when there is none. Every path that reports also dismisses the dialog, and gender is null
 * whenever no specific gender is selected.
 */
package com.bravivel.instabang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.interfase.GenderClick;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.view.fragment.main.discovery.DiscoveryMainFragment;

public class DialogGender extends Dialog implements View.OnClickListener, Constants {
    GenderClick genderClose;
    Context con;
    String gender;
    TextView close_ic;
    CheckBox noFilterChecked;
    TextView noFilterTv;
    DiscoveryMainFragment discMain;
    ListView genderList;
    TableLayout tableLayout;
    String[] genderItem;

    Typeface font;

    public DialogGender(DiscoveryMainFragment discMain, Context context, String gend, String[] genderItem) {
        super(context);
        con = context;
        // Both "0" and null mean no filter, so gender stays null in those cases.
        if (gend != null && !gend.equals("0"))
            gender = gend;
        this.genderItem = genderItem;
        this.discMain = discMain;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        genderClose = discMain;
        font = DialogsHelper.getRegular(con);
        GenderDialog();
        DialogsHelper.showInMatchScreen(this);
    }

    private void GenderDialog() {

        setContentView(R.layout.dialog_gender);
        FrameLayout toolbar = (FrameLayout) findViewById(R.id.toolbar);
        toolbar.setAlpha(0.9f);
        tableLayout = (TableLayout) findViewById(R.id.tableLay);
        TextView toolBarTv = (TextView) findViewById(R.id.genderPref);
        close_ic = (TextView) findViewById(R.id.close_ic_Gender);
        close_ic.setOnClickListener(this);

        toolBarTv.setTypeface(font);
        close_ic.setTypeface(font);

        initTable();

        noFilterTv = (TextView) findViewById(R.id.noFilterTv);
        noFilterTv.setTypeface(font);
        noFilterTv.setOnClickListener(this);
        noFilterChecked = (CheckBox) findViewById(R.id.noFilterChecked);
        // Toggled before the listener below is attached, so the initial tick does not send a reset
        // and close the dialog.
        if (gender == null)
            noFilterChecked.toggle();

        noFilterChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    genderClose.SendGender(true, String.valueOf(0));//reset gender
                    dismiss();
                } else
                    gender = null;
            }
        });
    }

    /**
     * Row taps carry the gender name in the view's tag; a view without a tag is ignored.
     */
    View.OnClickListener clickCustom = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                genderClose.SendGender(false, v.getTag().toString());
                dismiss();
            }
        }
    };
    CheckBox.OnCheckedChangeListener checerCustom = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Only a tick reports; unticking a row's checkbox sends nothing.
            if (isChecked && compoundButton.getTag() != null) {
                genderClose.SendGender(false, compoundButton.getTag().toString());
                dismiss();
            }
        }
    };

    private void initTable() {
        int countItem = genderItem.length;

        for (int i = 0; i < countItem; i++) {
            // Inflated with a null parent, so the row's own layout parameters from XML are not
            // applied; the inflater comes from the fragment's activity, which must be attached.
            FrameLayout item_choose = (FrameLayout) ((LayoutInflater) discMain.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_choose, null);

            CheckBox checkBox = (CheckBox) item_choose.findViewById(R.id.checkBox);

            TextView item_name = (TextView) item_choose.findViewById(R.id.item_name);
            FrameLayout lin_log = (FrameLayout) item_choose.findViewById(R.id.lin_log);
            String name = genderItem[i];

            item_name.setText(name);
            // Matching against the stored gender is exact and case-sensitive.
            if (name.equals(gender)) {
                // Ticked before checerCustom is attached below, so the pre-selection does not
                // report and dismiss.
                checkBox.toggle();
            }

            // The same name goes on the row, the label and the checkbox, so either listener can
            // read which gender was picked.
            lin_log.setTag(name);
            item_name.setTag(name);
            checkBox.setTag(name);

            lin_log.setOnClickListener(clickCustom);
            checkBox.setOnCheckedChangeListener(checerCustom);

            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            // setMargins takes pixels, so these margins are 12 px regardless of screen density.
            textParams.setMargins(12, 12, 12, 12);
            item_name.setLayoutParams(textParams);
            item_name.setTypeface(font);

            // Each row is added at index i, keeping rows in the order of genderItem.
            tableLayout.addView(item_choose, i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noFilterTv:
                genderClose.SendGender(true, String.valueOf(0));//reset gender
                dismiss();
                break;
            case R.id.close_ic_Gender:
                // Closing confirms the current choice; with none selected it reports the reset
                // "0".
                if (gender != null)
                    genderClose.SendGender(false, gender);
                else
                    genderClose.SendGender(true, String.valueOf(0));//reset gender
                dismiss();
                break;
        }
    }

}
