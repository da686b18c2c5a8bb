/*
 * Lets the user pick phone contacts and send each of them an invite text by SMS. A CursorLoader
 * reads the device contacts, and a background AsyncTask keeps those for which Utils.getConnections
 * returns true. For each kept contact it builds a ContactObject with the name, the first phone
 * number and the photo thumbnail. Tapping a row toggles its checked state in ContactsBaseAdapter,
 * and tapping the invite oval turns the checked rows into SMSObjects for SendSMSTask, provided
 * enough rows are checked for the host activity. The toolbar image opens a log-out confirmation
 * whose positive action is AlertActionClick in this fragment.
 */
package com.bravivel.instabang.view.fragment.signin;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivel.instabang.LoginActivity;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.SignInActivity;
import com.bravivel.instabang.interfase.AlertAction;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.interfase.ContactsQuery;
import com.bravivel.instabang.tasks.POSTAsyncLoader;
import com.bravivel.instabang.tasks.SendSMSTask;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.POJO.ContactObject;
import com.bravivel.instabang.utils.POJO.SMSObject;
import com.bravivel.instabang.utils.Utils;
import com.bravivel.instabang.view.adapters.ContactsBaseAdapter;
import com.bravivel.instabang.view.dialog.AlertDialogCastom;
import com.bravivel.instabang.view.dialog.SimpleProgressDialogFragment;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseFrendToShareFragment extends Fragment implements Constants,
        View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener,
        LoaderManager.LoaderCallbacks<Cursor>, AlertAction {
    static final String TAG = "CONATCTS";
    /**
     * Tag of the progress dialog shown while SMS messages are sent; the dialog is added to the
     * child fragment manager.
     */
    public static final String TAG_DOWNLOAD_PROGRESS_DIALOG = "download_progress_dialog";
    ImageView imageOvalInvite;
    ProgressBar shareProgres;
    TextView noTextView;
    RelativeLayout noContactsLay;
    /**
     * Stays null until contacts have loaded and at least one passed the filter. The click handlers
     * check it before use.
     */
    ContactsBaseAdapter contactsAdapter;
    static final int smsId = 1111;
    ListView frendsLv;
    /**
     * SMS messages built for the most recent send, rebuilt from scratch on each call to
     * StartInviteFriends.
     */
    List<SMSObject> sm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_share, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Toolbar children are looked up inside the toolbar view. Only the image gets a listener,
        // which opens the log-out dialog.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tolbarTv);
        TextView tolbarDontTv = (TextView) toolbar.findViewById(R.id.tolbarDontTv);
        ImageView tolbarIm = (ImageView) toolbar.findViewById(R.id.tolbarIm);
        tolbarIm.setOnClickListener(this);

        shareProgres = (ProgressBar) view.findViewById(R.id.shareProgres);
        imageOvalInvite = (ImageView) view.findViewById(R.id.imageOvalInvite);
        noTextView = (TextView) view.findViewById(R.id.noTextView);
        TextView sendInviteTv = (TextView) view.findViewById(R.id.sendInviteTv);
        noContactsLay = (RelativeLayout) view.findViewById(R.id.noContactsLay);

        Typeface font = DialogsHelper.getRegular(getActivity());
        Typeface sfui_text_regular = DialogsHelper.getRegular(getActivity());

        frendsLv = (ListView) view.findViewById(R.id.frendsLv);
        frendsLv.setOnItemClickListener(this);

        TextView tolbarTv = (TextView) toolbar.findViewById(R.id.tolbarTv);
        tolbarDontTv.setTypeface(font);
        sendInviteTv.setTypeface(font);
        noTextView.setTypeface(font);
        tolbarTv.setTypeface(sfui_text_regular);

        // The invite oval rests on the red tint from Constants, and onTouch swaps it to darkRed
        // while pressed.
        imageOvalInvite.setColorFilter(Color.parseColor(red));
        imageOvalInvite.setOnTouchListener(this);
        imageOvalInvite.setOnClickListener(this);

        // initLoader reuses an existing loader with this id, and its finished result if there is
        // one, instead of querying again.
        getLoaderManager().initLoader(ContactsQuery.QUERY_ID, null, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                imageOvalInvite.setColorFilter(Color.parseColor(darkRed));
                break;
            case MotionEvent.ACTION_UP:
                imageOvalInvite.setColorFilter(Color.parseColor(red));
                break;
        }
        // Returning false lets the same press go on to the click listener, which starts the
        // invite.
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == ContactsQuery.QUERY_ID) {
            // The progress bar shown here is hidden in onPostExecute once filtering ends, not when
            // the cursor arrives.
            shareProgres.setVisibility(View.VISIBLE);
            // Projection, selection and sort order all come from ContactsQuery, and no selection
            // arguments are passed.
            cursorLoader =
                    new CursorLoader(
                            getActivity(),
                            ContactsQuery.CONTENT_URI,
                            ContactsQuery.PROJECTION,
                            ContactsQuery.SELECTION,
                            null,
                            ContactsQuery.SORT_ORDER
                    );
        } else {
            Log.e(TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
        }
        // Returns null for any other id, after the error log.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        if (loader.getId() == ContactsQuery.QUERY_ID) {
            // Filtering runs off the main thread because each row calls Utils.getConnections and
            // getNumber, and getNumber runs a query of its own per contact.
            AsyncTask<Object, ArrayList<ContactObject>, ArrayList<ContactObject>> asyncTask = new AsyncTask<Object, ArrayList<ContactObject>, ArrayList<ContactObject>>() {
                @Override
                protected ArrayList<ContactObject> doInBackground(Object... params) {
                    ArrayList<ContactObject> contactsFiltered = new ArrayList<>();
                    // On an empty cursor, moveToFirst fails and isAfterLast is already true, so
                    // the loop is skipped and an empty list reaches onPostExecute.
                    data.moveToFirst();

                    while (!data.isAfterLast()) {
                        // Contacts for which the check returns false are left out. The id column
                        // is read by name, while the name and thumbnail use fixed indexes from
                        // ContactsQuery.
                        boolean check = Utils.getConnections(getActivity(), data.getString(data.getColumnIndexOrThrow(ContactsContract.Contacts._ID)));
                        if (check) {
                            ContactObject contactObject = new ContactObject();
                            contactObject.setName(data.getString(ContactsQuery.DISPLAY_NAME));
                            contactObject.setNumber(getNumber(data));
                            contactObject.setPhotoUri(data.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA));
                            contactsFiltered.add(contactObject);
                        }
                        data.moveToNext();
                    }
                    return contactsFiltered;
                }

                @Override
                protected void onPostExecute(ArrayList<ContactObject> contactObjects) {
                    super.onPostExecute(contactObjects);
                    // When no contacts match, the list and the invite oval are hidden and the
                    // empty-state layout is shown instead.
                    if (contactObjects == null || contactObjects.isEmpty()) {
                        frendsLv.setVisibility(View.GONE);
                        imageOvalInvite.setVisibility(View.GONE);
                        noContactsLay.setVisibility(View.VISIBLE);
                    } else {
                        // The adapter gets its image loader from the host, which may be either
                        // SignInActivity or MainActivity.
                        if (getActivity() instanceof SignInActivity) {
                            contactsAdapter = new ContactsBaseAdapter(getActivity(),
                                    ((SignInActivity) getActivity()).getImageLoader(),
                                    contactObjects);
                        } else if (getActivity() instanceof MainActivity) {
                            contactsAdapter = new ContactsBaseAdapter(getActivity(),
                                    ((MainActivity) getActivity()).getImageLoader(),
                                    contactObjects);
                        }
                        frendsLv.setAdapter(contactsAdapter);
                    }
                    shareProgres.setVisibility(View.GONE);
                }
            };
            asyncTask.execute();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == ContactsQuery.QUERY_ID) {

        }
    }

    /**
     * The minimum number of checked contacts depends on the host: 5 in SignInActivity, 1 in
     * MainActivity and 0 otherwise. For example, in SignInActivity with positions [2, 7, 9]
     * checked, 3 is below 5, so only the warning dialog appears. With 5 or more, one SMSObject per
     * position is built from that contact's name and number plus the same smsText string. Nothing
     * happens while contactsAdapter is null.
     */
    private void StartInviteFriends(List<Integer> chekedArray, boolean conactAdapter) {
        int neededValue = 0;
        if (getActivity() instanceof SignInActivity) {
            neededValue = 5;
        } else if (getActivity() instanceof MainActivity) {
            neededValue = 1;
        }
        if (contactsAdapter != null) {
            sm = new ArrayList<>();
            if (chekedArray != null && chekedArray.size() >= neededValue) {
                for (Integer pos :
                        chekedArray) {
                    ContactObject contact = contactsAdapter.getItem(pos);
                    SMSObject sms = new SMSObject();
                    sms.setName(contact.getName());
                    sms.setNumber(contact.getNumber());
                    sms.setText(getString(R.string.smsText));
                    sm.add(sms);
                }
                SimpleProgressDialogFragment progressDialogFragment = SimpleProgressDialogFragment
                        .New(R.string.dialog_message_send_sms_progress);
                progressDialogFragment.show(getChildFragmentManager(), TAG_DOWNLOAD_PROGRESS_DIALOG);
                // Checks are cleared and the list is redrawn before the send task starts, so the
                // selection is gone even while messages are still going out.
                contactsAdapter.removeAllChekedItems();
                contactsAdapter.notifyDataSetChanged();
                // SendSMSTask receives the built message list and this fragment.
                SendSMSTask sendTask = new SendSMSTask(getActivity(), sm, this);
                sendTask.execute();
            } else {
                AlertDialogCastom alertDialog = new AlertDialogCastom(getActivity(),
                        "Warning", "Please specify minimum 5 contact to send");
                alertDialog.show();
            }
        }
    }

    /**
     * This is the action of the log-out dialog built in onClick, which passes this as its
     * callback. It turns the online flag off, logs out of Facebook login, opens LoginActivity and
     * finishes the host activity.
     */
    @Override
    public void AlertActionClick() {
        HashMap<String, String> send = new HashMap<>();
        send.put("online", "0");
        // The token is read before LoginManager.logOut runs, while it is still the current one.
        // The POST is started with forceLoad and its result is not awaited.
        send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
        new POSTAsyncLoader(getActivity(), Constants.setOnline, send).forceLoad();
        LoginManager.getInstance().logOut();
        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tolbarIm:
                // Passing this as the first argument makes AlertActionClick the action of the
                // log-out button.
                AlertDialogCastom alertDialog = new AlertDialogCastom(this, getActivity(),
                        "Log out?",
                        "Are you sure you wish to log out?",
                        "Log out",
                        "Cancel"
                );
                alertDialog.show();
                break;
            case R.id.imageOvalInvite:
                if (contactsAdapter != null) {
                    // Positions come from the adapter's checked set, which onItemClick fills.
                    List<Integer> chekedArray = contactsAdapter.getAllChekedItems();
                    StartInviteFriends(chekedArray, true);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {
        // getChildAt counts only rows on screen, so the adapter position is turned into a child
        // index. For example, first visible position 10 and tapped position 12 give child 2. A row
        // that is off screen yields a null view, and the tap is only logged.
        int firstPosition = frendsLv.getFirstVisiblePosition();
        int childPosition = position - firstPosition;
        View v = frendsLv.getChildAt(childPosition);
        if (v != null) {
            CheckBox cb = (CheckBox) v.findViewById(R.id.cbItem);
            if (cb != null) {
                // The row's checkbox gives the current state. A checked row is removed from the
                // adapter's set and an unchecked row is added, then the list is redrawn to show
                // the toggle.
                if (cb.isChecked()) {
                    Log.e("NEW", "cb is cheked ");
                    if (contactsAdapter != null) {
                        contactsAdapter.removeChekedItem(position);
                        contactsAdapter.notifyDataSetChanged();
                    }
                } else {
                    Log.e("NEW", "cb is NOT cheked ");
                    if (contactsAdapter != null) {
                        contactsAdapter.addChekedItem(position);
                        contactsAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                Log.e("NEW", "cb is null ");
            }
        } else {
            Log.e("NEW", "view is null");
        }
    }

    /**
     * Called from doInBackground with the contacts cursor on its current row. It queries the phone
     * table for rows of this contact id. It returns null when HAS_PHONE_NUMBER is not 1 or when
     * the phone query has no rows.
     */
    private String getNumber(Cursor c) {
        String phoneNumber = null;
        if (c.getInt(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) == 1) {
            String contactID = String.valueOf(c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID)));
            Cursor pCur = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactID},
                    null);
            // only the first number of the contact is used
            while (pCur.moveToNext()) {
                phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                break;
            }
            // The phone cursor is closed here, after at most one row was read.
            pCur.close();
        }
        return phoneNumber;
    }
}
