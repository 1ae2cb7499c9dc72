package com.ralredex.ads;

/**
 * A failed ad load. Codes: 0 internal, 1 invalid request, 2 network, 3 no fill, 4 timeout.
 */
public class AdError {
    /**
     * Public and mutable: any holder can change the code after construction.
     */
    public int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "AdError(" + errorCode + ")";
    }
}
