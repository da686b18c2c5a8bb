/*
 * Sends one text message per SMSObject given to the constructor and reports progress in a dialog
 * owned by ChooseFrendToShareFragment. doInBackground queues the messages through SmsManager. Two
 * broadcast receivers registered on the activity get the sent and delivery reports and call
 * CalculateUpdateDialog, which advances the shared progress counter and appends a line per
 * recipient. Once progress reaches the list size, EndTask unregisters the receivers and, three
 * seconds later, closes the dialog and leaves the screen.
 */
package com.bravivel.instabang.tasks;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.util.Log;

import com.bravivel.instabang.SignInActivity;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.utils.FragmentDIalogHelper;
import com.bravivel.instabang.utils.POJO.SMSObject;
import com.bravivel.instabang.view.fragment.signin.ChooseFrendToShareFragment;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendSMSTask extends AsyncTask<List<SMSObject>, List<SMSObject>, List<SMSObject>> {

    /**
     * Recipients in send order; progress indexes this list, so its order decides whose name each
     * report line shows.
     */
    List<SMSObject> data;
    FragmentActivity context;
    String errorText;
    /**
     * Count of reports handled so far; raised only by CalculateUpdateDialog and read by the send
     * loop as a stop signal.
     */
    int progress=0;
    ChooseFrendToShareFragment chFra;
    String progressText;


    public SendSMSTask(FragmentActivity activity, List<SMSObject> sm,ChooseFrendToShareFragment chFra) {
        data=sm;
        context=activity;
        this.chFra=chFra;

    }

    @Override
    protected List<SMSObject> doInBackground(List<SMSObject>[] params) {

        List<SMSObject> returnedData=new ArrayList<>();

        // Sends from the constructor's list; the params array passed to execute is not read.
        for(int i=0;i<data.size();i++){

        SMSObject smsObject=new SMSObject();

        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // Every message uses request code 0 and the same action, so a report carries nothing that
        // identifies its message; reports are matched to recipients only by arrival order.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED), 0);


            // smsSent receives the sent result, and smsDelivered receives the delivery report. They are
            // registered on the first pass only, so each report reaches them once.
            if(i==0) {
            context.registerReceiver(smsSent, new IntentFilter(SENT));
            context.registerReceiver(smsDelivered, new IntentFilter(DELIVERED));
            }

            Log.e("NEW", "send to " + smsObject.getNumber());

        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(data.get(i).getNumber(), null, data.get(i).getText(), sentPI,
                deliveredPI);
            smsObject.setName(data.get(i).getName());
            smsObject.setNumber(data.get(i).getNumber());

            // The receivers raise progress on the main thread while this loop runs; once a report
            // has been counted for every entry, the loop stops sending.
            if(data.size()<=progress){
                break;
            }

        }

        return returnedData;
    }

    /**
     * Delivery reports: RESULT_OK counts the next recipient as delivered and RESULT_CANCELED as
     * not delivered; any other code is ignored and does not advance progress.
     */
    BroadcastReceiver smsDelivered=new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    CalculateUpdateDialog(true);
                    break;
                case Activity.RESULT_CANCELED:
                    CalculateUpdateDialog(false);
                    break;
            }
        }
    };



    /**
     * Handles sent results. Success is only logged, because delivery is counted by smsDelivered. Each
     * listed error sets errorText, counts one failure, then clears errorText so the next report
     * starts clean.
     */
    BroadcastReceiver smsSent=new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    Log.e("NEW","errorText  RESULT_OK "+errorText);
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    errorText="Generic failure ";
                    Log.e("NEW","errorText   "+errorText);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                   errorText="No service";
                    Log.e("NEW","errorText   "+errorText);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    errorText="Null PDU";
                    Log.e("NEW","errorText   "+errorText);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    errorText="Radio off";
                    Log.e("NEW","errorText   "+errorText);
                    break;
            }
            if(errorText!=null){
                CalculateUpdateDialog(false);
                errorText=null;
            }
        }
    };



    /**
     * Each call counts one report and credits it to data.get(progress - 1), whatever message it
     * came from. With three recipients, the second report sets progress to 2 and adds a line for
     * the second name, and the third report also calls EndTask. A report beyond the list size
     * skips the text and goes straight to EndTask.
     */
    private void CalculateUpdateDialog(boolean succes){
        progress++;
        Log.e("NEW", "progress " + progress + " / " + data.size());
        if(data.size()>=progress){


            if(succes){
                if(progressText==null)
                progressText= "Messages delivered to: " + data.get(progress-1).getName() + "\n";
                else
                    progressText+="Messages delivered to: " + data.get(progress-1).getName()+ "\n";
            }else {
                // The failure line reads errorText, which smsSent sets just before this call and
                // clears right after it.
                if(progressText==null)
                progressText = "Messages not delivered to: " + data.get(progress - 1).getName()+", because "+ errorText+"\n";
                else
                    progressText+="Messages not delivered to: " + data.get(progress-1).getName()+", because "+ errorText+"\n";
            }
            // progressText grows across calls, so the dialog is handed every line written so far.
            FragmentDIalogHelper.updateDownloadProgressDialogText(progressText, ChooseFrendToShareFragment.TAG_DOWNLOAD_PROGRESS_DIALOG, chFra);

            if(data.size()==progress){
                EndTask();
            }
        }else EndTask();


    }

    /**
     * Unregisters both receivers at once so later reports no longer reach this task. The new
     * Handler binds to the calling thread, which is the main thread, because receivers registered
     * without a handler run there. The 3000 ms delay leaves the final text on screen before the
     * dialog closes.
     */
    private void EndTask(){
        context.unregisterReceiver(smsDelivered);
        context.unregisterReceiver(smsSent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentDIalogHelper.closeDownloadProgressDialog(ChooseFrendToShareFragment.TAG_DOWNLOAD_PROGRESS_DIALOG, chFra);
                // From SignInActivity this marks friends as invited, on the server too, and opens the
                // main screen; any other activity navigates back.
                if( context instanceof SignInActivity) {
                    HashMap<String, String> send = new HashMap<>();
                    send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                    send.put("invited_friends", "1");
                    new POSTAsyncLoader(context.getApplicationContext(), Constants.setInvited, send).forceLoad();
                    ((SignInActivity) context).invited_friends=true;
                    ( (SignInActivity) context).startMainActivity();
                }else {
                    context.onBackPressed();
                    Log.e("NEW","no instanse equals");
                }
            }
        }, 3000);


    }

    @Override
    protected void onPostExecute(List<SMSObject> o) {
        super.onPostExecute(o);
    }
}
