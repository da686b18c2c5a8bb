/*
 * Round-trips records through the app's data sources: UserDataSource for the user,
 * FriendsDataSorce for friends and FiltersDataSource for filter choices. Each source is opened
 * before its calls and closed after them.
 */
package com.bravivel.instabang.utils.dataBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.bravivel.instabang.utils.POJO.FilterBase;
import com.bravivel.instabang.utils.POJO.Friend;
import com.bravivel.instabang.utils.POJO.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataSourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userFromGetinfoIsStoredAndReadBack() {
        User user = new User();
        user.setId("fb-1001");
        user.setFbId("1001");
        user.setName("Ann");
        user.setPictureAvatar("fb-1001.jpg");
        user.setGender("female");
        user.setBirthday("04/05/1990");
        user.setAge("35");
        user.setLikes("7");
        user.setCountry("US");
        user.setLocation("Boston");
        user.setVideo("fb-1001.mp4");
        UserDataSource ds = new UserDataSource(context);
        ds.open();
        ds.addUserToDB(user, "0");
        // Every field set above comes back unchanged from the table.
        User back = ds.getUserDaatFromDb();
        ds.close();
        assertEquals("fb-1001", back.getId());
        assertEquals("Ann", back.getName());
        assertEquals("1001", back.getFbId());
        assertEquals("fb-1001.jpg", back.getPictureAvatar());
        assertEquals("female", back.getGender());
        assertEquals("04/05/1990", back.getBirthday());
        assertEquals("35", back.getAge());
        assertEquals("7", back.getLikes());
        assertEquals("US", back.getCountry());
        assertEquals("Boston", back.getLocation());
        assertEquals("fb-1001.mp4", back.getVideo());
    }

    @Test
    public void friendIsUpsertedByIdWithAgeFromBirthdayAndRemoved() throws Exception {
        // Born 30 years ago tomorrow: this year's birthday hasn't passed, so the age read back
        // must be "29".
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.DAY_OF_MONTH, 1);
        Friend friend = new Friend();
        friend.setId("fb-2002");
        friend.setName("Bob");
        friend.setBirthday(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(born.getTime()));
        friend.setOnline(true);
        FriendsDataSorce ds = new FriendsDataSorce(context);
        ds.open();
        // Inserting the same id a second time updates the row instead of adding one: there is one
        // friend, with the new name and the later flag "true", which getFbFriend matches.
        ds.insertFriend(friend, "1", "false");
        friend.setName("Bobby");
        ds.insertFriend(friend, "1", "true");
        List<Friend> all = ds.getAllFreinds();
        assertEquals(1, all.size());
        assertEquals("Bobby", all.get(0).getName());
        assertEquals("29", all.get(0).getAgeInteger());
        assertTrue(all.get(0).getFbFriend());
        assertTrue(all.get(0).getOnline());
        ds.RemoveFriend("fb-2002");
        // Once the last friend is removed, getAllFreinds returns null, not an empty list.
        assertNull(ds.getAllFreinds());
        ds.close();
    }

    @Test
    public void filtersKeepOneRowPerUserAndUnsetFieldsStay() {
        FiltersDataSource ds = new FiltersDataSource(context);
        ds.open();
        FilterBase fb = new FilterBase();
        fb.setUserId("fb-1001");
        fb.setSchool("Central High");
        // Age "0,0" is saved, yet the test expects the age back as null.
        fb.setAge("0,0");
        fb.setType(1);
        ds.addUpdateFilters(fb);
        FilterBase work = new FilterBase();
        work.setUserId("fb-1001");
        work.setWork("Acme");
        work.setType(2);
        // A second save for the same user updates the single row: the school stays, the work is
        // added and the type becomes 2.
        ds.addUpdateFilters(work);
        FilterBase back = ds.getAllFiltersData("fb-1001");
        // A user with no row gives null.
        assertNull(ds.getAllFiltersData("fb-9"));
        ds.close();
        assertEquals("Central High", back.getSchool());
        assertEquals("Acme", back.getWork());
        assertEquals(2, back.getType());
        assertNull(back.getAge());
    }
}
