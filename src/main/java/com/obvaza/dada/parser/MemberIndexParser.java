/*
 * Reads user_name and the avatar from the member_info object inside datas into a UserBean.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.UserBean;

import org.json.JSONObject;

public class MemberIndexParser extends BaseParser<UserBean> {

    @Override
    public UserBean parse(JSONObject object) {
        JSONObject memberObj = object.optJSONObject("member_info");
        UserBean userBean;
        // A missing or JSON-null member_info returns null.
        if (isNull(memberObj)) {
            return null;
        }
        userBean = new UserBean();
        userBean.userName = memberObj.optString("user_name");
        // The avatar is read from the key spelled "avator".
        userBean.avatar = memberObj.optString("avator");
        return userBean;
    }
}
