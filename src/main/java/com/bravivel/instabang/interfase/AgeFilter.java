/*
 * Declares one callback carrying a checked flag plus minimum and maximum ages.
 */
package com.bravivel.instabang.interfase;

public interface AgeFilter {
    void SendAge(boolean chechValue,int MinAge ,int MaxAge );
}
