/*
 * Creates and versions the friend-cache SQLite file through SQLiteOpenHelper. onCreate runs
 * DATABASE_CREATE when the database is first created, and onUpgrade drops the table and runs it
 * again when the version rises. FriendsDataSorce builds its column list and its selections from
 * these column name constants.
 */
package com.bravivel.instabang.utils.dataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens BraviVelFriend.db, which holds one table of cached friend profiles.
 */
public class FriendsDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "BraviVelFriend.db";
    /**
     * Raising this makes onUpgrade run, which deletes every cached friend.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String BraviVelFriend = "BraviVelFriend";
    public static final String COLUMN_ID = "id";
    public static final String picture = "picture";
    public static final String pictureAdress = "pictureAdress";
    public static final String likes = "likes";
    public static final String gender = "gender";
    public static final String birthday = "birthday";
    public static final String age = "age";
    public static final String country = "country";
    public static final String location = "location";
    /**
     * FriendsDataSorce selects rows by this column for both updates and deletes.
     */
    public static final String appId = "appId";
    public static final String name = "name";
    /**
     * insertFriend fills this with the second hyphen-separated part of the app id.
     */
    public static final String fbId = "fbId";
    public static final String friend = "friend";
    public static final String video = "video";
    public static final String online = "online";

    /**
     * All columns are TEXT, so likes, age and the online flag are stored as strings.
     */
    private static final String DATABASE_CREATE = "create table " + BraviVelFriend + "(" +
            COLUMN_ID + " integer primary key autoincrement, "  + picture + " TEXT," +
            pictureAdress + " TEXT," + likes + " TEXT," + gender + " TEXT," + birthday + " TEXT," +
            age + " TEXT," + country + " TEXT," + location + " TEXT," + appId + " TEXT," +
            name + " TEXT," + fbId + " TEXT," + friend + " TEXT," + video + " TEXT," + online + " TEXT" + ");";

    public FriendsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + BraviVelFriend);
        onCreate(db);
    }
}
