package com.obvaza.dada.volley.listener;

import com.obvaza.dada.utils.FileUtils;
import com.obvaza.dada.volley.VolleyRequest;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sends one request and returns the body as text, or null when there is none.
 */
public abstract class HttpStack {

    public abstract String performRequest(VolleyRequest<?> request) throws Exception;

    /**
     * Reads the whole stream and decodes it as UTF-8. The stream is closed afterwards.
     */
    protected String entityToString(InputStream in) throws IOException {
        return FileUtils.readAll(in);
    }
}
