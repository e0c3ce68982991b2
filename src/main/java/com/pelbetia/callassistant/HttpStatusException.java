/*
 * Carries the status of a non-2xx backend answer; status 404, for example, gives the message "HTTP
 * 404".
 */
package com.pelbetia.callassistant;

/** A backend answer outside 2xx. */
public final class HttpStatusException extends RuntimeException {
    public final int statusCode;

    public HttpStatusException(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }
}
