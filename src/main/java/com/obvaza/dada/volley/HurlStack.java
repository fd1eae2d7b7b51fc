/*
 * Performs one HTTP exchange with HttpURLConnection and returns the body as a string, or null for
 * an empty URL, a non-2xx status, a missing stream or any exception. It opens the connection with
 * the request's timeouts, copies the request's header map, chooses GET or POST from the request
 * method and writes the body when there is one. Once the connection is opened, the finally block
 * disconnects it on every exit path, including the early returns.
 */
package com.obvaza.dada.volley;

import android.text.TextUtils;

import com.obvaza.dada.utils.LogInfo;
import com.obvaza.dada.volley.VolleyRequest.HttpRequestMethod;
import com.obvaza.dada.volley.listener.HttpStack;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HurlStack extends HttpStack {

    @Override
    public String performRequest(VolleyRequest<?> request) {
        String dataJson = null;
        String url = request.getUrl();
        if (TextUtils.isEmpty(url)) {
            dataJson = null;
        } else {
            HttpURLConnection connection = null;
            try {
                URL reqUrl = new URL(url);
                connection = openConnection(reqUrl, request);
                Map<String, String> headersMap = request.mHeadMap;
                if (headersMap != null && headersMap.size() > 0) {
                    Set<String> keys = headersMap.keySet();
                    for (String key : keys) {
                        String value = headersMap.get(key);
                        connection.addRequestProperty(key, value);
                    }
                }
                setConnectionParametersForRequest(connection, request);
                // 非2xx的响应码视为失败。
                int responseCode = connection.getResponseCode();
                // For example, 204 passes and its stream is read, while 304 or 404 returns null,
                // which BasicNetwork turns into a VolleyException.
                if (responseCode < 200 || responseCode > 299) {

                    LogInfo.log("volley", "statusCode:" + responseCode);
                    return null;
                }
                InputStream is = connection.getInputStream();
                if (is == null) {
                    return null;
                }
                return entityToString(is);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }
        }
        return dataJson;

    }

    private HttpURLConnection openConnection(URL url, VolleyRequest<?> request)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(request.mConnectTimeOut);
        connection.setReadTimeout(request.mReadTimeOut);
        // HttpURLConnection's own HTTP cache is disabled; input is enabled so the body can be
        // read.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    private void setConnectionParametersForRequest(HttpURLConnection connection,
                                                   VolleyRequest<?> request) throws Exception {
        HttpRequestMethod method = request.mHttpRequestMethod;
        // A GET request never writes a body, even when the request has one.
        if (method == HttpRequestMethod.GET) {
            connection.setRequestMethod("GET");
        } else if (method == HttpRequestMethod.POST) {
            connection.setRequestMethod("POST");
            // POST is sent even with a null body; addBodyIfExists then writes nothing.
            addBodyIfExists(connection, request, request.getPostBody());
        } else {
            // Methods other than GET and POST are decided by the body: no body sends GET, and a
            // body sends POST with that body.
            byte[] data = request.getPostBody();
            if (request.isShowTag()) {
                LogInfo.log("request_time", request.getTag() + " 获取body!");
            }
            if (data == null) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                addBodyIfExists(connection, request, data);
            }
        }
    }

    private void addBodyIfExists(HttpURLConnection connection,
                                 VolleyRequest<?> request, byte[] data) throws Exception {
        if (data != null) {
            // setDoOutput and the Content-Type header have to be set before getOutputStream,
            // because opening the stream connects and fixes the headers.
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type",
                    request.getBodyContentType());
            DataOutputStream out = new DataOutputStream(
                    connection.getOutputStream());
            if (request.isShowTag()) {
                LogInfo.log("request_time", request.getTag() + " 获取outstream!");
            }

            out.write(data);
            // Closing the stream completes the body before getResponseCode reads the reply.
            out.close();
        }
    }
}
