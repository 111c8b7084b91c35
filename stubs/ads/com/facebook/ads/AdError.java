// Stand-in for the Facebook Audience Network SDK: a plain stub with no network, so the app runs
// without the SDK. An ad with a non-empty placement id loads, an empty one fails with NO_FILL, and a
// shown full-screen ad closes at once. Each result arrives on the main looper.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int    errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
