/*
 * Fetches a page of manager notices and marks a single notice as read, posting form requests
 * through HttpUtil and reporting each outcome to the TViewUpdate held by the TPresenter base.
 * getMgNoticeList shows a loading dialog, parses the reply into MgNoticeListBean with fastjson and
 * picks a view callback by errcode. setMsgRead shows no dialog and reads the reply with org.json.
 * The dialog reference lives in a field that the asynchronous callbacks read when they run, not
 * when the request was sent.
 */
package com.vallavan.vallavan.present;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallavan.vallavan.entity.MgNoticeListBean;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.HttpUtil;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TPresenter;
import com.vallavan.vallavan.utils.TViewUpdate;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMsgNumberAndListPersent extends TPresenter {

    private Context context;
    /**
     * Set by each getMgNoticeList call and read by that call's callbacks; setMsgRead never touches
     * it.
     */
    private DialogLoading mdialog;

    /**
     * The context is used only to show the loading dialog.
     */
    public GetMsgNumberAndListPersent(TViewUpdate ifViewUpdate, Context context) {
        super(ifViewUpdate);
        this.context = context;
    }

    //获取消息列表
    public void getMgNoticeList(String token, int pagesize, int page) {
        // Opened before the request is posted. Both the success and failure handlers dismiss it,
        // so any new exit path added to these callbacks must dismiss it too, or the dialog stays
        // on screen.
        mdialog = DialogLoading.show(context, "正在加载...", false, null);
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("pagesize", pagesize);
        params.put("page", page);
        HttpUtil.post("https://notice.patrol-app.example/cmmpnotice/getmgrnoticelist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A success callback with a status other than 200 skips parsing and sends nothing
                // to the view, though the dialog is still dismissed below.
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("TAG", "cmmpnotice/getmgrnoticelist 联网成功" + str);
                    Message msg = new Message();
                    MgNoticeListBean mgNoticeListBean = JSON.parseObject(str, MgNoticeListBean.class);
                    // errcode 0 hands the parsed bean to setViewContent and 10000 goes to
                    // viewToBack. 99999 hides the view. Any other code also hides the view with
                    // what 99999 and adds a toast of errmsg, so the view sees both cases alike
                    // apart from the toast.
                    switch (mgNoticeListBean.getErrcode()) {
                        case 0:
                            // 正常显示数据
                            LogUtils.i("TAG", "case0");
                            msg.what = 0;
                            msg.obj = mgNoticeListBean;
                            ifViewUpdate.setViewContent(msg);
                            break;
                        case 10000:
                            LogUtils.i("TAG", "case10000");
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            break;
                        case 99999:
                            LogUtils.i("TAG", "99999");
                            msg.what = 99999;
                            ifViewUpdate.setViewHide(msg);
                            break;
                        default:
                            msg.what = 99999;
                            LogUtils.i("TAG", "default");
                            ifViewUpdate.setViewHide(msg);
                            ifViewUpdate.setToastShow(mgNoticeListBean.getErrmsg(), 1);
                            break;
                    }
                }
                DialogLoading.dismissDialog(mdialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.i("TAG", "cmmpnotice/getmgrnoticelist 联网失败");
                // Each status maps to a fixed toast text; 504 and any unlisted code share the
                // network-trouble message. After the toast, the dialog is closed and the view is
                // hidden with what 99999, the same signal the success path sends for errcode
                // 99999.
                if (statusCode == 500) {
                    ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求",1);
                } else if (statusCode == 502) {
                    ifViewUpdate.setToastShow("无效的响应",1);
                } else if (statusCode == 503) {
                    ifViewUpdate.setToastShow("服务不可用",1);
                } else if (statusCode == 504) {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络",1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据",1);
                } else {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络",1);
                }
                DialogLoading.dismissDialog(mdialog);
                Message msg = new Message();
                msg.what = 99999;
                ifViewUpdate.setViewHide(msg);
            }
        });
    }


    //标记已读
    public void setMsgRead(String token, String noticeid) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("noticeid", noticeid);
        HttpUtil.post("https://notice.patrol-app.example/cmmpnotice/issetread", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    Message msg = new Message();
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // A successful mark is reported through setViewHide with what 0, not
                        // setViewContent. Codes other than 0 and 10000 only toast errmsg and send
                        // no view callback.
                        if (jsonObject.getInt("errcode") == 0) {
                            msg.what = 0;
                            ifViewUpdate.setViewHide(msg);
                        } else if (jsonObject.getInt("errcode") == 10000) {
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                        } else {
                            ifViewUpdate.setToastShow(jsonObject.getString("errmsg"), 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Unlike getMgNoticeList's failure handler, no view callback follows the toast
                // here, and there is no dialog to close.
                if (statusCode == 500) {
                    ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求",1);
                } else if (statusCode == 502) {
                    ifViewUpdate.setToastShow("无效的响应",1);
                } else if (statusCode == 503) {
                    ifViewUpdate.setToastShow("服务不可用",1);
                } else if (statusCode == 504) {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络",1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据",1);
                } else {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络",1);
                }
            }
        });
    }

}
