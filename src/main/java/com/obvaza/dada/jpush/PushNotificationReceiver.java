/*
 * Receives a broadcast whose "message" extra holds a JSON string, then passes that object's
 * jump_type and jump_value to JumpHelper.jump to navigate. A null intent, an empty message or
 * malformed JSON leads to no action.
 */
package com.obvaza.dada.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvaza.dada.utils.JumpHelper;
import com.obvaza.dada.utils.LogInfo;

import org.json.JSONObject;

public class PushNotificationReceiver extends BroadcastReceiver {

    public static final String MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogInfo.log("JPush", "PushNotificationReceiver");
        if (intent != null) {
            String message = intent.getStringExtra(MESSAGE);
            if (!TextUtils.isEmpty(message)) {
                // Any exception, whether from parsing or from the jump itself, is swallowed. A
                // missing key reaches JumpHelper as an empty string.
                try {
                    JSONObject object = new JSONObject(message);
                    JumpHelper.jump(context, object.optString("jump_type"), object.optString("jump_value"));
                } catch (Exception e) {
                }
            }
        }
    }
}
