/*
 * One row of a conversation list, kept as plain fields set one by one; no field is parsed or
 * derived from another.
 */
package com.bravivel.instabang.utils.POJO;

/**
 * One conversation in the messages list: the other person, the last text and the unread count.
 */
public class MessagesUser {
    /**
     * dataTime and countOfMes are kept as the strings given, with no parsing.
     */
    private String id, name, avatar, text, dataTime, countOfMes;
    private boolean status;
    /**
     * The int count is kept apart from the string countOfMes, and neither is converted into the
     * other; it is 0 until set.
     */
    private int messagesCount;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    public String getCountOfMes() {
        return countOfMes;
    }

    public void setCountOfMes(String countOfMes) {
        this.countOfMes = countOfMes;
    }
}
