/*
 * Orders friends by name in reverse natural String order, so a sort yields Z to A (for example
 * "Bob" before "Ann"), and case counts.
 */
package com.bravivel.instabang.utils;

import com.bravivel.instabang.utils.POJO.Friend;

import java.util.Comparator;

public class CustomCumparetorAZ implements Comparator<Friend> {

    @Override
    public int compare(Friend o1, Friend o2) {
        String b1 = o1.getName();
        String b2 = o2.getName();

        return b2.compareTo(b1);
    }

}
