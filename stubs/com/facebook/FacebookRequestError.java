// Stand-in of the Facebook SDK (sign-in service): why a Graph request failed (status and the server's message).
package com.facebook;

public final class FacebookRequestError {
    private final int status;
    private final String message;

    FacebookRequestError(int status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError status:" + status + ", message:" + message + "}";
    }
}
