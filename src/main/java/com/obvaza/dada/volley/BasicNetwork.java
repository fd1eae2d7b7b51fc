/*
 * Turns a request into a network VolleyResponse by calling the HttpStack, timing the call and
 * storing the elapsed milliseconds on the request. A null request yields an empty network
 * response. A thrown stack error or an empty body becomes a VolleyException.
 */
package com.obvaza.dada.volley;

import android.text.TextUtils;

import com.obvaza.dada.volley.exception.VolleyException;
import com.obvaza.dada.volley.listener.HttpStack;
import com.obvaza.dada.volley.listener.Network;

public class BasicNetwork implements Network {

    protected final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        this.mHttpStack = httpStack;
    }

    @Override
    public VolleyResponse performRequest(VolleyRequest<?> request)
            throws VolleyException {
        VolleyResponse response = null;
        if (request == null) {
            response = new VolleyResponse(
                    VolleyResponse.ResponseSupplier.NETWORK);
        } else {
            // The elapsed time is stored only when the stack returns without throwing; a thrown
            // error skips setRequestNetConsumeTime.
            long startNetTime = System.currentTimeMillis();
            String dataJson = null;
            try {
                dataJson = mHttpStack.performRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
                throw new VolleyException("");
            }
            long consumeTime = System.currentTimeMillis() - startNetTime;
            request.setRequestNetConsumeTime(consumeTime);
            if (TextUtils.isEmpty(dataJson)) {
                throw new VolleyException("");
            } else {
                response = new VolleyResponse(dataJson,
                        VolleyResponse.ResponseSupplier.NETWORK);
            }
        }
        return response;
    }
}
