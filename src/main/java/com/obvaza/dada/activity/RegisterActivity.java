/*
 * Registers a new account from a phone number, a verification code and a password typed twice.
 * Tapping the fetch button posts the number for a code; on success it starts a countdown that
 * mHandler drives one tick per second, and repeat requests are blocked until the countdown ends.
 * Tapping register checks every field locally and then posts them all. On success it saves the
 * returned token, user name and avatar, syncs the push registration id, and finishes with
 * RESULT_OK. The remaining taps open the login screen or the privacy and terms pages.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.R;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.OperateBean;
import com.obvaza.dada.bean.UserBean;
import com.obvaza.dada.bean.VerCodeBean;
import com.obvaza.dada.constant.RegisterConstant;
import com.obvaza.dada.constant.RequestCodeConstant;
import com.obvaza.dada.parser.OperateParser;
import com.obvaza.dada.parser.UserParser;
import com.obvaza.dada.parser.VerCodeParser;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * From an Activity, registration starts for result with request code REGISTER, so the caller gets
     * RESULT_OK once registration succeeds. Any other context starts it without waiting for a
     * result.
     */
    public static void launch(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(context, RegisterActivity.class), RequestCodeConstant.REGISTER);
        } else {
            context.startActivity(new Intent(context, RegisterActivity.class));
        }
    }

    private EditText mPhoneEdit;
    private EditText mVerCodeEdit;
    private EditText mPsdEdit;
    private EditText mPsdAgainEdit;
    private TextView mVCodeView;

    /**
     * Countdown length in handler ticks. Ticks are posted 1000 ms apart, so the countdown runs for
     * about 60 seconds.
     */
    private static final int VCODE_TIME = 60;
    /**
     * Equals VCODE_TIME while no countdown is running. Any lower value means a countdown is on
     * screen.
     */
    private int mVcodeCountDown = VCODE_TIME;

    @Override
    protected int getContentId() {
        return R.layout.activity_register;
    }

    @Override
    protected int getChildContentId() {
        return 0;
    }

    @Override
    protected void requestData() {
    }

    @Override
    protected void init() {
        mPhoneEdit = getViewById(R.id.register_phone);
        mVerCodeEdit = getViewById(R.id.register_ver_code);
        mPsdEdit = getViewById(R.id.register_psd);
        mPsdAgainEdit = getViewById(R.id.register_psd_again);
        mVCodeView = getViewById(R.id.register_fetch_ver_code);
        mVCodeView.setOnClickListener(this);
        getViewById(R.id.register_btn).setOnClickListener(this);
        getViewById(R.id.register_login).setOnClickListener(this);
        getViewById(R.id.register_privacy).setOnClickListener(this);
        getViewById(R.id.register_tos).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.register_fetch_ver_code:
            // Only emptiness is checked here; the phone number's format is left to the server.
            if (TextUtils.isEmpty(mPhoneEdit.getText())) {
                ToastUtils.showToast(R.string.enter_phone);
                return;
            }

            // Taps during a running countdown are ignored, so at most one code request is in
            // flight per countdown.
            if (mVcodeCountDown == VCODE_TIME) {
                requestVerCode();
            }
            break;
        case R.id.register_btn:
            // Fields are checked top to bottom and the first empty one stops the tap. Both
            // password fields report the same message.
            if (TextUtils.isEmpty(mPhoneEdit.getText())) {
                ToastUtils.showToast(R.string.enter_phone);
                return;
            }
            if (TextUtils.isEmpty(mVerCodeEdit.getText())) {
                ToastUtils.showToast(R.string.enter_verification_code);
                return;
            }
            if (TextUtils.isEmpty(mPsdEdit.getText())) {
                ToastUtils.showToast(R.string.enter_psd);
                return;
            }
            if (TextUtils.isEmpty(mPsdAgainEdit.getText())) {
                ToastUtils.showToast(R.string.enter_psd);
                return;
            }
            // TextUtils.equals compares the text contents. For example, "abc1" against "abc2"
            // shows psd_not_equal, while two identical entries go on to requestRegister.
            if (!TextUtils.equals(mPsdEdit.getText(), mPsdAgainEdit.getText())) {
                ToastUtils.showToast(R.string.psd_not_equal);
                return;
            }

            requestRegister();
            break;
        case R.id.register_login:
            // finish() takes registration off the back stack, so going back from login does not
            // return here.
            LoginActivity.launch(this);
            this.finish();
            break;
        case R.id.register_privacy:
            WebViewActivity.launch(this, WebViewActivity.PRIVATE, R.string.privacy);
            break;
        case R.id.register_tos:
            WebViewActivity.launch(this, WebViewActivity.SERVICE, R.string.tos);
            break;
        }
    }

    private void requestVerCode() {
        showLoadingDialog();
        // The loading dialog is dismissed in the callback on every outcome, so it never stays up
        // after a reply.
        new HttpRequest<VerCodeBean>().setUrl(UrlMaker.getVerCode())
                .addPostParam("mobile", mPhoneEdit.getText().toString()).addPostParam("type", RegisterConstant.TYPE_REGISTER)
                .setParser(new VerCodeParser()).setCallback(new SimpleResponse<VerCodeBean>() {

                    @Override
                    public void onNetworkResponse(VolleyRequest<VerCodeBean> request, VerCodeBean result, DataHull hull,
                            VolleyResponse.NetworkResponseState state) {
                        dismissLoadingDialog();
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                            // Starts the countdown. The first tick runs at once and drops 60 to
                            // 59, and each later tick posts the next one.
                            mHandler.sendEmptyMessage(0);
                        } else {
                            ToastUtils.showToast(R.string.fetch_ver_code_fail);
                        }
                    }
                }).add();
    }

    private void requestRegister() {
        showLoadingDialog();
        new HttpRequest<UserBean>().setUrl(UrlMaker.getRegister()).addPostParam("mobile", mPhoneEdit.getText().toString())
                .addPostParam("password", mPsdEdit.getText().toString())
                .addPostParam("password_confirm", mPsdAgainEdit.getText().toString())
                .addPostParam("mobile_code", mVerCodeEdit.getText().toString()).addPostParam("type", RegisterConstant.TYPE_REGISTER)
                .addPostParam("client", "android").setParser(new UserParser())
                .setCallback(new SimpleResponse<UserBean>() {

                    @Override
                    public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result, DataHull hull,
                            VolleyResponse.NetworkResponseState state) {
                        dismissLoadingDialog();
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                            ToastUtils.showToast(R.string.register_success);
                            // The token must be stored before requesySyncJPush runs, because that
                            // method reads it back through DataHelper.getToken().
                            DataHelper.setToken(result.token);
                            DataHelper.setUserName(result.userName);
                            DataHelper.setAvatar(result.avatar);
                            // Fire-and-forget: its callback is a plain SimpleResponse, so this
                            // screen finishes without waiting for the sync.
                            requesySyncJPush();
                            // RESULT_OK tells a caller that launched with request code REGISTER that
                            // the user is now registered.
                            setResult(RESULT_OK);
                            RegisterActivity.this.finish();
                        } else {
                            // The hull goes to the toast together with register_error as the
                            // message id.
                            ToastUtils.showToast(hull, R.string.register_error);
                        }
                    }
                }).add();
    }

    private void requesySyncJPush() {
        new HttpRequest<OperateBean>().setUrl(UrlMaker.getSyncJPush()).addPostParam("key", DataHelper.getToken())
                .addPostParam("registration_id", JPushInterface.getRegistrationID(DadaApplication.getInstance()))
                .setParser(new OperateParser()).setCallback(new SimpleResponse<OperateBean>()).add();
    }

    /**
     * Each message lowers the count by one. Above zero, it shows the count and posts itself again
     * 1000 ms later. At zero, it restores VCODE_TIME and the fetch label, which re-enables
     * fetching. For example, the labels run from 59 down to 1, and then the reset happens about 60
     * seconds after the code was sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mVcodeCountDown--;
            if (mVcodeCountDown == 0) {
                mVcodeCountDown = VCODE_TIME;
                mVCodeView.setText(R.string.fetch_verification_code);
            } else {
                // Shows the remaining count followed by a unit suffix.
                mVCodeView.setText(mVcodeCountDown + "秒");
                this.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code LOGIN is passed on to this screen's own caller, and this
        // screen closes too.
        if (resultCode == RESULT_OK && requestCode == RequestCodeConstant.LOGIN) {
            setResult(RESULT_OK);
            RegisterActivity.this.finish();
        }
    }

    @Override
    public String getActivityName() {
        return RegisterActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
