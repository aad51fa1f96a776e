/*
 * Asks the server whether blueid is bound, posting it with the shared session token, and reports
 * the outcome to the TViewUpdate given at construction. A result of "0" gives a success toast and
 * setViewContent. Any other result shows the server's errormsg and calls setViewHide, and an
 * unparsable body calls setViewHide without a toast. Transport failures map the status code to a
 * toast and also end in setViewHide, and every path sends what 0.
 */
package com.vallavan.vallavan.present;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.utils.HttpUtil;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TPresenter;
import com.vallavan.vallavan.utils.TViewUpdate;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * @describe 蓝牙绑定
 */
public class ChangeBluePresent extends TPresenter {

    /**
     * Sets the inherited ifViewUpdate field directly; every callback below calls methods on it.
     */
    public ChangeBluePresent(TViewUpdate ifViewUpdate) {
        this.ifViewUpdate = ifViewUpdate;
    }

    public void blueisbinding(String blueid) {
        RequestParams params = new RequestParams();
        params.put("blueid", blueid);
        params.put("token", XgBaseApp.token);
        HttpUtil.post("https://203.0.113.10:8088/patrol/patrol/api/blueisbinding.html", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Only status 200 is parsed; any other success code reaches no view callback, so
                // the view is neither updated nor told to hide.
                if (i == 200) {
                    String str = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        Message message = new Message();
                        LogUtils.i("绑定成", str + "绑定没");
                        // getString throws when "result" or, on the else branch, "errormsg" is
                        // absent, which sends control to the catch below.
                        if (jsonObject.getString("result").equals("0")) {
                            ifViewUpdate.setToastShow("修改成功", 1);
                            message.what = 0;
                            ifViewUpdate.setViewContent(message);
                        } else {
                            String errormsg = jsonObject.getString("errormsg");
                            ifViewUpdate.setToastShow(errormsg, 1);
                            message.what = 0;
                            ifViewUpdate.setViewHide(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 0;
                        ifViewUpdate.setViewHide(message);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // 504 and every unlisted code share the same network message; in every case,
                // setViewHide is called after the toast.
                if (i == 500) {//服务器内部错误
                    ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", 1);
                } else if (i == 502) {
                    ifViewUpdate.setToastShow("无效的响应", 1);
                } else if (i == 503) {
                    ifViewUpdate.setToastShow("服务不可用", 1);
                } else if (i == 504) {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", 1);
                } else if (i == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", 1);
                }
                Message message = new Message();
                message.what = 0;
                ifViewUpdate.setViewHide(message);
            }
        });
    }
}
