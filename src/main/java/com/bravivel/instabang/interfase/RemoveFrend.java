/*
 * Declares one callback, named like the interface, taking a user id.
 */
package com.bravivel.instabang.interfase;

public interface RemoveFrend {
    void RemoveFrend(String userId);
}
