/*
 * Fetches a list for one community from the server and submits a remote request built from
 * community, aisle, user and reason. Each outcome is passed to the TViewUpdate given at
 * construction. Both methods post form parameters together with the app-wide token from XgBaseApp
 * and run asynchronously, so results arrive later in the handler callbacks instead of as return
 * values. The server's result string picks a message code and a view callback, while failed HTTP
 * calls become a toast chosen by status code. The two methods share nothing but the view
 * reference, so they can be called in any order.
 */
package com.vallavan.vallavan.present;

import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.RemoteLiftBean;
import com.vallavan.vallavan.utils.HttpUtil;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TPresenter;
import com.vallavan.vallavan.utils.TViewUpdate;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLiftPresent extends TPresenter {


    /**
     * Stores the view in the field inherited from TPresenter, which every response handler below
     * reports through.
     */
    public RemoteLiftPresent(TViewUpdate ifViewUpdate) {
        this.ifViewUpdate = ifViewUpdate;
    }

    /**
     * Posts communityid and token. On a 200 reply it parses the whole body into a RemoteLiftBean
     * with fastjson, and only the bean's result value decides which view callback runs.
     */
    public void getRemoteLiftDate(String communityId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("communityid", communityId);
        requestParams.put("token", XgBaseApp.token);
        LogUtils.i("参数", "communityid=" + communityId + "  KKKKK");
        HttpUtil.post("https://api.example/patrol/api/getcmmgatelist.html", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Only an exact 200 is handled; any other status that reaches onSuccess leaves the
                // view untouched.
                if (statusCode == 200) {
                    // The body is decoded with the platform default charset before parsing.
                    String msg = new String(bytes);
                    Message message = new Message();
                    LogUtils.i("页面获取数据调用接口", msg + "KKKKK");
                    RemoteLiftBean remoteLiftBean = JSON.parseObject(msg, RemoteLiftBean.class);
                    // Result "0" is the only branch that hands the parsed bean to the view, as
                    // message.obj with what 0, so the view can render it.
                    if (remoteLiftBean.getResult().equals("0")) {
                        message.what = 0;
                        message.obj = remoteLiftBean;
                        ifViewUpdate.setViewContent(message);
                    } else if (remoteLiftBean.getResult().equals("1")) {
                        message.what = 1;
                        ifViewUpdate.setToastShow("暂无数据", Toast.LENGTH_LONG);
                    } else if (remoteLiftBean.getResult().equals("-1")) {
                        message.what = 2;
                        ifViewUpdate.setToastShow("参数错误", Toast.LENGTH_LONG);
                    } else if (remoteLiftBean.getResult().equals("10000")) {
                        message.what = 10000;
                        ifViewUpdate.viewToBack(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Status codes map to toasts: 500, 502, 503 and 404 each get their own text, while
                // 504 and every unlisted code share the weak-network text.
                if (statusCode == 500) {
                    ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", Toast.LENGTH_LONG);
                } else if (statusCode == 502) {
                    ifViewUpdate.setToastShow("无效的响应", Toast.LENGTH_LONG);
                } else if (statusCode == 503) {
                    ifViewUpdate.setToastShow("服务不可用", Toast.LENGTH_LONG);
                } else if (statusCode == 504) {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", Toast.LENGTH_LONG);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", Toast.LENGTH_LONG);
                } else {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Posts token, communityid, ailseid, username and reason. It reads the reply with org.json
     * instead of mapping it to a bean, and looks only at result and, in the fallback branch,
     * errormsg.
     */
    public void sendRemoteLift(String communityId, String ailseId, String username, String reason) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", XgBaseApp.token);
        requestParams.put("communityid", communityId);
        requestParams.put("ailseid", ailseId);
        requestParams.put("username", username);
        requestParams.put("reason", reason);
        HttpUtil.post("https://api.example/patrol/api/saveremoteup.html", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    String msg = new String(bytes);
                    Message message = new Message();
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // Results "0", "1", "-1" and "-2" become what 0, 1, 2 and 3 on
                        // setViewShow, so the view tells success from each refusal by that code
                        // alone; for example, a body {"result":"-2"} reaches the view as what 3.
                        if (jsonObject.getString("result").equals("0")) {
                            message.what = 0;
                            ifViewUpdate.setViewShow(message);
                        } else if (jsonObject.getString("result").equals("1")) {
                            message.what = 1;
                            ifViewUpdate.setViewShow(message);
                        } else if (jsonObject.getString("result").equals("-1")) {
                            message.what = 2;
                            ifViewUpdate.setViewShow(message);
                        } else if (jsonObject.getString("result").equals("-2")) {
                            message.what = 3;
                            ifViewUpdate.setViewShow(message);
                        } else {
                            // For "10000", viewToBack runs first and the errormsg toast still
                            // follows, while any other unknown result shows only the toast. If
                            // errormsg is absent, getString throws and the catch below shows the
                            // invalid-response toast instead.
                            if (jsonObject.getString("result").equals("10000")) {
                                message.what = 10000;
                                ifViewUpdate.viewToBack(message);
                            }
                            String errormsg = jsonObject.getString("errormsg");
                            ifViewUpdate.setToastShow(errormsg, Toast.LENGTH_LONG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON or a missing result key ends here with a single toast and
                        // no setViewShow call.
                        ifViewUpdate.setToastShow("无效的响应", Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Same status-to-toast mapping as in getRemoteLiftDate; no view callback other
                // than the toast runs on failure.
                if (statusCode == 500) {
                    ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", Toast.LENGTH_LONG);
                } else if (statusCode == 502) {
                    ifViewUpdate.setToastShow("无效的响应", Toast.LENGTH_LONG);
                } else if (statusCode == 503) {
                    ifViewUpdate.setToastShow("服务不可用", Toast.LENGTH_LONG);
                } else if (statusCode == 504) {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", Toast.LENGTH_LONG);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", Toast.LENGTH_LONG);
                } else {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", Toast.LENGTH_LONG);
                }
            }
        });
    }
}
