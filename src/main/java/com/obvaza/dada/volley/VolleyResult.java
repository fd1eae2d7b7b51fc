/*
 * Holds what a synchronous fetch hands back: the parsed entry, the data hull and the leg's state;
 * the nested class holds the same three for a cache leg.
 */
package com.obvaza.dada.volley;

import com.obvaza.dada.bean.BaseBean;
import com.obvaza.dada.bean.DataHull;

/**
 * Result of a synchronous network leg.
 */
public class VolleyResult<T extends BaseBean> {

    /**
     * May be null even when the state is not SUCCESS; a SUCCESS result from NetworkRequestData
     * always has it set.
     */
    public final T entry;
    public final DataHull hull;
    public final VolleyResponse.NetworkResponseState state;

    public VolleyResult(T entry, DataHull hull, VolleyResponse.NetworkResponseState state) {
        this.entry = entry;
        this.hull = hull;
        this.state = state;
    }

    /**
     * Result of a synchronous cache leg.
     */
    public static class VolleyCacheResult<T extends BaseBean> {

        public final T entry;
        public final DataHull hull;
        public final VolleyResponse.CacheResponseState state;

        public VolleyCacheResult(T entry, DataHull hull, VolleyResponse.CacheResponseState state) {
            this.entry = entry;
            this.hull = hull;
            this.state = state;
        }
    }
}
