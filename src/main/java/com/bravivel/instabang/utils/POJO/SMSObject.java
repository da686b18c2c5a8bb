/*
 * One outgoing text message with its recipient and sending outcome, held in plain fields.
 */
package com.bravivel.instabang.utils.POJO;

/**
 * One invite SMS: who gets it, its text, and how sending and delivery went.
 */
public class SMSObject {
    private String name, number, text, errorStatus;
    /**
     * A plain int whose meaning this class does not restrict; 0 until setDelivered is called.
     */
    private int delivered;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setErrorStatus(String errorStatus) {
        this.errorStatus = errorStatus;
    }

    public int getDelivered() {
        return delivered;
    }

    public void setDelivered(int delivered) {
        this.delivered = delivered;
    }
}
