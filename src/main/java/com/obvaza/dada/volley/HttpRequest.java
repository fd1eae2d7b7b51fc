/*
 * Concrete request that queues itself on the shared Volley queue and fetches synchronously through
 * the same queue. It parses response text with its parser into either the network entry or the
 * cache entry, depending on which source supplied the data.
 */
package com.obvaza.dada.volley;

import android.text.TextUtils;

import com.obvaza.dada.bean.BaseBean;
import com.obvaza.dada.volley.VolleyResponse.ResponseSupplier;
import com.obvaza.dada.volley.exception.VolleyException;

public class HttpRequest<T extends BaseBean> extends VolleyRequest<T> {


    @Override
    public final VolleyRequest<T> add() {
        Volley.getQueue().add(this);
        return this;
    }

    @Override
    public VolleyResult<T> syncFetch() {

        return Volley.getQueue().syncFetch(this);
    }

    @Override
    protected void parse(VolleyResponse response, ResponseSupplier responseSupplier)
            throws VolleyException {
        // Missing or empty data throws. With no parser set, nothing is parsed and nothing is
        // thrown, so the entry keeps whatever value it already had.
        if (response != null && !TextUtils.isEmpty(response.data)) {
            String data = response.data;
            if (mParser != null) {
                if (responseSupplier == ResponseSupplier.NETWORK) {
                    mNetworkEntry = mParser.doParse(data, mNetWorkDataHull);
                } else {
                    mCacheEntry = mParser.doParse(data, mCacheDataHull);
                }
            }

        } else {
            throw new VolleyException();
        }
    }

}
