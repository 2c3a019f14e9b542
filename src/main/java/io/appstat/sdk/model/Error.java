package io.appstat.sdk.model;

/**
 * An SDK error carrying an upper-case code such as NO_FILL.
 */
public class Error {

    private String mMessage;

    public Error(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
