/*
 * Carries a user's profile as strings and moves it between Android components as a Parcelable. The
 * Parcel constructor reads the 25 fields in exactly the order writeToParcel writes them, and
 * CREATOR is the entry point Android uses to rebuild a User. Beyond accessors, it derives a
 * whole-year age from the MM/dd/yyyy birthday, capitalizes the first letter of a text, and reads
 * the auto-add-friends flag from its string form.
 */
package com.bravivel.instabang.utils.POJO;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The signed-in user (and a matched user's profile). Travels between activities as the "datan"
 * extra and in saved state, so every field goes into the Parcel.
 */
public class User implements Parcelable {
    private String id, name, firstname, gender, birthday, age, country, location, likes;
    private String pictureAvatar, fbId, video, fbAccessToken, locale, link, email, timezone;
    private String updated_time, workName, schoolName, apikey, secret, online, auto_add_friends;
    private String filtersMatchingVideo;

    public User() {
    }

    /**
     * Reads each field with readString in the same order writeToParcel uses. Parcel values carry
     * no names, so adding, removing or reordering a field on one side only shifts every later
     * field into the wrong slot. A null that was written comes back as null.
     */
    protected User(Parcel in) {
        id = in.readString();
        name = in.readString();
        firstname = in.readString();
        gender = in.readString();
        birthday = in.readString();
        age = in.readString();
        country = in.readString();
        location = in.readString();
        likes = in.readString();
        pictureAvatar = in.readString();
        fbId = in.readString();
        video = in.readString();
        fbAccessToken = in.readString();
        locale = in.readString();
        link = in.readString();
        email = in.readString();
        timezone = in.readString();
        updated_time = in.readString();
        workName = in.readString();
        schoolName = in.readString();
        apikey = in.readString();
        secret = in.readString();
        online = in.readString();
        auto_add_friends = in.readString();
        filtersMatchingVideo = in.readString();
    }

    /**
     * flags is not used. Every field, null ones included, is written as a string so the reading
     * constructor stays in step field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(firstname);
        dest.writeString(gender);
        dest.writeString(birthday);
        dest.writeString(age);
        dest.writeString(country);
        dest.writeString(location);
        dest.writeString(likes);
        dest.writeString(pictureAvatar);
        dest.writeString(fbId);
        dest.writeString(video);
        dest.writeString(fbAccessToken);
        dest.writeString(locale);
        dest.writeString(link);
        dest.writeString(email);
        dest.writeString(timezone);
        dest.writeString(updated_time);
        dest.writeString(workName);
        dest.writeString(schoolName);
        dest.writeString(apikey);
        dest.writeString(secret);
        dest.writeString(online);
        dest.writeString(auto_add_friends);
        dest.writeString(filtersMatchingVideo);
    }

    /**
     * 0 says the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR to rebuild a User from a Parcel, for example
     * when an activity reads it from an extra; newArray only sizes an array of nulls.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Full years since the birthday, which Facebook and the server give as MM/dd/yyyy.
     */
    public String getAgeFromBirthsDay() throws ParseException {
        Calendar born = Calendar.getInstance();
        // Locale.US keeps the numeric pattern parsing the same whatever the device language; a
        // text that does not match MM/dd/yyyy throws ParseException.
        born.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(birthday));
        Calendar now = Calendar.getInstance();
        // Starts from the difference of calendar years, then takes one off when this year's
        // birthday is still ahead. Example: born in month 6 on day 15, today in month 3 of a year
        // 24 years later: 24, and month 3 is before month 6, so 23. Calendar.MONTH counts from 0,
        // but both sides do, so the comparison holds.
        int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // On the birthday itself neither test is true, so the full count stays.
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)))
            years--;
        return String.valueOf(years);
    }

    /**
     * "male" gives "Male".
     */
    public String getFirstBigLetter(String text) {
        // Null and empty text come back unchanged, so a missing value can be passed without a
        // check.
        if (text == null || text.length() == 0)
            return text;
        // Only the first character is upper-cased and the rest is kept as given, so "mALE" gives
        // "MALE".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public boolean isAuto_add_friends() {
        // Only the exact strings "1" and "true" count as on; null, "0", "True" or anything else
        // gives false.
        return "1".equals(auto_add_friends) || "true".equals(auto_add_friends);
    }

    public void setAuto_add_friends(String auto_add_friends) {
        this.auto_add_friends = auto_add_friends;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Returns the stored age as given, not one computed from the birthday; getAgeFromBirthsDay
     * does that.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getPictureAvatar() {
        return pictureAvatar;
    }

    public void setPictureAvatar(String pictureAvatar) {
        this.pictureAvatar = pictureAvatar;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getFiltersMatchingVideo() {
        return filtersMatchingVideo;
    }

    public void setFiltersMatchingVideo(String filtersMatchingVideo) {
        this.filtersMatchingVideo = filtersMatchingVideo;
    }
}
