/*
 * Plain holder for one message's text, date, sender id, avatar link or bitmap, and a flag for the
 * user's own messages, with no checks in its setters.
 */
package com.bravivel.instabang.utils.POJO;

import android.graphics.Bitmap;

/**
 * One message bubble of a chat thread.
 */
public class Chat {
    private String fullText, date, fbId, avatarLink;
    private Bitmap avatar;
    /**
     * false until setIsMine is called.
     */
    private boolean isMine;

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    /**
     * The bitmap is stored only; no method here reads it back.
     */
    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean getIsMine() {
        return isMine;
    }

    public void setIsMine(boolean isMine) {
        this.isMine = isMine;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getAvatarLink() {
        return avatarLink;
    }

    public void setAvatarLink(String avatarLink) {
        this.avatarLink = avatarLink;
    }
}
