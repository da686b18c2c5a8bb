package com.bravivel.instabang.interfase;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.bravivel.instabang.utils.Utils;

public interface ContactsQuery {
    // An identifier for the loader
    int QUERY_ID = 1;
    // A content URI for the Contacts table
    Uri CONTENT_URI = Contacts.CONTENT_URI;
    // The search/filter query Uri
    Uri FILTER_URI = Contacts.CONTENT_FILTER_URI;
    // The selection clause for the CursorLoader query. The search criteria defined here
    // restrict results to contacts that have a display name and are linked to visible groups.
    @SuppressLint("InlinedApi")
    String SELECTION = buildSelection();

    // The desired sort order for the returned Cursor. In Android 3.0 and later, the primary
    // sort key allows for localization. In earlier versions. use the display name as the sort
    // key.
    @SuppressLint("InlinedApi")
    String SORT_ORDER = Utils.hasHoneycomb() ? Contacts.SORT_KEY_PRIMARY : Contacts.DISPLAY_NAME;

    // The projection for the CursorLoader query. This is a list of columns that the Contacts
    // Provider should return in the Cursor.
    @SuppressLint("InlinedApi")
    String[] PROJECTION = buildProjection();
    // The query column number for the _ID column
    int ID = 0;
    // The query column number for the LOOKUP_KEY column
    int LOOKUP_KEY = 1;
    // The query column number for the DISPLAY_NAME column.
    int DISPLAY_NAME = 2;
    // The query column number for the PHOTO_THUMBNAIL_DATA column. This column
    // contains the thumbnail image, it's available starting in Android 3.0
    int PHOTO_THUMBNAIL_DATA = 3;
    // The query column number for the SORT_KEY column.
    int SORT_KEY = 4;
    // The query column number for the phone has column.
    int HAS_PHONE_NUMBER = 5;
    // The query column number for the phoneNumber number
    int NUMBER = 6;

    static String[] buildProjection() {
        return new String[] {
                Contacts._ID,
                Contacts.LOOKUP_KEY,
                Utils.hasHoneycomb() ? Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME,
                Utils.hasHoneycomb() ? Contacts.PHOTO_THUMBNAIL_URI : Contacts._ID,
                SORT_ORDER,
                Contacts.HAS_PHONE_NUMBER
        };
    }

    static String buildSelection() {
        StringBuilder selection = new StringBuilder();
        selection.append(Utils.hasHoneycomb() ?
        Contacts.DISPLAY_NAME_PRIMARY :
        Contacts.DISPLAY_NAME)
            .append("<>''").append(" AND ").append(Contacts.IN_VISIBLE_GROUP)
            .append("= 1 AND ").append(Contacts.HAS_PHONE_NUMBER).append("=1");
        return selection.toString();
    }
}
