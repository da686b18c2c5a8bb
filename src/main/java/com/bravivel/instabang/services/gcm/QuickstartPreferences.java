/*
 * Shared string keys; MESSAGEGCM is the broadcast action MyGcmListenerService sends when the app
 * is active.
 */
package com.bravivel.instabang.services.gcm;

public class QuickstartPreferences  {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String TOKENGCM = "GCM_Registration_Token";
    public static final String MESSAGEGCM = "GCM_Message_is_comming";

}
