/*
 * Reads and writes per-user filter rows. The database and helper are static and shared by every
 * instance, so the order is: construct, call open() or openDataBase(), use getAllFiltersData or
 * addUpdateFilters, then close(). addUpdateFilters calls getAllFiltersData to choose between
 * insert and update, and it calls FillValues to build the columns it writes.
 */
package com.bravivel.instabang.utils.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravivel.instabang.utils.POJO.FilterBase;

import java.io.File;

public class FiltersDataSource {

    static final String LOG = "DATABASE";

    /**
     * Shared by all instances: a newer instance's constructor replaces the helper for the others
     * too, and open or openDataBase sets the database they all query.
     */
    private static SQLiteDatabase database;
    private static FiltersDBHelper filtersDBHelper;
    /**
     * Leaves out the id column, so index 0 is userId and index 8 is type; getAllFiltersData reads
     * by these positions.
     */
    private static String[] allColumns = {FiltersDBHelper.userId,FiltersDBHelper.school,
            FiltersDBHelper.work,FiltersDBHelper.religion,FiltersDBHelper.organization,
            FiltersDBHelper.age,FiltersDBHelper.gender,
            FiltersDBHelper.location, FiltersDBHelper.type};

    public FiltersDataSource(Context context){
        filtersDBHelper = new FiltersDBHelper(context);
    }

    public void open() throws SQLException {
        database = filtersDBHelper.getWritableDatabase();
    }

    public void close(){
        filtersDBHelper.close();
        database.close();
    }


    /**
     * Opens a file of the same name in the external cache directory, not the helper's database.
     * Without the create flag that file must already exist, or openDatabase throws.
     */
    public SQLiteDatabase openDataBase (Context context) throws SQLException {
        File DB_PATH = context.getExternalCacheDir();
        File df = new File(DB_PATH, FiltersDBHelper.DATABASE_NAME);
        database = SQLiteDatabase.openDatabase(df.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        return database;
    }

    /**
     * Returns the filters of a row whose userId equals id. Returns null when no row matches, when
     * the table is empty, or when id is null.
     */
    public FilterBase getAllFiltersData (String id){
        FilterBase allUserFilters = null;
        Cursor cursor = database.query(FiltersDBHelper.BraviVelUserFilter, allColumns,null, null, null, null, null);
        cursor.moveToLast();
        if ((cursor != null)&& (id!=null)) {
            Log.e(LOG, "rowscount " + cursor.getColumnCount() + " / " + cursor.getCount() + " / " + id);
        }
        // Walks rows from last to first and rebuilds the result at each match, so with duplicate
        // userIds the match nearest the first row is the one returned.
        while (!cursor.isBeforeFirst()){
            if ((cursor.getString(0)!=null) && cursor.getString(0).equals(id)) {
                allUserFilters = new FilterBase();
                allUserFilters.setUserId(cursor.getString(0));
                allUserFilters.setSchool(cursor.getString(1));
                allUserFilters.setWork(cursor.getString(2));
                allUserFilters.setReligion(cursor.getString(3));
                allUserFilters.setOrganization(cursor.getString(4));
                // A stored age of null or exactly "0,0" both come back as a null age.
                if (cursor.getString(5)!=null) {
                    if (cursor.getString(5).equals("0,0")) {
                        allUserFilters.setAge(null);
                    } else {
                        allUserFilters.setAge(cursor.getString(5));
                    }
                }else {
                    allUserFilters.setAge(null);
                }
                allUserFilters.setGender(cursor.getString(6));
                allUserFilters.setLocation(cursor.getString(7));
                // The type column must hold an integer string, since Integer.parseInt throws on
                // anything else.
                allUserFilters.setType(Integer.parseInt(cursor.getString(8)));
            }
            cursor.moveToPrevious();
        }
        cursor.close();
        return allUserFilters;
    }

    /**
     * Puts only fields that are not null, so an update leaves those columns unchanged and an
     * insert stores them as NULL; type is always written. Example: userId "u1", type 2 and every
     * other field null yields just those two values.
     */
    public ContentValues FillValues (FilterBase filters){
        ContentValues values = new ContentValues();
        if (filters.getUserId()!=null) {
            values.put (FiltersDBHelper.userId, filters.getUserId());
        }
        if (filters.getSchool()!=null){
            values.put (FiltersDBHelper.school, filters.getSchool());
        }
        if (filters.getWork()!=null){
            values.put (FiltersDBHelper.work, filters.getWork());
        }
        if (filters.getReligion()!=null){
            values.put (FiltersDBHelper.religion, filters.getReligion());
        }
        if (filters.getOrganization()!=null){
            values.put (FiltersDBHelper.organization, filters.getOrganization());
        }
        if (filters.getAge()!=null){
            values.put (FiltersDBHelper.age, filters.getAge());
        }


        if (filters.getGender()!=null){
            values.put (FiltersDBHelper.gender, filters.getGender());
        }
        if (filters.getLocation()!=null){
            values.put (FiltersDBHelper.location, filters.getLocation());
        }
        values.put (FiltersDBHelper.type, filters.getType());
        return values;
    }

    /**
     * Inserts when getAllFiltersData finds no row for the user id, which includes a null user id.
     * Otherwise it updates every row with that userId.
     */
    public void addUpdateFilters(FilterBase filters){
        long insertId;
        Cursor cursor;
        ContentValues values = FillValues(filters);
        if (this.getAllFiltersData(filters.getUserId())==null) {
            insertId = database.insert(FiltersDBHelper.BraviVelUserFilter, null, values);
            cursor = database.query(FiltersDBHelper.BraviVelUserFilter, allColumns, FiltersDBHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
            cursor.moveToFirst();
        }else {
            insertId = database.update (FiltersDBHelper.BraviVelUserFilter, values, FiltersDBHelper.userId + " = ?", new String[]{String.valueOf(filters.getUserId())});
            cursor = database.query (FiltersDBHelper.BraviVelUserFilter, allColumns, FiltersDBHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
            cursor.moveToFirst();
        }
        cursor.close();
    }
}
