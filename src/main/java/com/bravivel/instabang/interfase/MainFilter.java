/*
 * Declares one callback: flag, nullable Integer filter id, name, hide flag.
 */
package com.bravivel.instabang.interfase;

public interface MainFilter {
    void SendCurrentMainFilter(boolean chechValue,Integer FilterId, String FilterName, boolean canHide );
}
