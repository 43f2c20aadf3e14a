package com.draletix.backend.base;

/**
 * A failed API call. apiError is the server's error body for an HTTP error, or null when the
 * request itself failed (no connection, timeout) or the body did not parse.
 */
public class SmartToyException extends Exception {
    private final SmartToyApiError apiError;

    public SmartToyException(String message, SmartToyApiError apiError) {
        super(message);
        this.apiError = apiError;
    }

    public SmartToyException(Throwable cause) {
        super(cause);
        this.apiError = null;
    }

    public SmartToyApiError getApiError() {
        return apiError;
    }
}
