/*
 * Declares one callback pairing a boolean flag with a String gender id.
 */
package com.bravivel.instabang.interfase;

public interface GenderClick {
    void SendGender(boolean chechValue,String  idGender );
}
