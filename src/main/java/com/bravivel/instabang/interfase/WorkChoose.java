/*
 * Declares one callback that receives a single int id, like SchoolChoose.
 */
package com.bravivel.instabang.interfase;

public interface WorkChoose {
    void SendCurrentWorkFilter( int workDId);
}
