/*
 * Declares one callback that receives a single int id value.
 */
package com.bravivel.instabang.interfase;

public interface SchoolChoose {
    void SendCurrentSchoolFilter( int SchooldId);
}
