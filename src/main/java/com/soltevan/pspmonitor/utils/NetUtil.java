package com.soltevan.pspmonitor.utils;

import com.alibaba.fastjson.JSONObject;
import com.github.calneto.android.common.net.OkHttpUtils;
import com.soltevan.pspmonitor.utils.impl.HandleRequestCallBack;
import com.soltevan.pspmonitor.utils.impl.HandleResultCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking form posts of the older DataUtils, on the app's shared OkHttp client. Callers run it
 * on a worker thread.
 */
public class NetUtil {

    private static final NetUtil instance = new NetUtil();

    public static NetUtil getInstance() {
        return instance;
    }

    /**
     * POSTs params (each value as its text; none when null) as a form to url and returns the body
     * of a 2xx answer.
     */
    public String syncPostForm(String url, Map<String, ?> params) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                form.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return OkHttpUtils.getInstance().syncPostForm(url, form);
    }

    /**
     * Posts and reports to callback: a reply whose Re is other than "0" goes to onFail with the
     * reply; any other to onSuccess with the reply and what handler makes of it (null without a
     * handler); a failed request, or a reply that is no JSON object, to onCatchException.
     * onFinally runs in every case.
     */
    public void handleResuleWithException(String url, Map<String, ?> params, HandleResultCallback callback,
                                          HandleRequestCallBack handler) {
        try {
            String result = syncPostForm(url, params);
            JSONObject json = JSONObject.parseObject(result);
            if (json.containsKey("Re") && !"0".equals(json.getString("Re"))) {
                callback.onFail(result, json);
            } else {
                callback.onSuccess(result, handler == null ? null : handler.requestSuccess(result));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCatchException(e);
        } finally {
            callback.onFinally();
        }
    }
}
