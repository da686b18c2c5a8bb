/*
 * Plain holder for a contact's display name, phone number and photo URI string, each null until
 * set.
 */
package com.bravivel.instabang.utils.POJO;

/**
 * A phone contact offered for an SMS invite.
 */
public class ContactObject {
    /**
     * photoUri is kept as text and is not parsed or checked here.
     */
    private String name, number, photoUri;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }
}
