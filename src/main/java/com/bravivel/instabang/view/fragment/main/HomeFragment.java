/*
 * Shows four circular image buttons with captions, and each button opens the same MainActivity
 * fragment with a different index. onCreateView tints the images with the white color, wires the
 * images for clicks and the captions for touches, and sizes one image and two bottom margins from
 * the screen height. onTouch maps a touched caption to its image and tints that image while the
 * press lasts. Tapping a caption only changes the tint; navigation comes from clicks on the
 * images.
 */
package com.bravivel.instabang.view.fragment.main;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.utils.DialogsHelper;

public class HomeFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, Constants {
    private static final String ARG_SECTION_NUMBER = "section_number";
    ImageView imageOvalSchool, imageOvalWork, imageOvalFaith, imageOvalOrg;
    TextView tvOvalOrganiz, tvOvalSchool, tvOvalWork, tvOvalFaith;

    public HomeFragment() {

    }

    /**
     * Stores sectionNumber under ARG_SECTION_NUMBER in the fragment arguments, which the system
     * keeps across recreation.
     */
    public static HomeFragment newInstance(int sectionNumber) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        imageOvalSchool = (ImageView) rootView.findViewById(R.id.imageOvalSchool);
        imageOvalWork = (ImageView) rootView.findViewById(R.id.imageOvalWork);
        imageOvalFaith = (ImageView) rootView.findViewById(R.id.imageOvalFaith);
        imageOvalOrg = (ImageView) rootView.findViewById(R.id.imageOvalOrganiz);

        imageOvalSchool.setColorFilter(Color.parseColor(white));
        imageOvalWork.setColorFilter(Color.parseColor(white));
        imageOvalFaith.setColorFilter(Color.parseColor(white));
        imageOvalOrg.setColorFilter(Color.parseColor(white));

        imageOvalSchool.setOnClickListener(this);
        imageOvalWork.setOnClickListener(this);
        imageOvalFaith.setOnClickListener(this);
        imageOvalOrg.setOnClickListener(this);

        tvOvalOrganiz = (TextView) rootView.findViewById(R.id.tvOvalOrganiz);
        tvOvalSchool = (TextView) rootView.findViewById(R.id.tvOvalSchool);
        tvOvalWork = (TextView) rootView.findViewById(R.id.tvOvalWork);
        tvOvalFaith = (TextView) rootView.findViewById(R.id.tvOvalFaith);

        Typeface font = DialogsHelper.getRegular(getActivity());
        tvOvalOrganiz.setTypeface(font);
        tvOvalSchool.setTypeface(font);
        tvOvalWork.setTypeface(font);
        tvOvalFaith.setTypeface(font);

        tvOvalOrganiz.setOnTouchListener(this);
        tvOvalSchool.setOnTouchListener(this);
        tvOvalWork.setOnTouchListener(this);
        tvOvalFaith.setOnTouchListener(this);

        ImageView cote = (ImageView) rootView.findViewById(R.id.cote);
        ImageView imageView3 = (ImageView) rootView.findViewById(R.id.imageView3);

        // Size and position the images relative to the screen height
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        // Width and height both come from the screen height, so the image stays square. Example: a
        // 1920-pixel-high screen gives a 480 by 480 image with a 160-pixel bottom margin, and
        // imageView3 gets a 192-pixel bottom margin.
        cote.getLayoutParams().height = size.y / 4;
        cote.getLayoutParams().width = size.y / 4;
        ((ViewGroup.MarginLayoutParams) cote.getLayoutParams()).bottomMargin = size.y / 12;

        ((ViewGroup.MarginLayoutParams) imageView3.getLayoutParams()).bottomMargin = size.y / 10;
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // All four buttons call SetCurentFragment with 3 and the same other arguments. Only the
        // fourth argument differs: 1 for school, 2 for work, 3 for faith and 4 for organization.
        switch (v.getId()) {
            case R.id.imageOvalSchool:
                ((MainActivity) getActivity()).SetCurentFragment(3, 0, true, 1, null);
                break;
            case R.id.imageOvalWork:
                ((MainActivity) getActivity()).SetCurentFragment(3, 0, true, 2, null);
                break;
            case R.id.imageOvalFaith:
                ((MainActivity) getActivity()).SetCurentFragment(3, 0, true, 3, null);
                break;
            case R.id.imageOvalOrganiz:
                ((MainActivity) getActivity()).SetCurentFragment(3, 0, true, 4, null);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = null;
        // Each caption id maps to its image. That image darkens on ACTION_DOWN and returns to
        // white on ACTION_UP, and returning false leaves the touch unconsumed.
        switch (v.getId()) {
            case R.id.tvOvalSchool:
                view = imageOvalSchool;
                break;
            case R.id.tvOvalWork:
                view = imageOvalWork;
                break;
            case R.id.tvOvalFaith:
                view = imageOvalFaith;
                break;
            case R.id.tvOvalOrganiz:
                view = imageOvalOrg;
                break;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setColorFilter(Color.parseColor(whiteDark));
                break;
            case MotionEvent.ACTION_UP:
                view.setColorFilter(Color.parseColor(white));
                break;
        }
        return false;
    }
}
