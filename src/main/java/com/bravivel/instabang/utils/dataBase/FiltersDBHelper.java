/*
 * Creates and versions the user-filter SQLite file through SQLiteOpenHelper. onCreate builds the
 * table from DATABASE_CREATE when the database is first created, and onUpgrade discards the table
 * and rebuilds it when the version rises.
 */
package com.bravivel.instabang.utils.dataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens BraviVelUserFilter.db, which holds a single table of per-user filter values.
 */
public class FiltersDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "BraviVelUserFilter.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * every stored filter row.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String BraviVelUserFilter = "BraviVelUserFilter";
    public static final String COLUMN_ID = "id";
    public static final String userId = "userId";
    public static final String school = "school";
    public static final String work = "work";
    public static final String religion = "religion";
    public static final String organization = "organization";
    public static final String age = "age";
    public static final String gender = "gender";
    public static final String location = "location";
    public static final String type = "type";

    /**
     * Every filter value, type included, is TEXT, and userId has no unique constraint, so one user
     * can have several rows; readers choose among them by scanning.
     */
    private static final String DATABASE_CREATE = "create table " + BraviVelUserFilter + "(" +
            COLUMN_ID + " integer primary key autoincrement, "  + userId + " TEXT," +
            school + " TEXT," + work + " TEXT," + religion + " TEXT," + organization + " TEXT," +
            age + " TEXT," + gender + " TEXT," + location + " TEXT," + type + " TEXT" + ");";

    public FiltersDBHelper(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("DROP TABLE IF EXISTS " + BraviVelUserFilter);
        onCreate(db);
    }
}
