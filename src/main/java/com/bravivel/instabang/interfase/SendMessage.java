/*
 * Declares one callback taking a user id and a name, both strings.
 */
package com.bravivel.instabang.interfase;

public interface SendMessage {
    void SendMessageToUser(String user_id,String name);
}
