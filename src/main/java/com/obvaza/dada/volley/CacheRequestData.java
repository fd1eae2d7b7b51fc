/*
 * Reads a request's cached data and turns it into either a returned VolleyCacheResult (synchronous
 * mode) or a posted response or error (asynchronous mode). start checks cancellation, then
 * validation, then fetches from the request's VolleyCache. fetchResponseFromCache picks the read
 * by cache type. parseResponse sends database entries to checkDbCache, which uses the stored bean
 * directly, and disk entries to checkDiskCache, which runs the request's parser on the stored
 * text. In asynchronous mode every path returns null; in synchronous mode failures return a null
 * entry together with the request's cache data hull.
 */
package com.obvaza.dada.volley;

import com.obvaza.dada.bean.BaseBean;
import com.obvaza.dada.utils.LogInfo;
import com.obvaza.dada.volley.VolleyResponse.CacheResponseState;
import com.obvaza.dada.volley.VolleyResponse.ResponseSupplier;
import com.obvaza.dada.volley.VolleyResult.VolleyCacheResult;
import com.obvaza.dada.volley.listener.ResponseDelivery;
import com.obvaza.dada.volley.listener.VolleyCache;
import com.obvaza.dada.volley.toolbox.VolleyDbCache;
import com.obvaza.dada.volley.toolbox.VolleyDiskCache;
import com.obvaza.dada.volley.toolbox.VolleyNoCache;

@SuppressWarnings({"rawtypes", "unchecked"})
public class CacheRequestData<T extends BaseBean> extends
        BaseRequestData<T> {

    // true makes start return a filled VolleyCacheResult to the caller; false makes it deliver
    // through the ResponseDelivery and return null.
    private final boolean mIsSync;

    public CacheRequestData(ResponseDelivery delivery, boolean isSync) {
        super(VolleyResponse.ResponseSupplier.CACHE, delivery);
        this.mIsSync = isSync;
    }

    public VolleyCacheResult<T> start(VolleyRequest<T> request) {
        VolleyCacheResult<T> result = null;
        // A canceled request has already been finished by isCanceled. Synchronous callers get
        // IGNORE, and asynchronous callers get nothing posted.
        if (isCanceled(request)) {
            if (mIsSync) {
                result = new VolleyCacheResult<T>(null,
                        request.mCacheDataHull,
                        CacheResponseState.IGNORE);
            } else {
                result = null;
            }
        } else if (!isValidateSuccess(request)) {
            if (mIsSync) {
                result = new VolleyCacheResult<T>(null,
                        request.mCacheDataHull,
                        CacheResponseState.ERROR);
            } else {
                result = null;
            }
        } else {
            VolleyResponse response = fetchResponseFromCache(request);
            // A response whose success flag is false is reported as a cache ERROR: returned in
            // synchronous mode, posted in asynchronous mode.
            if (!isResponseAvailabe(request, response)) {
                if (mIsSync) {
                    result = new VolleyCacheResult<T>(null,
                            request.mCacheDataHull,
                            CacheResponseState.ERROR);
                } else {
                    postError(request, CacheResponseState.ERROR);
                    result = null;
                }
            } else {
                result = parseResponse(request, response);
            }
        }
        return result;
    }

    private VolleyResponse fetchResponseFromCache(VolleyRequest<?> request) {
        VolleyResponse response = null;
        // Requests without a cache, those using VolleyNoCache, and any unknown cache type all get
        // a response built only from the CACHE supplier.
        if (request == null || request.getVolleyCache() == null) {
            response = new VolleyResponse(ResponseSupplier.CACHE);
        } else {
            VolleyCache<?> cache = request.getVolleyCache();
            if (cache instanceof VolleyNoCache) {
                response = new VolleyResponse(ResponseSupplier.CACHE);
            } else if (cache instanceof VolleyDiskCache) {
                response = new VolleyResponse(
                        ((VolleyDiskCache) cache).get(request),
                        ResponseSupplier.CACHE);
            } else if (cache instanceof VolleyDbCache) {
                // The database entry is wrapped only when it is a BaseBean; any other object, null
                // included, falls back to the supplier-only response.
                Object entry = cache.get(request);
                if (entry instanceof BaseBean) {
                    response = new VolleyResponse((BaseBean) entry,
                            ResponseSupplier.CACHE);
                } else {
                    response = new VolleyResponse(ResponseSupplier.CACHE);
                }
            } else {
                response = new VolleyResponse(
                        ResponseSupplier.CACHE);
            }
        }
        return response;
    }

    private VolleyCacheResult<T> parseResponse(VolleyRequest<T> request,
                                               VolleyResponse response) {
        VolleyCacheResult<T> result = null;
        // The cache type is checked again here to decide how the response becomes an entry; a type
        // that is neither database nor disk is treated as an error.
        if (request.getVolleyCache() instanceof VolleyDbCache) {
            result = checkDbCache(request, response);
        } else if (request.getVolleyCache() instanceof VolleyDiskCache) {
            result = checkDiskCache(request, response);
        } else {
            if (mIsSync) {
                result = new VolleyCacheResult<T>(null,
                        request.mCacheDataHull,
                        CacheResponseState.ERROR);
            } else {
                postError(request, CacheResponseState.ERROR);
                result = null;
            }
        }
        return result;
    }

    private VolleyCacheResult<T> checkDbCache(VolleyRequest<T> request,
                                              VolleyResponse response) {
        VolleyCacheResult<T> result = null;
        if (response.entry instanceof BaseBean) {
            // The unchecked cast relies on the database cache holding a bean of the request's own
            // type T.
            request.setCacheEntry((T) response.entry);
            request.setCacheSuccess();
            if (mIsSync) {
                result = new VolleyCacheResult<T>(
                        request.getCacheEntry(), request.mCacheDataHull,
                        CacheResponseState.SUCCESS);
            } else {
                // 如果是异步则分发事件。
                if (request.isShowTag()) {
                    LogInfo.log("request_time", request.getTag() + " 缓存回调开始!");
                }
                postResponse(request);
                result = null;
            }
        } else {
            if (mIsSync) {
                result = new VolleyCacheResult<T>(null,
                        request.mCacheDataHull,
                        CacheResponseState.ERROR);
            } else {
                postError(request, CacheResponseState.ERROR);
                result = null;
            }
        }
        return result;
    }

    private VolleyCacheResult<T> checkDiskCache(VolleyRequest<T> request,
                                                VolleyResponse response) {
        VolleyCacheResult<T> result = null;
        try {
            // Parse errors are only printed. Success is judged afterwards by whether a BaseBean
            // sits in the cache entry, so a throw that leaves no entry becomes ERROR.
            request.parse(response, ResponseSupplier.CACHE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (request.getCacheEntry() instanceof BaseBean) {
            request.setCacheSuccess();
            // The raw cached text is kept in the hull alongside the parsed entry.
            request.mCacheDataHull.sourceData = response.data;
            if (mIsSync) {
                result = new VolleyCacheResult<T>(
                        request.getCacheEntry(), request.mCacheDataHull,
                        CacheResponseState.SUCCESS);
            } else {
                // 如果是异步则分发事件。
                if (request.isShowTag()) {
                    LogInfo.log("request_time", request.getTag() + " 缓存回调开始!");
                }
                postResponse(request);
                result = null;
            }
        } else {
            if (mIsSync) {
                result = new VolleyCacheResult<T>(null,
                        request.mCacheDataHull,
                        CacheResponseState.ERROR);
            } else {
                postError(request, CacheResponseState.ERROR);
                result = null;
            }
        }
        return result;
    }
}
