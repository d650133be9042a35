package com.fenneto.instantx.net;

import com.fenneto.instantx.R;
import com.fenneto.instantx.common.App;

import org.json.JSONObject;

/**
 * One server reply: the parsed body, the command it answers and the server's error code and text
 * (0 and null on success).
 */
public class NetResult {

    public static final int CANNOT_CONNECT = -1;
    public static final int TIMEOUTEXCEPTION = -2;
    public static final int UNKNOWEXCEPTION = -3;
    public static final int PARAM_ERROR = -4;

    public JSONObject jsonObject;
    public int errorCode;
    public String errorStr;
    public int cmd;

    /**
     * @param body the reply body with its "transType", or null when the reply could not be read
     */
    public NetResult(JSONObject body) {
        jsonObject = body;
        if (body == null) {
            errorCode = UNKNOWEXCEPTION;
            errorStr = App.getResString(R.string.alert_title_net_unknow);
            return;
        }
        cmd = body.optInt("transType");
        errorCode = body.optInt("errorCode");
        errorStr = body.optString("errorStr", null);
    }

    public NetResult(int errorCode, String errorStr, int cmd) {
        this.errorCode = errorCode;
        this.errorStr = errorStr;
        this.cmd = cmd;
    }
}
