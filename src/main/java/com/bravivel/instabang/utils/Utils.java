/*
 * Static helpers for the app: a network check, Android API-level checks, a lookup of a contact's
 * account type through the contacts provider, and in-place sorting of friend lists. Each static
 * method stands alone and keeps no state between calls. The class also holds an instance field
 * with a fixed set of screen fragments, which only the private constructor fills.
 */
package com.bravivel.instabang.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.bravivel.instabang.utils.POJO.Friend;
import com.bravivel.instabang.view.fragment.main.FriendsFragment;
import com.bravivel.instabang.view.fragment.main.HomeFragment;
import com.bravivel.instabang.view.fragment.main.MessagesFragment;
import com.bravivel.instabang.view.fragment.main.SettingsFragment;
import com.bravivel.instabang.view.fragment.main.discovery.DiscoveryMainFragment;
import com.bravivel.instabang.view.fragment.main.discovery.oovoo.LoadingConferanceFragment;
import com.bravivel.instabang.view.fragment.main.discovery.oovoo.PreviewFragment;
import com.bravivel.instabang.view.fragment.main.discovery.videos.MatchingVideoFragment;
import com.bravivel.instabang.view.fragment.main.discovery.videos.RecordVideoFragment;
import com.bravivel.instabang.view.fragment.main.discovery.videos.UserVideoPlayerFragment;
import com.bravivel.instabang.view.fragment.main.messages.MessageChatFragment;
import com.bravivel.instabang.view.fragment.main.messages.MessagesFriendAddFragment;
import com.bravivel.instabang.view.fragment.main.settings.AboutFragment;
import com.bravivel.instabang.view.fragment.main.settings.ChangeParamsFragment;
import com.bravivel.instabang.view.fragment.main.settings.ChangeUserVideoFragment;
import com.bravivel.instabang.view.fragment.main.settings.EditProfileFragment;
import com.bravivel.instabang.view.fragment.signin.ChooseFrendToShareFragment;
import com.bravivel.instabang.view.fragment.signin.SendShareFragment;

import java.util.Collections;
import java.util.List;

public class Utils {

    /**
     * Returns true only when the system reports an active network that is connected or still
     * connecting. With no active network, getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isInternetAvaliable (Context c) {
        //check connection
        ConnectivityManager cm =
                (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Each of these four checks compares the running SDK level with a platform version constant,
     * so it returns true on that version and every later one.
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Fragments in a fixed order, so a position picks a screen: 0 HomeFragment, 1 FriendsFragment,
     * 2 MessagesFragment, 3 DiscoveryMainFragment, 4 settings, on through 18
     * ChangeUserVideoFragment. The settings entry comes from newInstance(4). The two
     * matching-video entries at positions 16 and 17 come from newInstance(17) and newInstance(16).
     */
    public final  Fragment[] fragmentArray;

    /**
     * Queries every data row of the given contact and keeps the account type of the last row the
     * cursor visits, so only that row decides the result. Returns true when that type is exactly
     * one of the two literal account strings, and false for any other type.
     */
    public static boolean getConnections(Context context, String contactId){
        boolean b =  false;
        String accountType = null;
        String selection = ContactsContract.Data.CONTACT_ID + " = ?";
        String[] selectionArgs = new String[] { contactId };
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null
        );
        while(cursor.moveToNext()) accountType = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE));
        Log.e("getConnections", "" + accountType);
        cursor.close();
        if ((accountType.equals("SIM Account") || (accountType.equals("vnd.sec.contact.phone")))) {
            b = true;
        }
        return b;
    }

    /**
     * Sorts the caller's list in place with CustomComparator and then reverses it, so the order is
     * the comparator's order backwards and the returned reference is the same list. Friends that
     * compare equal end up in reverse of their earlier relative order, because the reverse also
     * flips the stable sort's ties.
     */
    public static List<Friend> sortFrendsLst(List<Friend> inputlist){
        Collections.sort(inputlist, new CustomComparator());
        Collections.reverse(inputlist);
        return inputlist;
    }

    /**
     * Same in-place sort and reverse as sortFrendsLst, but ordered by CustomCumparetorAZ.
     */
    public static List<Friend> sortFrendsLstAZ(List<Friend> inputlist){
        Collections.sort(inputlist, new CustomCumparetorAZ());
        Collections.reverse(inputlist);
        return inputlist;
    }

    private Utils() {
        fragmentArray = new Fragment[]{
                new HomeFragment(), new FriendsFragment(),new MessagesFragment(),
                new DiscoveryMainFragment(), new SettingsFragment().newInstance(4),
                new MessagesFriendAddFragment(), new MessageChatFragment(), new AboutFragment(),
                new EditProfileFragment(), new ChangeParamsFragment(), new SendShareFragment(),
                new ChooseFrendToShareFragment(),new PreviewFragment(),new LoadingConferanceFragment(),
                new RecordVideoFragment(),new UserVideoPlayerFragment(),new MatchingVideoFragment()
                .newInstance(17),new MatchingVideoFragment()
                .newInstance(16),new ChangeUserVideoFragment()
        };
    }

}
