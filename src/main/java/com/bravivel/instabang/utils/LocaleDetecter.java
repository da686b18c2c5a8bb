/*
 * Picks a flag drawable for a country given by its English name. The constructor stores the name
 * and loads the CountryCodes string array. getImageResorce scans that array, converts the region
 * code in each entry's second comma-separated field to its English country name, and returns the
 * drawable named after the first code whose name matches.
 */
package com.bravivel.instabang.utils;

import android.content.Context;

import com.bravivel.instabang.R;

import java.util.Locale;

public class LocaleDetecter {
    Context con;
    String nameCountry;
    String[] recourseList;

    /**
     * Returns the English display name of a region code; for example, "DE" gives "Germany".
     */
    private String GetCountryZipCode(String ssid){
                  String CountryZipCode;

                  Locale loc = new Locale("en", ssid);
                  CountryZipCode =loc.getDisplayCountry(new Locale("en"));

                  return CountryZipCode;
    }

    public LocaleDetecter(Context con,String nameCountry){
        this.con=con;
        // English Locale display names give "Russia" for RU, so this name is rewritten to match.
        if(nameCountry.equals("Russian Federation")) {
            this.nameCountry = "Russia";
        }else
            this.nameCountry=nameCountry;

        recourseList=con.getResources().getStringArray(R.array.CountryCodes);
    }

    public  int getImageResorce(){


        for (String s:recourseList) {
            String[] g=s.split(",");
            if(GetCountryZipCode(g[1].trim()).equals(nameCountry)){

                    String pngName=g[1].trim().toLowerCase(Locale.ENGLISH);
                    // Looks up drawable/<lowercase code>, for example "de"; getIdentifier returns
                    // 0 when no such drawable exists.
                    return con.getResources().getIdentifier("drawable/"+pngName, null, con.getPackageName());
             }
        }
        // Reached only when no entry's country name matches.
        return  con.getResources().getIdentifier("drawable/us", null,
                con.getPackageName());
    }

}
