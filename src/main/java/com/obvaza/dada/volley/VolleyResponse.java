package com.obvaza.dada.volley;

import android.text.TextUtils;

import com.obvaza.dada.bean.BaseBean;

/**
 * What one leg fetched: the raw text (network, disk cache) or a bean (db cache). success tells
 * whether there is anything to parse.
 */
public class VolleyResponse {

    public enum ResponseSupplier {
        NETWORK, CACHE
    }

    /**
     * NETWORK_ERROR: no usable answer from the server. RESULT_ERROR: the answer parsed to no entry,
     * could not be parsed, or carried a code other than 200.
     */
    public enum NetworkResponseState {
        SUCCESS, NETWORK_ERROR, RESULT_ERROR, PRE_FAIL, IGNORE
    }

    public enum CacheResponseState {
        SUCCESS, ERROR, IGNORE
    }

    public final ResponseSupplier supplier;
    public String data;
    public BaseBean entry;
    public boolean success;

    public VolleyResponse(ResponseSupplier supplier) {
        this.supplier = supplier;
        this.success = false;
    }

    public VolleyResponse(String data, ResponseSupplier supplier) {
        this.supplier = supplier;
        this.data = data;
        this.success = !TextUtils.isEmpty(data);
    }

    public VolleyResponse(BaseBean entry, ResponseSupplier supplier) {
        this.supplier = supplier;
        this.entry = entry;
        this.success = entry != null;
    }
}
