/*
 * Orders friends by the online flag alone, so an ascending sort puts offline friends before online
 * ones; two friends with the same flag compare equal.
 */
package com.bravivel.instabang.utils;

import com.bravivel.instabang.utils.POJO.Friend;

import java.util.Comparator;

public class CustomComparator implements Comparator<Friend> {

    @Override
    public int compare(Friend o1, Friend o2) {
        boolean b1 = o1.getOnline();
        boolean b2 = o2.getOnline();

        return b1 && !b2 ? 1 : (!b1 && b2 ? -1 : 0);
    }

}
