/*
 * Reads the user name, token and avatar from datas into a UserBean.
 */
package com.obvaza.dada.parser;

import android.text.TextUtils;

import com.obvaza.dada.bean.UserBean;

import org.json.JSONObject;

public class UserParser extends BaseParser<UserBean> {

    @Override
    public UserBean parse(JSONObject object) {
        UserBean userBean = new UserBean();
        // These key names are "username" and "avatar", which differ from the "user_name" and
        // "avator" keys read in MemberIndexParser.
        userBean.userName = object.optString("username");
        userBean.token = object.optString("token");
        // fall back to "key" when no token is sent
        if(TextUtils.isEmpty(userBean.token)){
            userBean.token = object.optString("key");
        }
        userBean.avatar = object.optString("avatar");
        return userBean;
    }
}
