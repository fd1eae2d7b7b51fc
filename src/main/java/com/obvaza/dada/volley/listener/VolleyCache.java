package com.obvaza.dada.volley.listener;

import com.obvaza.dada.volley.VolleyRequest;

/**
 * Stores one value per request; get returns null when nothing is stored.
 */
public interface VolleyCache<T> {

    T get(VolleyRequest<?> request);

    void add(VolleyRequest<?> request, T data);
}
