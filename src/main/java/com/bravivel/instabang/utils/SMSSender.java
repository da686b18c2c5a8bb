/*
 * Sends one text message through the default SmsManager and records its outcome on the SMSObject
 * passed in. Before sending, it registers two receivers, one for the SMS_SENT broadcast and one
 * for SMS_DELIVERED, whose pending intents are handed to sendTextMessage; each receiver updates
 * the object and then unregisters itself. sendSMS returns that same object at once, so its status
 * fields change later, when the broadcasts arrive.
 */
package com.bravivel.instabang.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import com.bravivel.instabang.utils.POJO.SMSObject;

public class SMSSender {

    Activity ac;

    public SMSSender(Activity ac){
        this.ac=ac;
    }

    public SMSObject sendSMS(final SMSObject smska){

        final String SENT = "SMS_SENT";
        final String DELIVERED = "SMS_DELIVERED";

        // Both broadcasts carry a fixed action, so the receivers registered below, which filter on
        // the same actions, pick them up.
        PendingIntent sentPI = PendingIntent.getBroadcast(ac, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(ac, 0,
                new Intent(DELIVERED), 0);

        //---when the SMS has been sent---
        ac.registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Result codes other than the five listed leave the error status unchanged.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        smska.setErrorStatus("SMS sent");
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        smska.setErrorStatus("\"Generic failure\"");
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        smska.setErrorStatus("No service");
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        smska.setErrorStatus("Null PDU");
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        smska.setErrorStatus("Radio off");
                        break;
                }
                // One report per message: a receiver left registered would take later messages' reports.
                ac.unregisterReceiver(this);
            }
        }, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        ac.registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Delivered is set to 1 on success and 2 on RESULT_CANCELED; any other code leaves
                // it as it was.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        smska.setDelivered(1);
                        break;
                    case Activity.RESULT_CANCELED:
                        smska.setDelivered(2);
                        break;
                }
                ac.unregisterReceiver(this);
            }
        }, new IntentFilter(DELIVERED));

        SmsManager sms = SmsManager.getDefault();


        sms.sendTextMessage(smska.getNumber(), null, smska.getText(), sentPI,
                deliveredPI);
        // Receivers registered without a handler run on the main thread, so when sendSMS is called
        // from that thread, neither receiver has run yet at this check.
        if (smska.getDelivered()!=0){
            Log.e("NEW", "sending "+smska.getDelivered());
        }
        return smska;
    }


}
