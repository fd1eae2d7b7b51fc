/*
 * Base of the response parsers. doParse turns the raw response string into a JSON object and
 * copies its code and errorMsg into the optional DataHull. It then lets the subclass build the
 * result in one of two ways. Either preParse answers from the whole response, or parseOriginData
 * sees the whole response and parse then receives the datas object.
 */
package com.obvaza.dada.parser;

import android.text.TextUtils;

import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.volley.exception.VolleyException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {
    public BaseParser() {
    }

    /**
     * A non-null return here skips parseOriginData and parse entirely. The default null keeps the
     * datas path.
     */
    public T preParse(JSONObject data) {
        return null;
    }

    public void parseOriginData(JSONObject data){

    }

    public abstract T parse(JSONObject data) ;

    public T doParse(String responseString, DataHull hull) throws VolleyException {
        // Empty input and unparseable JSON both surface as a VolleyException, so callers handle
        // one failure type.
        if (TextUtils.isEmpty(responseString)) throw new VolleyException();

        JSONObject result = null;
        try {
            // 数据解析的前返回的状态码和error_msg
            result = new JSONObject(responseString);
        } catch (JSONException e) {
            throw new VolleyException();
        } catch (NumberFormatException e) {
            throw new VolleyException();
        }
        if (isNull(result)) throw new VolleyException();

        if (hull != null) {
            // A response without "code" is recorded as CODE_SUCCESS.
            hull.code = result.optInt("code", DataHull.CODE_SUCCESS);
            hull.errorMsg = result.optString("errorMsg");
        }

        T t = preParse(result);
        if(t == null){
            parseOriginData(result);
            JSONObject dataObj = result.optJSONObject("datas");
            // A missing or JSON-null datas object returns null, after parseOriginData has already
            // run.
            if(isNull(dataObj)){
                return  null;
            }
            t = parse(dataObj);
        }
        return t;
    }

    /**
     * An empty array is treated the same as a missing one.
     */
    protected boolean isNull(JSONArray array) {
        return array == null || array.length() == 0;
    }

    protected boolean isNull(JSONObject object) {
        return object == null || JSONObject.NULL.equals(object);
    }

}
