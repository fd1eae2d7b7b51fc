/*
 * Cache that stores nothing: get always returns null, so every lookup misses, and add discards its
 * data.
 */
package com.obvaza.dada.volley.toolbox;

import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.listener.VolleyCache;

public class VolleyNoCache implements VolleyCache<String> {
    @Override
    public synchronized String get(VolleyRequest<?> request) {
        return null;
    }

    @Override
    public synchronized void add(VolleyRequest<?> request, String data) {

    }
}
