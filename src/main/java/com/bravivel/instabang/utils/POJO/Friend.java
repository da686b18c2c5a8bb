/*
 * Holds one other user's profile as plain fields filled through setters. Only getAge computes
 * anything: it hands the birthday to a new User and returns that class's full-year count.
 * getAgeInteger returns whatever age was stored with setAge, so the two can differ.
 */
package com.bravivel.instabang.utils.POJO;

import java.text.ParseException;

/**
 * A friend, or the person met in a call. The age is worked out from the birthday; the age a
 * server reply gives comes back from getAgeInteger.
 */
public class Friend {
    /**
     * age holds only what setAge stored; nothing here fills it from the birthday.
     */
    private String id, name, gender, birthday, age, country, pictureAvatar, likes, locale;
    private String sessionId, token, filtersString;
    /**
     * Both flags stay false until their setters are called.
     */
    private boolean online, fbFriend;
    /**
     * filters and filtersString are set separately, and nothing here derives one from the other.
     */
    private Filters filters;

    /**
     * Builds a throwaway User only to reuse its birthday arithmetic, so the result is recomputed
     * on every call and ignores the age field; a birthday not in MM/dd/yyyy form ends in a
     * ParseException for the caller.
     */
    public String getAge() throws ParseException {
        User user = new User();
        user.setBirthday(birthday);
        return user.getAgeFromBirthsDay();
    }

    public String getAgeInteger() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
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

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean getFbFriend() {
        return fbFriend;
    }

    public void setFbFriend(boolean fbFriend) {
        this.fbFriend = fbFriend;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPictureAvatar() {
        return pictureAvatar;
    }

    public void setPictureAvatar(String pictureAvatar) {
        this.pictureAvatar = pictureAvatar;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public Filters getfilters() {
        return filters;
    }

    public void setfilters(Filters filters) {
        this.filters = filters;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFiltersString() {
        return filtersString;
    }

    public void setFiltersString(String filtersString) {
        this.filtersString = filtersString;
    }
}
