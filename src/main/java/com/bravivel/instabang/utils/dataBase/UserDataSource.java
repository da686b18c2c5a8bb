/*
 * Stores and reads user profiles in a SQLite table through a helper-provided database. The
 * constructor builds the helper, and then open(), or openDataBase() (which opens a database file
 * under the app's external cache directory), must run before any query, because every read and
 * write goes through the database field. The helper and the database are both static, so all
 * instances share the last opened connection, and a new instance replaces the helper for all of
 * them. Reads map cursor values by their position in allColumns, and writes build ContentValues
 * keyed by the same column names.
 */
package com.bravivel.instabang.utils.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravivel.instabang.utils.POJO.User;

import java.io.File;

public class UserDataSource {

    private static SQLiteDatabase database;

	static final String LOG = "DATABASE";
    private static UserDBHelper userDBHelper;

	/**
	 * Only the shared helper is replaced here; a database opened from the previous helper stays in
	 * the static field until open() runs again.
	 */
	public UserDataSource(Context context)
			{
		        userDBHelper = new UserDBHelper(context);
			}

	public void open() throws SQLException {
		 database= userDBHelper.getWritableDatabase();
	}

	/**
	 * The helper is closed first and then the database field, so open() must be called again
	 * before any further query.
	 */
	public void close() {
		userDBHelper.close();
		database.close();
	}

	public SQLiteDatabase openDataBase(Context ctx) throws SQLException {
	      File DB_PATH = ctx.getExternalCacheDir();
	     File file = new File(DB_PATH, UserDBHelper.DATABASE_NAME);
	     database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
	     return database;
	  }
	
/**
 * The order matters, because getUserDaatFromDb reads each value by its index in this array.
 * Inserting or reordering a name here shifts every setter there.
 */
private static String[] allColumns = { UserDBHelper.picture,UserDBHelper.pictureAdress,UserDBHelper.likes, UserDBHelper.gender,
	UserDBHelper.birthday, UserDBHelper.age, UserDBHelper.country, UserDBHelper.location, 
	UserDBHelper.appId,UserDBHelper.name,UserDBHelper.fbId,UserDBHelper.video };

public User getUserDaatFromDb()
{
	  Cursor cursor =
			  database.query(UserDBHelper.BraviVelUser,
	              allColumns, 
	              null, 
	              null, 
	              null, 
	              null,
	              null);

	    // Walks the rows backwards, so the first stored row is the one returned
	    cursor.moveToLast();
	    User newUser = null ;
	   
	    // On an empty table the cursor counts as before the first row, so the loop never runs and
	    // null is returned.
	    while(!cursor.isBeforeFirst()) {
	    	 // Each pass replaces the previous User, so only the object built on the last pass,
	    	 // from row 0, is kept.
	    	 newUser = new User();
	      // Index 1 (pictureAdress) is not read into the User.
	      newUser.setPictureAvatar(cursor.getString(0));
	      newUser.setLikes (cursor.getString(2));
	      newUser.setGender (cursor.getString(3));
	      newUser.setBirthday (cursor.getString(4));
	      newUser.setAge (cursor.getString(5));
	      newUser.setCountry (cursor.getString(6));
	      newUser.setLocation (cursor.getString(7)); 
	      newUser.setId (cursor.getString(8)); 
	      newUser.setName(cursor.getString(9));
	      newUser.setFbId(cursor.getString(10));
	      newUser.setVideo(cursor.getString(11)); 
	      cursor.moveToPrevious();
	    }
	    cursor.close();
	  return newUser;
	}

public void addUserToDB(User newUser,String sorce)
{
	// This lookup only feeds the log, and it queries the table twice when a row exists. It does
	// not stop a second row from being inserted.
	if(this.getUserDaatFromDb() != null)
		Log.e(LOG, "getuser in before add "+this.getUserDaatFromDb().getName());
	ContentValues values = new ContentValues();
	values.put(UserDBHelper.picture, newUser.getPictureAvatar());
	// The sorce argument goes into pictureAdress here, while updateAvatar writes its sorce
	// argument into picture.
	values.put(UserDBHelper.pictureAdress, sorce);
	values.put(UserDBHelper.likes, newUser.getLikes());
	values.put(UserDBHelper.gender, newUser.getGender());
	values.put(UserDBHelper.birthday, newUser.getBirthday());
	values.put(UserDBHelper.age, newUser.getAge());
	values.put(UserDBHelper.country, newUser.getCountry());
	values.put(UserDBHelper.location, newUser.getLocation());
	values.put(UserDBHelper.appId, newUser.getId());
	values.put(UserDBHelper.name, newUser.getName());
	values.put(UserDBHelper.fbId, newUser.getFbId());
	values.put(UserDBHelper.video, newUser.getVideo());
	  
	  
	  // insert returns the new row ID, or -1 if the insert fails.
	  long insertId = database.insert(UserDBHelper.BraviVelUser, null,
	        values);
	    Cursor cursor = database.query(UserDBHelper.BraviVelUser,
	        allColumns, UserDBHelper.COLUMN_ID + " = " + insertId, null,
	        null, null, null);
	    cursor.moveToFirst();
	    cursor.close();
}
/**
 * Changes only the two picture columns, on every row whose fbId matches, with picture = sorce and
 * pictureAdress = avatar. A null fbID becomes the text "null" through String.valueOf, so it
 * matches only a row whose fbId holds that text.
 */
public void updateAvatar(String fbID,String sorce,String avatar)
{
	ContentValues values = new ContentValues();
	values.put(UserDBHelper.picture, sorce);
	values.put(UserDBHelper.pictureAdress, avatar);
	  
	  long insertId = database.update(UserDBHelper.BraviVelUser, values ,UserDBHelper.fbId + " = ?",
		        new String[] { String.valueOf(fbID) });
	  Cursor cursor = database.query(UserDBHelper.BraviVelUser,
		        allColumns, UserDBHelper.COLUMN_ID + " = " + insertId, null,
		        null, null, null);    
	  cursor.moveToFirst();
	  cursor.close();
}

/**
 * Rewrites all twelve columns on every row whose fbId equals newUser's fbId. When no row matches,
 * nothing changes and no row is inserted.
 */
public void updateUserInDB(User newUser,String sorce)
{
	ContentValues values = new ContentValues();
	values.put(UserDBHelper.picture, newUser.getPictureAvatar());
	values.put(UserDBHelper.pictureAdress, sorce);
	values.put(UserDBHelper.likes, newUser.getLikes());
	values.put(UserDBHelper.gender, newUser.getGender());
	values.put(UserDBHelper.birthday, newUser.getBirthday());
	values.put(UserDBHelper.age, newUser.getAge());
	values.put(UserDBHelper.country, newUser.getCountry());
	values.put(UserDBHelper.location, newUser.getLocation());
	values.put(UserDBHelper.appId, newUser.getId());
	values.put(UserDBHelper.name, newUser.getName());
	values.put(UserDBHelper.fbId, newUser.getFbId());
	values.put(UserDBHelper.video, newUser.getVideo());
	  
	  
	  long insertId = database.update(UserDBHelper.BraviVelUser, values ,UserDBHelper.fbId + " = ?",
	        new String[] { String.valueOf(newUser.getFbId()) });
	    Cursor cursor = database.query(UserDBHelper.BraviVelUser,
	        allColumns, UserDBHelper.COLUMN_ID + " = " + insertId, null,
	        null, null, null);    
	  
	    cursor.moveToFirst();
	    cursor.close();
}	
}
