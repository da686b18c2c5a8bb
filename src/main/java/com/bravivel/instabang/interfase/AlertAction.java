/*
 * Declares a single no-argument callback method with no result.
 */
package com.bravivel.instabang.interfase;

public interface AlertAction {
    void AlertActionClick();
}
