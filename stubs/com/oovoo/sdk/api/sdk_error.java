// Stand-in of the ooVoo video-conference SDK (not served here): the result codes of its calls and callbacks.
package com.oovoo.sdk.api;

public enum sdk_error {
    OK,
    NotAuthorized,
    NotLoggedIn,
    NotFound,
    ResolutionNotSupported,
    ConnectionError
}
