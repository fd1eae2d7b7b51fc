/*
 * Turns a string map into a URL-encoded form body, with UTF-8 encoded key=value pairs joined by
 * '&'. The result is the body's UTF-8 bytes, or null when the map is empty or encoding throws.
 */
package com.obvaza.dada.volley.toolbox;

import android.text.TextUtils;

import com.obvaza.dada.utils.BaseTypeUtils;

import java.net.URLEncoder;
import java.util.Map;

public class ParameterBuilder{
   
    private static final String ENCODING = "UTF-8";
    private static final String LOG_TAG_LETVHTTP = "LetvHttp";
    
    public static byte[] getByteArrayParams(Map<String, String> params) {
        byte[] arrayByte = null;
        if (!BaseTypeUtils.isMapEmpty(params)) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();//提交时的参数名称
                    String value = entry.getValue();//值
                    // Entries with a null or empty key or value are skipped, so {"a":"1","b":""}
                    // gives "a=1&" here and "a=1" after trimming.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        encodedParams.append(URLEncoder.encode(key, ENCODING));
                        encodedParams.append('=');
                        encodedParams.append(URLEncoder.encode(value, ENCODING));
                        encodedParams.append('&');
                    }
                }
                String str = encodedParams.toString();
                // drop the trailing '&'
                if (!TextUtils.isEmpty(str) && str.length() > 0) {
                    arrayByte = str.substring(0, str.length() - 1).getBytes(ENCODING);
                } else {
                    // Reached only when every entry was skipped, so the method returns an empty
                    // array rather than null.
                    arrayByte = encodedParams.toString().getBytes(ENCODING);
                }
            } catch (Exception e) {
                // arrayByte is assigned only after getBytes succeeds, so a failure here makes the
                // method return null.
                e.printStackTrace();
            }
        }
        return arrayByte;
    }
}
