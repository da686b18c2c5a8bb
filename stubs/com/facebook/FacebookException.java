// Stand-in of the Facebook SDK (sign-in service): the error handed to a FacebookCallback.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
