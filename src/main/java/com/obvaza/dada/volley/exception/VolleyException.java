/*
 * Checked exception declared by Network.performRequest and VolleyRequest.parse; NetworkRequestData
 * catches it along with any other Exception.
 */
package com.obvaza.dada.volley.exception;

/**
 * A failed fetch or parse.
 */
public class VolleyException extends Exception {

    private static final long serialVersionUID = 1L;

    public VolleyException() {
        super();
    }

    public VolleyException(String message) {
        super(message);
    }
}
