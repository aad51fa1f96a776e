/*
 * Loads two paged lists for the view: feedback entries and patrol tasks. Both methods post token,
 * method and a JSON string of paging and filter values, and show a loading dialog held in the
 * shared mypDialog field. Each decodes the body with GsonTools into a bean and branches on its
 * errcode: 0 passes the bean to the view, 10000 calls viewToBack, and other codes call
 * setViewHide. Both callbacks dismiss mypDialog after notifying the view, and a transport failure
 * always shows a status-based toast and sends what 99998 to setViewHide.
 */
package com.vallavan.vallavan.present;

import android.content.Context;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallavan.vallavan.entity.FeedDetailBean;
import com.vallavan.vallavan.entity.PatrolTaskBean;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.GsonTools;
import com.vallavan.vallavan.utils.HttpUtil;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TPresenter;
import com.vallavan.vallavan.utils.TViewUpdate;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * @describe 反馈
 */
public class FeedBackPersent extends TPresenter {
    /**
     * Used only to show the loading dialog.
     */
    private Context context;
    /**
     * Shared by both requests and replaced whenever a dialog is shown, so with overlapping calls
     * each callback dismisses whichever dialog was shown last.
     */
    private DialogLoading mypDialog;

    public FeedBackPersent(TViewUpdate ifViewUpdate, Context context) {
        super(ifViewUpdate);
        this.context = context;
    }

    /**
     * rows and page travel inside the JSON "params" value, not as separate form fields; a
     * successful list arrives through setViewDataChange.
     */
    public void feedBackDetail(String token, String method, int rows, int page) {
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("method", method);
        HashMap<String, Object> param = new HashMap<>();
        param.put("rows", rows);
        param.put("page", page);
        params.put("params", GsonTools.toJson(param));
        LogUtils.i("params", (param.toString()));
        HttpUtil.post("https://api.patrol.example/patrolsystem/patrolreq", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                LogUtils.i("TAG反馈列表数据", content);
                Message msg_obj = new Message();
                FeedDetailBean feedDetailBean = GsonTools.toObject(content, FeedDetailBean.class);
                // Unlisted errcodes are reported as 99998, the same code a transport failure
                // sends, while the server's own 99999 stays distinct.
                switch (feedDetailBean.getErrcode()) {
                    case 0:
                        msg_obj.what = 0;
                        msg_obj.obj = feedDetailBean;
                        ifViewUpdate.setViewDataChange(msg_obj);
                        break;
                    case 10000:
                        msg_obj.what = 10000;
                        ifViewUpdate.viewToBack(msg_obj);
                        break;
                    case 99999:
                        msg_obj.what = 99999;
                        ifViewUpdate.setViewHide(msg_obj);
                        break;
                    default:
                        msg_obj.what = 99998;
                        ifViewUpdate.setViewHide(msg_obj);
                        break;
                }
                // Dismissed only after the view callback returns, so the dialog stays up while the
                // view handles the message.
                DialogLoading.dismissDialog(mypDialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message msg_hide= new Message();
                if (statusCode == 500) {//服务器内部错误
                    ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", 1);
                } else if (statusCode == 502) {
                    ifViewUpdate.setToastShow("无效的响应", 1);
                } else if (statusCode == 503) {
                    ifViewUpdate.setToastShow("服务不可用", 1);
                } else if (statusCode == 504) {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                msg_hide.what = 99998;
                ifViewUpdate.setViewHide(msg_hide);
                DialogLoading.dismissDialog(mypDialog);
            }
        });
    }

    /*巡更任务*/
    public void patrolTask(String jobid, int isAddMore, String token, String method, int taskstate, int taskcycle, int page) {
        // With isAddMore equal to 1, no dialog is shown, and the dismiss calls below act on
        // whatever mypDialog still holds from an earlier call, or on null if none was ever shown.
        if (isAddMore != 1) {//如果不是加载更多，就显示加载动画
            mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        }

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("method", method);
        // Filters other than jobid, taskstate and taskcycle are sent as empty strings, and no rows
        // value is sent, unlike in feedBackDetail.
        HashMap<String, Object> param = new HashMap<>();
        param.put("planid", "");
        param.put("jobid", jobid);
        param.put("taskstate", taskstate);
        param.put("taskstartdate", "");
        param.put("taskenddate", "");
        param.put("locationstate", "");
        param.put("taskcycle", taskcycle);
        param.put("page", page);
        params.put("params", GsonTools.toJson(param));
        LogUtils.i("TAG参数", (param.toString()));
        HttpUtil.post("http://api.patrol.example/patrolsystem/patrolreq", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                Message msg = new Message();
                LogUtils.i("TAG巡更列表params", content);
                PatrolTaskBean patrolTaskBean = GsonTools.toObject(content, PatrolTaskBean.class);
                // Unlike feedBackDetail, results go to setViewContent and unlisted errcodes are
                // folded into 99999, so here only transport failures report 99998.
                switch (patrolTaskBean.getErrcode()) {
                    case 0:
                        msg.what = 0;
                        msg.obj = patrolTaskBean;
                        ifViewUpdate.setViewContent(msg);
                        break;
                    case 10000:
                        msg.what = 10000;
                        ifViewUpdate.viewToBack(msg);
                        break;
                    case 99999:
                        msg.what = 99999;
                        ifViewUpdate.setViewHide(msg);
                        break;
                    default:
                        msg.what = 99999;
                        ifViewUpdate.setViewHide(msg);
                        break;
                }
                DialogLoading.dismissDialog(mypDialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Message msg = new Message();
                if (statusCode == 500) {//服务器内部错误
                    ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", 1);
                } else if (statusCode == 502) {
                    ifViewUpdate.setToastShow("无效的响应", 1);
                } else if (statusCode == 503) {
                    ifViewUpdate.setToastShow("服务不可用", 1);
                } else if (statusCode == 504) {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                // Same failure code as feedBackDetail, so one view handler can treat a failed
                // request from either method alike.
                msg.what = 99998;
                ifViewUpdate.setViewHide(msg);
                DialogLoading.dismissDialog(mypDialog);
            }


        });
    }
}
