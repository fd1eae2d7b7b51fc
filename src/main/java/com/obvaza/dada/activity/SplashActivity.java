/*
 * Shows a splash screen for two seconds, then opens the main screen on its home tab and closes
 * itself. During those two seconds it shows an advert picture from the disk cache if one was
 * stored before. It also asks the server for the current advert. The stored advert URL links the
 * two steps: the network callback writes it and downloads the picture, and the next launch reads
 * it back to show the picture.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.obvaza.dada.R;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.AdvPicBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.imagedownload.ImageDownloader;
import com.obvaza.dada.parser.AdvPicParser;
import com.obvaza.dada.utils.BaseTypeUtils;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

public class SplashActivity extends Activity {
    /**
     * Milliseconds the splash stays up before the main screen is opened.
     */
    private static final long DELAY = 2000;

    private ImageView imageView;
    /**
     * Built when the activity instance is created, so the delayed launch runs on that thread;
     * onDestroy empties its queue.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        imageView = findViewById(R.id.splash);
        // The cached picture is shown first; the request below only refreshes the stored URL and
        // downloads the file, so a new advert appears on a later launch, not on this screen.
        loadAdvPic();
        requestAdvPic();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.launch(SplashActivity.this, R.id.rb_home);
                SplashActivity.this.finish();
            }
        }, DELAY);
    }

    /**
     * Reads only from disk; with no stored URL or no cached file the layout's own image stays.
     */
    private void loadAdvPic() {
        String advUrl = DataHelper.getAdUrl();
        if (!TextUtils.isEmpty(advUrl)) {
            Bitmap bitmap = ImageDownloader.getInstance().getBitmapFromDisk(advUrl);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private void requestAdvPic() {
        new HttpRequest<AdvPicBean>()
                .setUrl(UrlMaker.getAdvList())
                .setParser(new AdvPicParser())
                .setCallback(new SimpleResponse<AdvPicBean>() {

                    @Override
                    public void onNetworkResponse(VolleyRequest<AdvPicBean> request, AdvPicBean response, DataHull dataCache,
                                                  VolleyResponse.NetworkResponseState state) {
                        // A failed request leaves the stored URL as it was, so the last advert
                        // keeps showing on later launches.
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                            // Only the first picture of the list is used; when it gives no URL,
                            // the stored URL is cleared so later launches show no cached advert.
                            String advUrl = BaseTypeUtils.getElementFromList(response.picList, 0);
                            if (!TextUtils.isEmpty(advUrl)) {
                                DataHelper.setAdUrl(advUrl);
                                ImageDownloader.getInstance().download(advUrl);
                            } else {
                                DataHelper.setAdUrl("");
                            }
                        }
                    }
                }).add();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push library's resume and pause calls are kept paired across the two callbacks
        // below.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Left before the delay ended: the main screen is not opened after all.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
