/*
 * Declares one callback pairing a boolean flag with a location string.
 */
package com.bravivel.instabang.interfase;

public interface LocationFilter {
    void SendLocation(boolean chechValue, String location);
}
