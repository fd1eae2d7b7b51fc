/*
 * Turns one request into a VolleyResponse; NetworkRequestData checks that response before handing
 * it to the parser.
 */
package com.obvaza.dada.volley.listener;

import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.exception.VolleyException;

public interface Network {

    VolleyResponse performRequest(VolleyRequest<?> request) throws VolleyException;
}
