// Stand-in for AppLovin MAX's load error: code, message and the load failure info.
package com.applovin.mediation;

/**
 * Holds code and message; AppLovin MAX's MaxError is an interface instead.
 */
public class MaxError {
    private final int code;
    private final String message;
    private final String adLoadFailureInfo;

    public MaxError(int code, String message, String adLoadFailureInfo) {
        this.code = code;
        this.message = message;
        this.adLoadFailureInfo = adLoadFailureInfo;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getAdLoadFailureInfo() {
        return adLoadFailureInfo;
    }

    @Override
    public String toString() {
        return "MaxError(" + code + ", " + message + ")";
    }
}
