/*
 * Settings screen whose buttons close it, check for an app update, open the about, agreement and
 * help web pages, or log out.
 */
package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obvaza.dada.R;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.UpdateManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_setting;
    }

    @Override
    protected int getChildContentId() {
        return 0;
    }

    @Override
    protected void init() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.version_update).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    @Override
    protected void requestData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.version_update:
                // Each tap builds a new UpdateManager for the check.
                new UpdateManager(this).checkVersion();
                break;
            case R.id.about:
                WebViewActivity.launch(this, WebViewActivity.ABOUT, R.string.about);
                break;
            case R.id.agreement:
                WebViewActivity.launch(this, WebViewActivity.CONTRACT, R.string.agreement);
                break;
            case R.id.help:
                WebViewActivity.launch(this, WebViewActivity.HELP, R.string.help);
                break;
            case R.id.logout:
                // Logout overwrites the stored token with an empty string. It then opens the main
                // screen on its home tab and closes settings.
                DataHelper.setToken("");
                MainActivity.launch(this, R.id.rb_home);
                finish();
                break;
        }
    }

    @Override
    public String getActivityName() {
        return SettingActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
