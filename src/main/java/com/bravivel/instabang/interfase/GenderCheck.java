/*
 * Declares one callback taking a boolean flag and an integer gender id.
 */
package com.bravivel.instabang.interfase;

public interface GenderCheck {
    void Checked(boolean action, int idGender);
}
