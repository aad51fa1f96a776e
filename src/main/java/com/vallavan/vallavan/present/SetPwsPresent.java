/*
 * Fetches two lists from the server, a community list and a list of records to bind for one
 * community, and uploads feedback text with attached files. Each result is reported to the
 * TViewUpdate given at construction. Every request posts the app-wide XgBaseApp token and runs
 * asynchronously, so outcomes arrive only through the handler callbacks. Successful list replies
 * are flattened from the JSON data array into an ArrayList of string HashMaps, placed in
 * message.obj and handed to setViewContent. Every failure, whether a server error result, an
 * unparsable body or an HTTP failure, ends in setViewHide with what 0, so the callback chosen, not
 * the message code, tells the view what happened.
 */
package com.vallavan.vallavan.present;

import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.utils.HttpUtil;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TPresenter;
import com.vallavan.vallavan.utils.TViewUpdate;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPwsPresent extends TPresenter {

    /**
     * Keeps the view in the inherited field that all three handlers report through.
     */
    public SetPwsPresent(TViewUpdate ifViewUpdate) {
        this.ifViewUpdate = ifViewUpdate;
    }

    /**
     * Needs only the token. On result "0" each data element becomes a map holding the keys name
     * and id.
     */
    public void getbluecommunity() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", XgBaseApp.token);
        HttpUtil.post("https://203.0.113.10:8088/patrol/patrol/api/bluecommunity.html", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Replies other than exactly 200 are ignored and no callback runs.
                if (statusCode == 200) {
                    String msg = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        Message message = new Message();
                        if (jsonObject.getString("result").equals("0")) {
                            // Because of this inner try, a missing data array or a non-object
                            // element is caught here rather than by the JSONException handler
                            // below, but the view sees the same setViewHide with what 0 either
                            // way.
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                int length = jsonArray.length();
                                ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                                for (int j = 0; j < length; j++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject object = jsonArray.getJSONObject(j);
                                    // A missing name or id leaves that key out of the map instead
                                    // of storing a blank, so readers of the map must allow absent
                                    // keys; for example, data [{"name":"A","id":"7"},{"name":"B"}]
                                    // yields two maps, the second holding only name.
                                    try {
                                        map.put("name", object.getString("name"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        map.put("id", object.getString("id"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    arrayList.add(map);
                                }
                                // The list keeps the order of the data array and may be empty when
                                // data is an empty array.
                                message.what = 0;
                                message.obj = arrayList;
                                ifViewUpdate.setViewContent(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                message.what = 0;
                                ifViewUpdate.setViewHide(message);
                            }
                        } else {
                            // A non-zero result toasts the server's errormsg and then hides the
                            // view. If errormsg itself is missing, getString throws and the outer
                            // catch hides the view without any toast.
                            String errormsg = jsonObject.getString("errormsg");
                            ifViewUpdate.setToastShow(errormsg, Toast.LENGTH_LONG);
                            message.what = 0;
                            ifViewUpdate.setViewHide(message);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or has no result key, hides the view with no
                        // toast.
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 0;
                        ifViewUpdate.setViewHide(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Status codes map to toasts as in RemoteLiftPresent, with 504 and every unlisted
                // code sharing the weak-network text.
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
                // Unlike RemoteLiftPresent, every HTTP failure here also calls setViewHide after
                // the toast, so the view hears of the failure through its hide callback as well.
                Message message = new Message();
                message.what = 0;
                ifViewUpdate.setViewHide(message);
            }
        });
    }

    /**
     * Posts communityid and token. On result "0" each data element becomes a map with ten fixed
     * keys, from bluenumber through bluepwd.
     */
    public void getblueneedbinding(String communityId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("communityid", communityId);
        requestParams.put("token", XgBaseApp.token);
        HttpUtil.post("https://203.0.113.10:8088/patrol/patrol/api/blueneedbinding.html", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    String msg = new String(bytes);
                    try {
                        // The response carries bluetooth passwords, so only its size is logged
                        LogUtils.i("蓝牙信息", "length=" + msg.length());
                        JSONObject jsonObject = new JSONObject(msg);
                        Message message = new Message();
                        if (jsonObject.getString("result").equals("0")) {
                            // This getJSONArray is outside any inner try, so a missing data array
                            // or a non-object element throws JSONException to the outer catch and
                            // hides the view.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                            int length = jsonArray.length();
                            for (int j = 0; j < length; j++) {
                                HashMap<String, String> map = new HashMap<>();
                                JSONObject object = jsonArray.getJSONObject(j);
                                // Each field falls back to an empty string when absent, so every
                                // map always holds all ten keys; for example, an element
                                // {"blueid":"5"} becomes a map with blueid "5" and the other nine
                                // keys set to "".
                                try {
                                    map.put("bluenumber", object.getString("bluenumber"));
                                } catch (Exception e) {
                                    map.put("bluenumber", "");
                                    e.printStackTrace();
                                }
                                try {
                                    map.put("buildingname", object.getString("buildingname"));
                                } catch (Exception e) {
                                    map.put("buildingname", "");
                                    e.printStackTrace();
                                }
                                try {
                                    map.put("provnicename", object.getString("provnicename"));
                                } catch (Exception e) {
                                    map.put("provnicename", "");
                                    e.printStackTrace();
                                }
                                try {
                                    map.put("unitname", object.getString("unitname"));
                                } catch (Exception e) {
                                    map.put("unitname", "");
                                    e.printStackTrace();
                                }
                                try {
                                    map.put("cityname", object.getString("cityname"));
                                } catch (Exception e) {
                                    map.put("cityname", "");
                                    e.printStackTrace();
                                }
                                try {
                                    map.put("liftname", object.getString("liftname"));
                                } catch (Exception e) {
                                    map.put("liftname", "");
                                    e.printStackTrace();
                                }
                                try {
                                    map.put("communityname", object.getString("communityname"));
                                } catch (Exception e) {
                                    map.put("communityname", "");
                                    e.printStackTrace();
                                }
                                try {
                                    map.put("bluename", object.getString("bluename"));
                                } catch (Exception e) {
                                    map.put("bluename", "");
                                    e.printStackTrace();
                                }
                                try {
                                    map.put("blueid", object.getString("blueid"));
                                } catch (Exception e) {
                                    map.put("blueid", "");
                                    e.printStackTrace();
                                }
                                try {
                                    map.put("bluepwd", object.getString("bluepwd"));
                                } catch (Exception e) {
                                    map.put("bluepwd", "");
                                    e.printStackTrace();
                                }
                                arrayList.add(map);
                            }
                            // The list, in the order of the data array, goes in message.obj with
                            // what 0, the same code the hide paths use.
                            message.obj = arrayList;
                            message.what = 0;
                            ifViewUpdate.setViewContent(message);
                        } else {
                            // An error result follows the same toast-then-hide path as in
                            // getbluecommunity, including the silent hide when errormsg is
                            // missing.
                            String errormsg = jsonObject.getString("errormsg");
                            ifViewUpdate.setToastShow(errormsg, Toast.LENGTH_LONG);
                            message.what = 0;
                            ifViewUpdate.setViewHide(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 0;
                        ifViewUpdate.setViewHide(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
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
                Message message = new Message();
                message.what = 0;
                ifViewUpdate.setViewHide(message);
            }
        });
    }

    /**
     * Posts phone, content and the given files as one request. On result "0" the view gets
     * setViewContent with no obj, followed by a success toast.
     */
    public void feekback(String phone, String content, File[] files) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", XgBaseApp.token);
        requestParams.put("phone", phone);
        requestParams.put("content", content);
        // If adding the files throws, for example because one of them cannot be found, the
        // exception is only printed and the request is still posted.
        try {
            requestParams.put("files",files);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.post("https://203.0.113.10:8088/patrol/patrol/api/savefeedback.html", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    String msg = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // The full reply is logged before result is checked.
                        LogUtils.i("意见反馈","意见"+msg);
                        Message message = new Message();
                        if (jsonObject.getString("result").equals("0")) {
                            message.what = 0;
                            ifViewUpdate.setViewContent(message);
                            ifViewUpdate.setToastShow("提交成功", Toast.LENGTH_LONG);
                        } else {
                            // Any other result toasts errormsg and hides the view.
                            String errmsg = jsonObject.getString("errormsg");
                            ifViewUpdate.setToastShow(errmsg, Toast.LENGTH_LONG);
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
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // HTTP failures toast by status code as in the two list requests and then hide the
                // view with what 0.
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
                Message message = new Message();
                message.what = 0;
                ifViewUpdate.setViewHide(message);
            }
        });

    }
}
