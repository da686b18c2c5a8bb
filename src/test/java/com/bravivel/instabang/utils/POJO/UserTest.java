/*
 * Checks that User survives being parcelled inside the "datan" extra, and that its age is worked
 * out from an MM/dd/yyyy birthday.
 */
package com.bravivel.instabang.utils.POJO;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserTest {

    @Test
    public void userSurvivesTheDatanExtra() {
        User user = new User();
        user.setId("fb-1001");
        user.setFbId("1001");
        user.setName("Ann");
        user.setGender("female");
        user.setSchoolName("Central High");
        user.setWorkName("Acme");
        user.setPictureAvatar(null);
        user.setAuto_add_friends("1");
        Bundle extras = new Bundle();
        extras.putParcelable("datan", user);
        // Writing the Bundle to a Parcel and reading it back forces real marshalling; reading from
        // the original Bundle would only hand back the same object.
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // User's class loader is needed to recreate the parcelable while unparcelling.
        Bundle read = parcel.readBundle(User.class.getClassLoader());
        parcel.recycle();
        User back = read.getParcelable("datan");
        assertEquals("fb-1001", back.getId());
        assertEquals("1001", back.getFbId());
        assertEquals("Ann", back.getName());
        assertEquals("female", back.getGender());
        assertEquals("Central High", back.getSchoolName());
        assertEquals("Acme", back.getWorkName());
        assertEquals(null, back.getPictureAvatar());
        // The "1" given to setAuto_add_friends reads back as true.
        assertEquals(true, back.isAuto_add_friends());
    }

    @Test
    public void ageCountsOnlyBirthdaysPassed() throws ParseException {
        // Locale.US keeps the formatted digits the same whatever the default locale is.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        // Exactly 25 years ago today gives "25"; one day later this year's birthday hasn't come
        // yet, so the age is "24".
        day.add(Calendar.YEAR, -25);
        User user = new User();
        user.setBirthday(format.format(day.getTime()));
        assertEquals("25", user.getAgeFromBirthsDay());
        day.add(Calendar.DAY_OF_MONTH, 1);
        user.setBirthday(format.format(day.getTime()));
        assertEquals("24", user.getAgeFromBirthsDay());
    }

    @Test(expected = ParseException.class)
    public void unknownBirthdayThrows() throws ParseException {
        User user = new User();
        // An empty birthday can't be parsed, and the ParseException reaches the caller.
        user.setBirthday("");
        user.getAgeFromBirthsDay();
    }
}
