package com.obvaza.dada.volley;

import android.text.TextUtils;

import com.obvaza.dada.bean.BaseBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.parser.BaseParser;
import com.obvaza.dada.volley.VolleyResponse.CacheResponseState;
import com.obvaza.dada.volley.VolleyResponse.NetworkResponseState;
import com.obvaza.dada.volley.VolleyResponse.ResponseSupplier;
import com.obvaza.dada.volley.exception.VolleyException;
import com.obvaza.dada.volley.listener.OnEntryResponse;
import com.obvaza.dada.volley.listener.VolleyCache;
import com.obvaza.dada.volley.toolbox.ParameterBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: url, post params, parser and callback, built as a chain and ended with add(). The
 * dispatchers and the delivery read the package-private fields directly.
 */
public abstract class VolleyRequest<T extends BaseBean> {

    /**
     * AUTO sends a POST when there is a body and a GET otherwise (HurlStack).
     */
    public enum HttpRequestMethod {
        GET, POST, AUTO
    }

    /**
     * Which legs run, and in what order. CACHE_THEN_NETROWK keeps its old spelling.
     */
    public enum RequestManner {
        NETWORK_ONLY, CACHE_ONLY, CACHE_THEN_NETROWK, CACHE_FAIL_THEN_NETWORK, NETWORK_THEN_CACHE
    }

    public enum RequestPriority {
        IMMEDIATE, HIGH, NORMAL
    }

    // 毫秒。0 would wait forever and block a dispatcher thread.
    private static final int DEFAULT_TIMEOUT_MS = 15 * 1000;

    long mAddToQueueTime;
    RequestManner mRequestType = RequestManner.NETWORK_ONLY;
    // Never null: failure branches of the callers read errorMsg.
    DataHull mCacheDataHull = new DataHull();
    DataHull mNetWorkDataHull = new DataHull();
    T mNetworkEntry;
    T mCacheEntry;
    BaseParser<? extends T> mParser;
    Map<String, String> mHeadMap;
    int mConnectTimeOut = DEFAULT_TIMEOUT_MS;
    int mReadTimeOut = DEFAULT_TIMEOUT_MS;
    HttpRequestMethod mHttpRequestMethod = HttpRequestMethod.AUTO;

    private String mUrl;
    private final Map<String, String> mPostParams = new LinkedHashMap<String, String>();
    private OnEntryResponse<T> mCallback;
    private volatile boolean mCanceled = false;
    private volatile boolean mFinished = false;
    private boolean mCacheSuccess = false;
    private long mClientConsumeTime;
    private long mRequestNetConsumeTime;

    public abstract VolleyRequest<T> add();

    public abstract VolleyResult<T> syncFetch();

    protected abstract void parse(VolleyResponse response, ResponseSupplier responseSupplier)
            throws VolleyException;

    public VolleyRequest<T> setUrl(String url) {
        mUrl = url;
        return this;
    }

    public VolleyRequest<T> addPostParam(String key, String value) {
        mPostParams.put(key, value);
        return this;
    }

    public VolleyRequest<T> setParser(BaseParser<? extends T> parser) {
        mParser = parser;
        return this;
    }

    public VolleyRequest<T> setCallback(OnEntryResponse<T> callback) {
        mCallback = callback;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public RequestPriority getPriority() {
        return RequestPriority.NORMAL;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Marks the request done. It may run more than once, and it keeps the callback, because a
     * PRE_FAIL is delivered after it.
     */
    public void finish() {
        mFinished = true;
    }

    public void setRequestType(RequestManner requestType) {
        mRequestType = requestType;
    }

    /**
     * A request needs a url; a missing parser is tolerated (HttpRequest.parse).
     */
    public boolean isValidateSuccess() {
        return !TextUtils.isEmpty(mUrl);
    }

    /**
     * No request keeps a cache yet, so a cache leg reports ERROR.
     */
    public VolleyCache<?> getVolleyCache() {
        return null;
    }

    public T getCacheEntry() {
        return mCacheEntry;
    }

    public void setCacheEntry(T entry) {
        mCacheEntry = entry;
    }

    public void setCacheSuccess() {
        mCacheSuccess = true;
    }

    public void setClientConsumeTime(long time) {
        mClientConsumeTime = time;
    }

    public void setRequestNetConsumeTime(long time) {
        mRequestNetConsumeTime = time;
    }

    public boolean isShowTag() {
        return false;
    }

    public String getTag() {
        return mUrl;
    }

    /**
     * The post params, url-encoded; null when there are none, so HurlStack sends a GET.
     */
    public byte[] getPostBody() {
        return ParameterBuilder.getByteArrayParams(mPostParams);
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public void deliverNetworkResponse(NetworkResponseState state) {
        if (mCallback != null) {
            mCallback.onNetworkResponse(this, mNetworkEntry, mNetWorkDataHull, state);
        }
    }

    public void deliverCacheResponse(CacheResponseState state) {
        if (mCallback != null) {
            mCallback.onCacheResponse(this, mCacheEntry, mCacheDataHull, state);
        }
    }
}
