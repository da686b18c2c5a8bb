/*
 * Declares one callback receiving a mutable map of string keys to objects.
 */
package com.bravivel.instabang.interfase;

import java.util.HashMap;

public interface SessionRemoveListener {
    public void sendSessionData(HashMap<String, Object> params);
}
