/*
 * Plain holder for one filter row: eight strings and an int, read and written through accessors
 * that do no checks.
 */
package com.bravivel.instabang.utils.POJO;

/**
 * A row of BraviVelUserFilter.db: the user's school, work, religion and organization, the age
 * ("min,max"), gender and location filters, and the type of the chosen main filter.
 */
public class FilterBase {
    /**
     * age is stored as one string and is not split here. Every field is null until set.
     */
    private String userId, school, work, religion, organization, age, gender, location;
    /**
     * 0 until setType is called. This class does not define what each value means.
     */
    private int type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getAge() {
        return age;
    }

    /**
     * Stored as given, with no check that it has the min,max form.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
