/*
 * Runs the patrol API calls: a lookup by plate number, a lookup by area name, a fetch of the
 * user's Bluetooth permission list, and an upload of a Bluetooth operation record. Each is a form
 * POST through HttpUtil carrying XgBaseApp.token as it stands when the method is called.
 * Successful replies are parsed with org.json into plain HashMap or ArrayList values and passed to
 * the shared TViewUpdate inside a Message. The three query methods tag their messages with their
 * own what code (0 for plates, 1 for parking spaces, 2 for Bluetooth), so one view can tell which
 * request a setViewContent or setViewHide belongs to. Fields are read one at a time so that a
 * single absent value does not drop the whole reply.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPresent extends TPresenter {
    /**
     * Assigns the inherited ifViewUpdate field directly; every callback in this class reads that
     * field.
     */
    public HttpPresent(TViewUpdate ifViewUpdate) {
        this.ifViewUpdate = ifViewUpdate;
    }

    /***
     * 按车牌查询车辆信息
     */
    public void getChePai(String carNum) {
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("card", carNum);
        HttpUtil.post("https://patrol.patrol-app.example/patrol/api/carquery.html", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A success callback with a status other than 200 sends nothing to the view.
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        LogUtils.i("车牌查询", "车牌" + str);
                        Message msg = new Message();
                        // Result "0" builds the field map for setViewContent with what 0 and
                        // "10000" goes to viewToBack. Any other result toasts errormsg and hides
                        // the view with what 0.
                        if (jsonObject.getString("result").equals("0")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            HashMap<String, Object> map = new HashMap<>();
                            // Each field has its own try, so a missing or mistyped value falls
                            // back to a default instead of losing the record. For example, a reply
                            // without timeremark still yields a map with timeremark "---", and a
                            // cartype that is not a number becomes -1.
                            try {
                                map.put("cartype", data.getInt("cartype"));
                            } catch (Exception e) {
                                map.put("cartype", -1);
                                e.printStackTrace();
                            }
                            try {
                                map.put("timeremark", data.getString("timeremark"));
                            } catch (Exception e) {
                                map.put("timeremark", "---");
                                e.printStackTrace();
                            }
                            try {
                                map.put("phone", data.getString("phone"));
                            } catch (Exception e) {
                                map.put("phone", "");
                                e.printStackTrace();
                            }
                            try {
                                map.put("begintime", data.getString("begintime"));
                            } catch (Exception e) {
                                map.put("begintime", "---");
                                e.printStackTrace();
                            }
                            try {
                                map.put("card", data.getString("card"));
                            } catch (Exception e) {
                                map.put("card", "");
                                e.printStackTrace();
                            }
                            try {
                                map.put("username", data.getString("username"));
                            } catch (Exception e) {
                                map.put("username", "---");
                                e.printStackTrace();
                            }
                            msg.what = 0;
                            msg.obj = map;
                            ifViewUpdate.setViewContent(msg);
                        } else if (jsonObject.getString("result").equals("10000")) {
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                        } else {
                            msg.what = 0;
                            // If errormsg is absent, getString throws before the toast, and the
                            // outer catch hides the view with no message.
                            String errMsg = jsonObject.getString("errormsg");
                            ifViewUpdate.setToastShow(errMsg, 1);
                            ifViewUpdate.setViewHide(msg);
                        }
                    } catch (JSONException e) {
                        Message msg = new Message();
                        msg.what = 0;
                        ifViewUpdate.setViewHide(msg);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Each status maps to a fixed toast, with 504 and unlisted codes sharing the
                // network-trouble text. The view is then hidden with this method's what code, 0.
                if (statusCode == 500) {
                    ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", 1);
                } else if (statusCode == 502) {
                    ifViewUpdate.setToastShow("无效的响应", 1);
                } else if (statusCode == 503) {
                    ifViewUpdate.setToastShow("服务不可用", 1);
                } else if (statusCode == 504) {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", 1);
                }
                Message msg = new Message();
                msg.what = 0;
                ifViewUpdate.setViewHide(msg);
            }
        });
    }

    /***
     * 按区域名查询车位信息
     */
    public void getCheW(String areaname) {
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("areaname", areaname);
        HttpUtil.post("https://patrol.patrol-app.example/patrol/api/carposition.html", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("车位查询", "车位" + str);
                    Message msg = new Message();
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getString("result").equals("0")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Unlike getChePai, only rentenddate gets a default here. A missing
                            // username or list leaves that key out of the map, so the view has to
                            // check for absent keys.
                            HashMap<String, Object> map = new HashMap<>();
                            try {
                                map.put("rentenddate", data.getString("rentenddate"));
                            } catch (Exception e) {
                                map.put("rentenddate", "---");
                                e.printStackTrace();
                            }
                            try {
                                map.put("username", data.getString("username"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONArray list = data.getJSONArray("list");
                                // An empty list adds no list key at all. The map entry is put only
                                // after the loop, so one element without card throws into the
                                // catch below and drops the whole list, not just that entry.
                                if (list.length() > 0) {
                                    ArrayList<String> listArr = new ArrayList<>();
                                    for (int i = 0; i < list.length(); i++) {
                                        String card = list.getJSONObject(i).getString("card");
                                        listArr.add(card);
                                    }
                                    map.put("list", listArr);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            msg.what = 1;
                            msg.obj = map;
                            ifViewUpdate.setViewContent(msg);
                        } else {
                            msg.what = 1;
                            String errMsg = jsonObject.getString("errormsg");
                            ifViewUpdate.setToastShow(errMsg, 1);
                            ifViewUpdate.setViewHide(msg);
                        }
                    } catch (JSONException e) {
                        msg.what = 1;
                        ifViewUpdate.setViewHide(msg);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same status-to-toast mapping as getChePai, then the view is hidden with what 1.
                if (statusCode == 500) {
                    ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", 1);
                } else if (statusCode == 502) {
                    ifViewUpdate.setToastShow("无效的响应", 1);
                } else if (statusCode == 503) {
                    ifViewUpdate.setToastShow("服务不可用", 1);
                } else if (statusCode == 504) {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", 1);
                }
                Message msg = new Message();
                msg.what = 1;
                ifViewUpdate.setViewHide(msg);
            }
        });
    }

    /***
     * 获取蓝牙权限列表
     */
    public void getBluePower() {
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        HttpUtil.post("https://patrol.patrol-app.example/patrol/api/userblue.html", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    Message msg = new Message();
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        LogUtils.i("蓝牙权限列表", "蓝牙啊" + str);
                        if (jsonObject.getString("result").equals("0")) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            int length = data.length();
                            // The list is sent even when data is empty, so the view gets
                            // setViewContent with what 2 and zero entries rather than a hide.
                            ArrayList<HashMap<String, String>> list = new ArrayList<>();
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    // This call sits outside the per-field tries. An element that
                                    // is not an object throws to the outer catch, which discards
                                    // every entry gathered so far and hides the view with what 2.
                                    JSONObject jsonData = data.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    // bluename and bluenumber fall back to empty strings, while
                                    // liftname and blueid are simply left out of the map when
                                    // absent.
                                    try {
                                        map.put("bluename", jsonData.getString("bluename"));
                                    } catch (Exception e) {
                                        map.put("bluename", "");
                                        e.printStackTrace();
                                    }
                                    try {
                                        map.put("bluenumber", jsonData.getString("bluenumber"));
                                    } catch (Exception e) {
                                        map.put("bluenumber", "");
                                        e.printStackTrace();
                                    }
                                    try {
                                        map.put("liftname", jsonData.getString("liftname"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        map.put("blueid", jsonData.getString("blueid"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    list.add(map);
                                }
                            }
                            msg.obj = list;
                            msg.what = 2;
                            ifViewUpdate.setViewContent(msg);
                        } else {
                            msg.what = 2;
                            String errMsg = jsonObject.getString("errormsg");
                            ifViewUpdate.setToastShow(errMsg, 1);
                            ifViewUpdate.setViewHide(msg);
                        }
                    } catch (JSONException e) {
                        msg.what = 2;
                        ifViewUpdate.setViewHide(msg);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same status-to-toast mapping as the other handlers, then the view is hidden with
                // what 2.
                if (statusCode == 500) {
                    ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", 1);
                } else if (statusCode == 502) {
                    ifViewUpdate.setToastShow("无效的响应", 1);
                } else if (statusCode == 503) {
                    ifViewUpdate.setToastShow("服务不可用", 1);
                } else if (statusCode == 504) {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", 1);
                }
                Message msg = new Message();
                msg.what = 2;
                ifViewUpdate.setViewHide(msg);
            }
        });
    }

    /***
     * 上传蓝牙操作记录
     */
    public void upLoadUse(String blueid, int operatetype) {
        // blueid and operatetype are sent as given. On success the view is never called; only
        // server or network failures surface, as toasts.
        RequestParams params = new RequestParams();
        params.put("blueid", blueid);
        params.put("operatetype", operatetype);
        params.put("token", XgBaseApp.token);
        HttpUtil.post("https://patrol.patrol-app.example/patrol/api/blueoperatelog.html", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("保存物业操作记录", str + "  KKKKK");
                    Message msg = new Message();
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // Only a result other than "0" is shown, as a toast of errormsg; result
                        // "0" ends without any callback.
                        if (!jsonObject.getString("result").equals("0")) {
                            String errMsg = jsonObject.getString("errormsg");
                            ifViewUpdate.setToastShow(errMsg, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ifViewUpdate.setToastShow("上传操作日志失败", 1);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Toasts by status like the other handlers and logs the code, but sends no Message
                // to the view.
                if (statusCode == 500) {
                    ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", 1);
                } else if (statusCode == 502) {
                    ifViewUpdate.setToastShow("无效的响应", 1);
                } else if (statusCode == 503) {
                    ifViewUpdate.setToastShow("服务不可用", 1);
                } else if (statusCode == 504) {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", 1);
                }
                LogUtils.i("保存物业操作记录", statusCode + "  KKKKK");
            }
        });
    }
}
