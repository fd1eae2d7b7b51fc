/*
 * Application subclass that stores itself in a static field during onCreate so getInstance can
 * reach it. It creates a Handler on the main thread and starts JPush with debug mode taken from
 * mIsDebug. It also holds public mutable fields that screens share.
 */
package com.obvaza.dada;

import android.app.Application;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

public class DadaApplication extends Application {

    public boolean mIsDebug = false;
    public Handler mHandler;
    public boolean mShouldClearToken;
    /*
     * Mark Id for get location information.
	 */
    public String mMarkId = "0";
    public String mMarkName = "";
    public String city = "";
    public String district = "";

    
    private static DadaApplication instance = null;
    
    public static DadaApplication getInstance() {
    	return instance;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = DadaApplication.this;
		
		mHandler = new Handler();
		
		JPushInterface.setDebugMode(mIsDebug);
		JPushInterface.init(DadaApplication.this);
	}
}
