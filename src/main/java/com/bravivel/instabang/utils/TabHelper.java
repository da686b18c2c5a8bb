/*
 * Fills a TabLayout with five tabs, each using the tab_layout view with an icon and a label, and
 * can later mark one tab as selected. The three resource arrays are parallel and indexed by tab
 * position (home, friend, messages, discover, settings), so they must keep the same length and
 * order as the tabs. The constructor loads the regular typeface once, and every label uses it.
 */
package com.bravivel.instabang.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivel.instabang.R;

public class TabHelper {

    /**
     * Icons for the tab passed to ChangeTabImages(int); every other tab gets its entry from
     * imageResId.
     */
    private int[] selImageResId = {
            R.drawable.sel_home_ic,
            R.drawable.sel_friend_ic,
            R.drawable.sel_mess_ic,
            R.drawable.sel_discover_ic,
            R.drawable.sel_settings_ic,
    };

    private  int[] imageResId = {
            R.drawable.home_selector,
            R.drawable.frend_selector,
            R.drawable.mess_selector,
            R.drawable.disc_selector,
            R.drawable.set_selector,
    };


    private  int[] textId = {
            R.string.home,
            R.string.friend,
            R.string.messages,
            R.string.discover,
            R.string.settings,
    };

    TabLayout tabLayout;
    Context con;
    Typeface font;

    public TabHelper (TabLayout tabLayout, Context con){
        this.tabLayout=tabLayout;
        this.con=con;
        font=DialogsHelper.getRegular(con);
    }
    public TabLayout getTabLayout(){
        return tabLayout;
    }


    /**
     * Appends five new tabs, so calling it twice yields ten. The custom view is set after addTab,
     * and the first tab's label and icon are marked selected so that their selector drawables show
     * the selected state.
     */
    public void ChangeTabImages(){

        for (int i = 0; i < 5; i++) {

            TabLayout.Tab tab=tabLayout.newTab();

            tabLayout.addTab(tab);
            tab.setCustomView(R.layout.tab_layout);

            TextView tv = (TextView) tab.getCustomView().findViewById(R.id.text);
            ImageView image = (ImageView) tab.getCustomView().findViewById(R.id.image);

            tv.setText(textId[i]);
            tv.setTypeface(font);
            image.setImageResource(imageResId[i]);

            if(i==0){
                tv.setSelected(true);
                image.setSelected(true);
            }
        }
    }
    /**
     * Gives every existing tab a fresh custom view and shows the selected icon only on the tab at
     * index; an index outside the tab range leaves every tab with its normal icon. Tab positions
     * index the arrays, so this expects at most five tabs.
     */
    public void ChangeTabImages(int index){

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab tab =tabLayout.getTabAt(i).setCustomView(R.layout.tab_layout);
            View customView = tab.getCustomView();

            TextView tv = (TextView) customView.findViewById(R.id.text);
            ImageView image = (ImageView) customView.findViewById(R.id.image);

            tv.setText(textId[i]);
            tv.setTypeface(font);
            if (index == i) {
                image.setImageResource(selImageResId[i]);
            } else {
                image.setImageResource(imageResId[i]);
            }
        }
    }
}
