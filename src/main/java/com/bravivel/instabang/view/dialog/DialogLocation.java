/*
 * Shows a distance-filter dialog for the discovery screen and reports the chosen radius back to
 * the fragment through its LocationFilter callback. The constructor keeps the incoming filter
 * string, builds the views, preselects the matching mile label and seek bar step, and only then
 * attaches listeners so the preselection fires no callbacks. Moving the seek bar rewrites the kept
 * string. The close icon, the no-filter label and checking the box each call SendLocation once and
 * then dismiss.
 */
package com.bravivel.instabang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.interfase.LocationFilter;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.view.fragment.main.discovery.DiscoveryMainFragment;

public class DialogLocation extends Dialog implements Constants, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    TextView five, ten, fivty, hundred, close_ic, noFilterTv;
    CheckBox noFilterChecked;
    LinearLayout location_mile;
    SeekBar seekBar;
    Context con;
    DiscoveryMainFragment discMain;
    /**
     * The same fragment as discMain, held as the receiver of every SendLocation result.
     */
    LocationFilter closeSendLocation;
    boolean visual;
    Typeface font;
    /**
     * Either null or a string such as "10 miles". The leading number of that string drives the
     * preselection.
     */
    String currentLocationFilterData;

    public DialogLocation(DiscoveryMainFragment disc, Context context, String currentLocationData) {
        super(context);
        con = context;
        discMain = disc;
        closeSendLocation = disc;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        font = DialogsHelper.getRegular(con);
        // A value of "0" is dropped so it is treated like null, which leaves the no-filter box to
        // be checked in LocationDialog.
        if (currentLocationData != null && !currentLocationData.equals(String.valueOf(0))) {
            currentLocationFilterData = currentLocationData;
        }
        LocationDialog();
        DialogsHelper.showInMatchScreen(this);
    }

    private void LocationDialog() {
        setContentView(R.layout.dialog_location);
        FrameLayout layout_poptoolbar = (FrameLayout) findViewById(R.id.toolbar);
        layout_poptoolbar.setAlpha(0.9f);
        TextView toolBarTv = (TextView) findViewById(R.id.genderPref);
        close_ic = (TextView) findViewById(R.id.close_ic_Location);
        close_ic.setOnClickListener(this);
        noFilterTv = (TextView) findViewById(R.id.noFilterTv);
        five = (TextView) findViewById(R.id.five);
        ten = (TextView) findViewById(R.id.ten);
        fivty = (TextView) findViewById(R.id.fivty);
        hundred = (TextView) findViewById(R.id.hundred);
        close_ic.setTypeface(font);
        five.setTypeface(font);
        ten.setTypeface(font);
        fivty.setTypeface(font);
        hundred.setTypeface(font);
        noFilterTv.setTypeface(font);
        noFilterTv.setOnClickListener(this);
        toolBarTv.setTypeface(font);
        location_mile = (LinearLayout) findViewById(R.id.location_mile);
        noFilterChecked = (CheckBox) findViewById(R.id.noFilterChecked);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        if (currentLocationFilterData != null && !currentLocationFilterData.equals(String.valueOf(0))) {
            try {
                // Only the text before the first space is parsed, so "50 miles" gives 50. A
                // non-numeric prefix throws and is only logged, leaving nothing highlighted.
                String numberMiles = currentLocationFilterData.split(" ")[0];
                int miles = Integer.parseInt(numberMiles);
                SetMiles(miles);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The checkbox listener is not attached yet, so this toggle marks no-filter without
            // sending a result or dismissing.
            noFilterChecked.toggle();
        }
        // Attached after SetMiles so its setProgress call does not reach SetMilesProgress.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("NEW", "progress changed: " + progress);
                SetMilesProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        noFilterChecked.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noFilterTv:
                closeSendLocation.SendLocation(true, String.valueOf(0));
                dismiss();
                break;
            case R.id.close_ic_Location:
                // Closing keeps the current choice: a selected distance is sent with false,
                // otherwise the same no-filter result as noFilterTv is sent.
                if (currentLocationFilterData != null) {
                    closeSendLocation.SendLocation(false, currentLocationFilterData);
                } else {
                    closeSendLocation.SendLocation(true, String.valueOf(0));
                }
                dismiss();
                break;
        }
    }

    /**
     * Only 5, 10, 50 and 100 map to the seek bar steps 0 to 3. Any other number highlights nothing
     * and leaves the seek bar unchanged.
     */
    private void SetMiles(Integer miles) {
        switch (miles) {
            case 5:
                five.setTextColor(con.getResources().getColor(R.color.red));
                seekBar.setProgress(0);
                break;
            case 10:
                ten.setTextColor(con.getResources().getColor(R.color.red));
                seekBar.setProgress(1);
                break;
            case 50:
                fivty.setTextColor(con.getResources().getColor(R.color.red));
                seekBar.setProgress(2);
                break;
            case 100:
                hundred.setTextColor(con.getResources().getColor(R.color.red));
                seekBar.setProgress(3);
                break;
        }
    }

    /**
     * Resets all four labels to the black color string from Constants so that only one stays
     * highlighted.
     */
    private void ClearColor() {

        five.setTextColor(Color.parseColor(black));
        ten.setTextColor(Color.parseColor(black));
        fivty.setTextColor(Color.parseColor(black));
        hundred.setTextColor(Color.parseColor(black));
    }

    /**
     * Turns the seekbar position 0 to 3 back into a "N miles" string that SetMiles can parse
     * again.
     */
    private void SetMilesProgress(Integer progress) {
        ClearColor();
        // The listener is removed around the uncheck so this programmatic change does not run
        // onCheckedChanged. It is then restored for later user taps.
        noFilterChecked.setOnCheckedChangeListener(null);
        if (noFilterChecked.isChecked()) {
            noFilterChecked.toggle();
        }
        noFilterChecked.setOnCheckedChangeListener(DialogLocation.this);
        // For example, progress 2 highlights the 50 label and stores "50 miles". A progress
        // outside 0 to 3 only clears the highlight and keeps the old string.
        switch (progress) {
            case 0:
                five.setTextColor(con.getResources().getColor(R.color.red));
                currentLocationFilterData = "5 miles";
                break;
            case 1:
                ten.setTextColor(con.getResources().getColor(R.color.red));
                currentLocationFilterData = "10 miles";
                break;
            case 2:
                fivty.setTextColor(con.getResources().getColor(R.color.red));
                currentLocationFilterData = "50 miles";
                break;
            case 3:
                hundred.setTextColor(con.getResources().getColor(R.color.red));
                currentLocationFilterData = "100 miles";
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            closeSendLocation.SendLocation(true, String.valueOf(0));
            dismiss();
        } else {
            // Unchecking by hand clears the stored distance, so a later close sends the no-filter
            // result unless the seek bar is moved first.
            currentLocationFilterData = null;
        }
    }
}
