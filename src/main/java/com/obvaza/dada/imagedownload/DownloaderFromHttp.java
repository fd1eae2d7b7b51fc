/*
 * Fetches a URL over HttpURLConnection with 20 second connect and read timeouts. One method
 * streams the response body into a caller's OutputStream; the other collects it into a byte array.
 * Both accept only non-empty URLs starting with "http", which also admits https. Any other URL
 * gets false or null without a connection being opened. Errors are logged and reported only
 * through the return value.
 */
package com.obvaza.dada.imagedownload;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http协议下载图片
 */
public class DownloaderFromHttp {
    public static boolean download(String url, OutputStream outputStream) {
        boolean result = false;
        
        // Once a URL passes this check, the caller's stream is always closed in finally, so the
        // caller must not write to it afterwards.
        if(!TextUtils.isEmpty(url) && url.startsWith("http")) {
            HttpURLConnection urlConnection = null;
            BufferedOutputStream out = null;
            BufferedInputStream in = null;
            try {
                  urlConnection = (HttpURLConnection) new URL(url).openConnection();
                  urlConnection.setConnectTimeout(20 * 1000);
                  urlConnection.setReadTimeout(20 * 1000);
                  in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
                  out = new BufferedOutputStream(outputStream, 8 * 1024);

                  int b;
                  // Copies one byte at a time; the 8 KB buffers on both sides batch the underlying
                  // reads and writes.
                  while ((b = in.read()) != -1) {
                      out.write(b);
                  }
                  
                  // Set only after the whole body has been copied, so any IOException, including a
                  // timeout, leaves the result false.
                  result = true;
              } catch (final IOException e) {
                  e.printStackTrace();
              } finally {
                  if (urlConnection != null) {
                      urlConnection.disconnect();
                  }
                  try {
                      // Closing the buffered wrapper flushes it and closes outputStream; when the
                      // wrapper was never created, the raw stream is closed directly.
                      if (out != null) {
                          out.close();
                      } else {
                          outputStream.close();
                      }
                      if (in != null) {
                          in.close();
                      }
                  } catch (final IOException e) {
                      e.printStackTrace();
                  }
              }
        }
        
        
        return result;
    }
    
    public static byte[] download(String url) {
        byte[] result = null;
        
        if(!TextUtils.isEmpty(url) && url.startsWith("http")) {
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                // Same timeouts as the streaming variant.
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(20 * 1000);
                conn.setReadTimeout(20 * 1000);
                is = conn.getInputStream();
                
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int readed;
                // Reads one byte at a time and keeps the whole response in memory.
                while((readed = is.read()) != -1){
                    baos.write(readed);;
                }
                
                result = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }  finally{
                if(conn != null){
                    conn.disconnect();
                }
                if(is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return result;
    }
}
