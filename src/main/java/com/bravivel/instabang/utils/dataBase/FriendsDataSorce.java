/*
 * Caches friend profiles in the friend table. getAllFreinds reads every row through cursorToRadio.
 * insertFriend adds a friend, or hands over to updateFriendDB when one with the same app id is
 * already stored. RemoveFriend deletes by app id. The database and helper are static and shared,
 * so the order is: construct, open() or openDataBase(), the calls, then close().
 */
package com.bravivel.instabang.utils.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bravivel.instabang.utils.POJO.Friend;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class FriendsDataSorce {

    static final String LOG = "DATABASE";

    /**
     * Set by open or openDataBase, and every query method uses it, so one of those must be called
     * first.
     */
    private static SQLiteDatabase database;
    private static FriendsDBHelper friendsDBHelper;
    /**
     * cursorToRadio reads by index into this list: 0 picture, 8 appId, 9 name, 11 friend, 13
     * online.
     */
    private static String[] allColumns = {FriendsDBHelper.picture,FriendsDBHelper.pictureAdress,
            FriendsDBHelper.likes,FriendsDBHelper.gender,FriendsDBHelper.birthday,
            FriendsDBHelper.age,FriendsDBHelper.country,FriendsDBHelper.location,
            FriendsDBHelper.appId, FriendsDBHelper.name,FriendsDBHelper.fbId,
            FriendsDBHelper.friend, FriendsDBHelper.video, FriendsDBHelper.online};

    public FriendsDataSorce(Context context) {
        friendsDBHelper = new FriendsDBHelper(context);
    }

    // задаем базу для записи
    public void open() throws SQLException {
        database = friendsDBHelper.getWritableDatabase();
    }

    // закрыть базу
    public void close(){
        friendsDBHelper.close();
        database.close();
    }

    // открыть базу
    public SQLiteDatabase openDataBase (Context context) throws SQLException {
        // Points at a file of the same name in the external cache directory, not the helper's
        // database; without the create flag that file must already exist.
        File DB_PATH = context.getExternalCacheDir();
        File df = new File(DB_PATH, FriendsDBHelper.DATABASE_NAME);
        database = SQLiteDatabase.openDatabase(df.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        return database;
    }

    // выбрать всех друзей
    public List<Friend> getAllFreinds () {
        List<Friend> allUserFriends = new ArrayList<>();
        Friend allfriends;
        Cursor cursor = database.query(FriendsDBHelper.BraviVelFriend, allColumns, null, null,null, null, null);
        // Walks from the last row to the first, so the list is in reverse of the query's row
        // order.
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()){
            allfriends = new Friend();
            allfriends = cursorToRadio(cursor);
            allUserFriends.add(allfriends);
            cursor.moveToPrevious();
        }
        cursor.close();
        // An empty table gives null rather than an empty list, so callers must check for null.
        if (allUserFriends.isEmpty()){
            allUserFriends = null;
        }
        return allUserFriends;
    }

    // добавить друга
    public void insertFriend (Friend friend, String pictureAdress, String frined){
        // Compares each stored app id with friend.getId().toString(), so friend and its id must
        // not be null. A match is updated in place and nothing is inserted.
        List<Friend> AllUserFriends = this.getAllFreinds();
        if (AllUserFriends!=null){
            for (Friend oneFriend : AllUserFriends){
                if ((oneFriend.getId()!=null) && (friend.getId().toString()!=null) && (oneFriend.getId().equals(friend.getId().toString()))){
                    this.updateFriendDB(friend,pictureAdress,frined);
                    return;
                }
            }
        }
        ContentValues values = new ContentValues();

        values.put(FriendsDBHelper.picture, friend.getPictureAvatar());
        values.put(FriendsDBHelper.pictureAdress, pictureAdress);
        values.put(FriendsDBHelper.likes, friend.getLikes());
        values.put(FriendsDBHelper.gender, friend.getGender());
        values.put(FriendsDBHelper.birthday, friend.getBirthday());
        // If getAge throws ParseException the age is left out, so the new row stores a NULL age.
        try {
            values.put(FriendsDBHelper.age, friend.getAge());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        values.put(FriendsDBHelper.country, friend.getCountry());
        // Location and video start as empty strings. updateFriendDB never changes them, and never
        // changes fbId either.
        values.put(FriendsDBHelper.location, "");
        values.put(FriendsDBHelper.appId,   friend.getId());
        values.put(FriendsDBHelper.name, friend.getName());
        // The id must contain a hyphen, since the second hyphen-separated part is stored: "a-123"
        // gives "123", and "a-123-b" also gives "123".
        values.put(FriendsDBHelper.fbId, friend.getId().split("-")[1]);
        values.put(FriendsDBHelper.friend, frined);
        values.put(FriendsDBHelper.video, "");
        values.put(FriendsDBHelper.online, friend.getOnline());
        database.insert(FriendsDBHelper.BraviVelFriend, null, values);
    }

    //обновить друга
    public void updateFriendDB (Friend friend, String pictureSorce, String frined){
        // Rewrites the same columns as insertFriend except location, fbId and video, in every row
        // whose appId equals the friend's id. On ParseException the stored age stays unchanged.
        ContentValues values = new ContentValues();
        values.put(FriendsDBHelper.picture, friend.getPictureAvatar());
        values.put(FriendsDBHelper.pictureAdress, pictureSorce);
        values.put(FriendsDBHelper.likes, friend.getLikes());
        values.put(FriendsDBHelper.gender, friend.getGender());
        values.put(FriendsDBHelper.birthday, friend.getBirthday());
        try {
            values.put(FriendsDBHelper.age, friend.getAge());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        values.put(FriendsDBHelper.country, friend.getCountry());
        values.put(FriendsDBHelper.appId,   friend.getId());
        values.put(FriendsDBHelper.name, friend.getName());
        values.put(FriendsDBHelper.friend, frined);
        values.put(FriendsDBHelper.online, friend.getOnline());
        database.update(FriendsDBHelper.BraviVelFriend, values, FriendsDBHelper.appId + " = ?", new String[]{String.valueOf(friend.getId())});
    }

    //удалить друга
    public void RemoveFriend(String userId){
        // Deletes every row with that app id; a null userId becomes the string "null" through
        // String.valueOf.
        database.delete(FriendsDBHelper.BraviVelFriend, (FriendsDBHelper.appId + " = ?"), new String[]{String.valueOf(userId)});
    }

    // парсинг обьекта друга
    private Friend cursorToRadio (Cursor cursor){
        // Indexes 1 (pictureAdress), 10 (fbId) and 12 (video) are never read. Index 11 must not be
        // NULL, and only the exact string "true" sets it; online is stored from a boolean as "1".
        Friend radio = new Friend();
        radio.setPictureAvatar(cursor.getString(0));
        radio.setLikes(cursor.getString(2));
        radio.setGender(cursor.getString(3));
        radio.setBirthday(cursor.getString(4));
        radio.setAge(cursor.getString(5));
        radio.setCountry(cursor.getString(6));
        // The location column feeds setLocale, and rows written by insertFriend hold an empty
        // string there.
        radio.setLocale(cursor.getString(7));
        radio.setId(cursor.getString(8));
        radio.setName(cursor.getString(9));
        radio.setFbFriend(cursor.getString(11).equals("true"));
        radio.setOnline("1".equals(cursor.getString(13)));
        return radio;
    }
}
