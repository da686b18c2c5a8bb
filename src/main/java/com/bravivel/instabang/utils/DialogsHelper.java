/*
 * Static UI helpers: stretch a dialog to the screen width, toggle a view between shown and
 * removed, and load the app's three text typefaces from assets.
 */
package com.bravivel.instabang.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class DialogsHelper {

    /**
     * Copies the window's current attributes, changes only the width and height, and applies them
     * after show(), so the dialog is displayed full width and as tall as its content.
     */
    public static void showInMatchScreen(Dialog dialogReason) {

    /// For adaptive dialog:
        WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
        Window window = dialogReason.getWindow();
        lp.copyFrom(window.getAttributes());
    //This makes the dialog take up the full width
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogReason.show();
        window.setAttributes(lp);
    }

    /**
     * Any state other than GONE, including INVISIBLE, becomes GONE; only GONE becomes VISIBLE.
     */
    public static void AnimationAccordion(View v) {
        if (v.getVisibility() == View.GONE) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }

    }

    /**
     * Each call creates a new Typeface from the asset path. Callers that keep one, as TabHelper
     * does, avoid loading it repeatedly.
     */
    public static Typeface getRegular(Context con){
        Typeface myTypeface = Typeface.createFromAsset(con.getAssets(), "font/sfui_text_regular.otf");
        return myTypeface;
    }
    public static Typeface getMedium(Context con){
        Typeface myTypeface = Typeface.createFromAsset(con.getAssets(), "font/sfui_text_medium.otf");
        return myTypeface;
    }
    public static Typeface getLight(Context con){
        Typeface myTypeface = Typeface.createFromAsset(con.getAssets(), "font/sfui_text_light.otf");
        return myTypeface;
    }

}
