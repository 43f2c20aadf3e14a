package com.draletix.backend.base;

/**
 * The server's JSON error body, e.g. {"code": 401}.
 */
public class SmartToyApiError {
    private int code;

    public int getCode() {
        return code;
    }
}
