// Stand-in of the Facebook SDK (sign-in service): the result type of a share.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
