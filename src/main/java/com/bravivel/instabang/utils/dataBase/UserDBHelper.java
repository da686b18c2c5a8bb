/*
 * Creates and versions the SQLite file for the user's own profile through SQLiteOpenHelper. It
 * runs DATABASE_CREATE when the database is first created, and drops and recreates the table in
 * onUpgrade.
 */
package com.bravivel.instabang.utils.dataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens BraviVelUser.db, whose one table has the friend table's layout minus the friend and online
 * columns.
 */
public class UserDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "BraviVelUser.db";
    /**
     * Raising this makes onUpgrade delete every stored user row.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String BraviVelUser = "BraviVelUser";
    public static final String COLUMN_ID = "id";
    public static final String picture = "picture";
    public static final String pictureAdress = "pictureAdress";
    public static final String likes = "likes";
    public static final String gender = "gender";
    public static final String birthday = "birthday";
    public static final String age = "age";
    public static final String country = "country";
    public static final String location = "location";
    public static final String appId = "appId";
    public static final String name = "name";
    public static final String fbId = "fbId";
    public static final String video = "video";

    /**
     * All values are TEXT and appId has no unique constraint, so the table itself does not stop
     * several rows for one user.
     */
    private static final String DATABASE_CREATE = "create table " + BraviVelUser + "(" +
            COLUMN_ID + " integer primary key autoincrement, "  + picture + " TEXT," +
            pictureAdress + " TEXT," + likes + " TEXT," + gender + " TEXT," + birthday + " TEXT," +
            age + " TEXT," + country + " TEXT," + location + " TEXT," + appId + " TEXT," +
            name + " TEXT," + fbId + " TEXT," + video + " TEXT" + ");";

    public UserDBHelper(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the database is first created, so changes to
     * DATABASE_CREATE reach existing installs only through a version bump.
     */
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("DROP TABLE IF EXISTS " + BraviVelUser);
        onCreate(db);
    }
}
