/*
 * Stand-in for the Alipay mobile payment SDK, written from the app's calls only.
 * A billing stand-in: no Alipay app or payment service is reached and every payment ends unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Result in the SDK's form; 6001 is "cancelled by the user", so nothing was paid. */
    private static final String UNPAID = "resultStatus={6001};memo={stand-in: no payment was made};result={}";

    public PayTask(Activity activity) {
    }

    /**
     * The real SDK blocks here while the user pays, so callers run it off the main thread.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return UNPAID;
    }
}
