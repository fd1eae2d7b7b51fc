/*
 * Login screen with two modes, password or SMS code, toggled by the switch link. Both modes post
 * the phone number and either the password or the code to one login URL, with a type field of 1 or
 * 2. Fetching a code starts a 60-second countdown on mHandler, and new fetches are blocked until
 * it runs out. On success the token, user name and avatar are saved and the push registration id
 * is synced. The screen then finishes with RESULT_OK.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.R;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.UserBean;
import com.obvaza.dada.bean.VerCodeBean;
import com.obvaza.dada.constant.RegisterConstant;
import com.obvaza.dada.constant.RequestCodeConstant;
import com.obvaza.dada.parser.OperateParser;
import com.obvaza.dada.parser.UserParser;
import com.obvaza.dada.parser.VerCodeParser;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.utils.UserTools;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Countdown length in seconds. mVcodeCountDown equals this only while no countdown is running,
     * and the fetch button checks for that.
     */
    private static final int VCODE_TIME = 60;
    /**
     * These values are posted as the login type field, so they must match the server's 1 for
     * password and 2 for code.
     */
    private static final int TYPE_PSD_LOGIN = 1;
    private static final int TYPE_VER_CODE_LOGIN = 2;

    private EditText mPhoneEdit;
    private EditText mPsdEdit;
    private EditText mVerCodeEdit;
    private TextView mSwitchView;
    private TextView mVCodeView;
    private View mPsdLoginFrame;
    private View mCodeLoginFrame;
    private View mCodeTipFrame;

    private int mVcodeCountDown = VCODE_TIME;//验证码倒数
    /**
     * A successful login flags the application to clear the token when this is unchecked, and
     * unflags it when checked.
     */
    private boolean mKeekLogin = true;
    private int mType = TYPE_PSD_LOGIN;//登录类型

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it may update views. Each message is one second: it decrements the count and shows the
     * seconds left, then reschedules itself. When the count reaches 0 it resets to VCODE_TIME and
     * restores the fetch label. Starting from 60, the first message shows 59, and the sixtieth
     * restores the label.
     */
    private Handler mHandler = new Handler(){
        @Override public void handleMessage(Message msg) {
            mVcodeCountDown--;
            if (mVcodeCountDown == 0){
                mVcodeCountDown = VCODE_TIME;
                mVCodeView.setText(R.string.fetch_verification_code);
            } else {
                mVCodeView.setText(mVcodeCountDown + "秒");
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * From an Activity it starts for result with request code LOGIN, so the caller learns of a
     * login. Any other context gets no result, and a new task, without which Android refuses it.
     */
    public static void launch(Context context){
        if (context instanceof Activity){
            ((Activity)context).startActivityForResult(new Intent(context,LoginActivity.class), RequestCodeConstant.LOGIN);
        } else {
            context.startActivity(new Intent(context,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override public String getActivityName() {
        return LoginActivity.class.getName();
    }

    @Override public Activity getActivity() {
        return this;
    }

    @Override protected int getContentId() {
        return R.layout.activity_login;
    }

    @Override protected int getChildContentId() {
        return 0;
    }

    @Override protected void init() {
        mPhoneEdit = getViewById(R.id.login_phone);
        mPsdEdit = getViewById(R.id.login_psd);
        mVerCodeEdit = getViewById(R.id.login_ver_code);
        mSwitchView = getViewById(R.id.login_switch);
        mVCodeView = getViewById(R.id.login_fetch_ver_code);
        mPsdLoginFrame = getViewById(R.id.login_psd_frame);
        mCodeLoginFrame = getViewById(R.id.login_ver_code_frame);
        mCodeTipFrame = getViewById(R.id.login_ver_code_tip);

        ((CheckBox)getViewById(R.id.login_keep_status)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Read only when a login succeeds, so the box can still change until that moment.
                mKeekLogin = b;
            }
        });

        findViewById(R.id.login_switch).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_privacy).setOnClickListener(this);
        findViewById(R.id.login_tos).setOnClickListener(this);
        mVCodeView.setOnClickListener(this);
    }

    /**
     * Nothing loads up front; every request here starts from a click.
     */
    @Override protected void requestData() {

    }

    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_switch:
                // Switching only swaps which fields are visible. Text already typed in either
                // field stays.
                if (mType == TYPE_PSD_LOGIN){
                    mType = TYPE_VER_CODE_LOGIN;
                    mPsdLoginFrame.setVisibility(View.GONE);
                    mCodeLoginFrame.setVisibility(View.VISIBLE);
                    mCodeTipFrame.setVisibility(View.VISIBLE);
                    mSwitchView.setText(R.string.psd_login);
                } else {
                    mType = TYPE_PSD_LOGIN;
                    mPsdLoginFrame.setVisibility(View.VISIBLE);
                    mCodeLoginFrame.setVisibility(View.GONE);
                    mCodeTipFrame.setVisibility(View.GONE);
                    mSwitchView.setText(R.string.code_login);
                }
                break;

            case R.id.login_register:
                RegisterActivity.launch(this);
                break;

            case R.id.login_fetch_ver_code:
                // The phone number is checked only for being empty. A tap during the countdown
                // does nothing, because mVcodeCountDown is then below VCODE_TIME.
                if (TextUtils.isEmpty(mPhoneEdit.getText())){
                    ToastUtils.showToast(R.string.enter_phone);
                } else if (mVcodeCountDown == VCODE_TIME) {
                    requestVerCode();
                }
                break;

            case R.id.login_privacy:
                WebViewActivity.launch(this, WebViewActivity.PRIVATE, R.string.privacy);
                break;

            case R.id.login_tos:
                WebViewActivity.launch(this, WebViewActivity.SERVICE, R.string.tos);
                break;

            case R.id.login_btn:
                // Only emptiness is checked, and only for the field of the current mode. The other
                // mode's field is never sent.
                if (TextUtils.isEmpty(mPhoneEdit.getText())){
                    ToastUtils.showToast(R.string.enter_phone);
                } else if(mType == TYPE_PSD_LOGIN && TextUtils.isEmpty(mPsdEdit.getText())){
                    ToastUtils.showToast(R.string.enter_psd);
                } else if(mType == TYPE_VER_CODE_LOGIN && TextUtils.isEmpty(mVerCodeEdit.getText())){
                    ToastUtils.showToast(R.string.enter_verification_code);
                } else {
                    requestLogin();
                }
                break;

        }
    }

    /**
     * The loading dialog closes on every answer. A failure shows the server's message as a long
     * toast, or nothing at all when the message is empty.
     */
    private void requestLogin(){
        showLoadingDialog();
        new HttpRequest<UserBean>()
            .setUrl(UrlMaker.getLogin())
            .addPostParam("username", mPhoneEdit.getText()+"")
            .addPostParam("password", mType == TYPE_PSD_LOGIN ? mPsdEdit.getText()+"" : mVerCodeEdit.getText()+"")
            .addPostParam("client", "android")
            .addPostParam("type", mType+"")//1 密码登录 2 验证码登录
            .setParser(new UserParser())
            .setCallback(new SimpleResponse<UserBean>() {
                @Override public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean result, DataHull rawResponse, VolleyResponse.NetworkResponseState state) {
                    dismissLoadingDialog();
                    if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                        // Stored on the application before the token is saved, so the flag and the
                        // new token go together.
                        DadaApplication.getInstance().mShouldClearToken = !mKeekLogin;
                        DataHelper.setToken(result.token);
                        DataHelper.setUserName(result.userName);
                        DataHelper.setAvatar(result.avatar);

                        // Must follow setToken, because the sync request reads the token back from
                        // DataHelper.
                        requesySyncJPush();
                        UserTools.clearAvatarCache(result.avatar);

                        // The caller that started this screen through launch from an Activity
                        // receives RESULT_OK as the result for request code LOGIN.
                        LoginActivity.this.setResult(Activity.RESULT_OK);
                        LoginActivity.this.finish();
                    } else if (!TextUtils.isEmpty(rawResponse.errorMsg)){
                        Toast.makeText(mContext, rawResponse.errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
            })
            .add();
    }

    /**
     * Posts the saved token and this device's JPush registration id. Its answer goes to an empty
     * SimpleResponse, and the login finishes without waiting for it.
     */
    private void requesySyncJPush(){
        new HttpRequest<>()
            .setUrl(UrlMaker.getSyncJPush())
            .addPostParam("key", DataHelper.getToken())
            .addPostParam("registration_id", JPushInterface.getRegistrationID(DadaApplication.getInstance()))
            .setParser(new OperateParser())
            .setCallback(new SimpleResponse<>())
            .add();
    }

    /**
     * Asks the server for a login code for the typed number, with the login purpose type. Only
     * success starts the countdown, so after a failure the button works again at once.
     */
    private void requestVerCode(){
        showLoadingDialog();
        new HttpRequest<VerCodeBean>()
            .setUrl(UrlMaker.getVerCode())
            .addPostParam("mobile", mPhoneEdit.getText()+"")
            .addPostParam("type", RegisterConstant.TYPE_VERCODE_LOGIN)
            .setParser(new VerCodeParser())
            .setCallback(new SimpleResponse<VerCodeBean>() {
                @Override public void onNetworkResponse(VolleyRequest<VerCodeBean> request, VerCodeBean result, DataHull rawResponse, VolleyResponse.NetworkResponseState state) {
                    dismissLoadingDialog();
                    if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                        // The immediate first message shows 59 and starts the once-a-second loop
                        // in mHandler.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        ToastUtils.showToast(R.string.fetch_ver_code_fail);
                    }
                }
            })
            .add();
    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen started from here with request code REGISTER that reports success also completes
        // this login, so the OK is passed on and this screen closes.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodeConstant.REGISTER){
            this.setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
