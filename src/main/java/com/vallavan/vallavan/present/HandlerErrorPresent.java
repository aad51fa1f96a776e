/*
 * Posts token-bearing form requests to a server: a paged list of pending correction applications,
 * the detail of one application, an audit decision, and a per-account settings flag. Each JSON
 * reply is turned into maps or counts, and the outcome is passed to the view as an android
 * Message. Three list methods share list_waitapply: the initial load resets it, a refresh replaces
 * it only on success, and a load-more appends to it. Their message codes differ by tens (1/9/0,
 * 11/19/10, 21/29/20), so the view can tell which request answered. The detail, audit and settings
 * calls show a loading dialog kept in mypDialog and close it through dismissDialog. A server
 * errcode of 10000 always goes to viewToBack instead of a content update.
 */
package com.vallavan.vallavan.present;

import android.content.Context;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.HttpUtil;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TPresenter;
import com.vallavan.vallavan.utils.TViewUpdate;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter whose view reference goes to the superclass and is reached from every callback through
 * the inherited ifViewUpdate field. Each request builds a fresh anonymous response handler. Those
 * handlers write into this presenter's shared fields (list_waitapply and mypDialog) when their
 * replies arrive, so overlapping requests act on the same state.
 */
public class HandlerErrorPresent  extends TPresenter {
    /**
     * Rows of the pending list, one map per server row, keyed id, phone, card, isowner, systime
     * and flag; refresh and load-more also add overcount and normalcount. A key whose value could
     * not be read is left out, so a row can hold fewer keys or none at all. After certain
     * initial-load outcomes the list holds a single map whose only key is title.
     */
    public List<Map<String, Object>> list_waitapply;
    /**
     * Holds only the most recently shown loading dialog. getapplyinfo, auditApply and
     * getManagerCorrset each overwrite it before posting, and dismissDialog acts on whatever it
     * holds at that moment.
     */
    private DialogLoading mypDialog = null;
    /**
     * Used only as the host for loading dialogs; the list methods never touch it.
     */
    private Context context;
    /**
     * 关闭对话框
     */
    public void dismissDialog() {
        // Any exception from the dismissal is swallowed. This lets every reply path call it even
        // when this presenter has not shown a dialog, as the initial list load's parse-error path
        // does.
        try {
            DialogLoading.dismissDialog(mypDialog);
        } catch (Exception e) {

        }
    }


    /**
     * Hands the view to the superclass, keeps the context for dialogs, and creates the shared row
     * list. This class never reassigns the list, so a reference to it stays valid across every
     * later load, refresh and load-more.
     */
    public HandlerErrorPresent(TViewUpdate ifViewUpdate, Context context) {
        super(ifViewUpdate);
        this.context = context;
        // The list starts empty; the first rows appear only when a list reply is parsed.
        list_waitapply = new ArrayList<>();
    }

    /**
     * Initial load of one page of pending applications. Empties the list, posts isovertime and
     * page as given with softtype fixed at 0, and on reply sends the view what 1 (rows plus
     * counts), 9 (counts plus placeholder row), 0 (placeholder row only) or viewToBack. No dialog
     * is shown here.
     */
    public void getWaitApplyList(int isovertime,int page) {
        final RequestParams mParams = new RequestParams();
        // The token is read from the static field when the call is made, so a token changed later
        // does not affect a request already sent.
        mParams.put("token", XgBaseApp.token);
        mParams.put("isovertime", isovertime);
        mParams.put("page", page);
        mParams.put("softtype", 0);
        // The list is emptied before the request is sent and again when the reply arrives, so rows
        // that a late refresh or load-more reply added in between are dropped. Until the reply
        // arrives, the view sees an empty list.
        list_waitapply.clear();
        LogUtils.i("请求的数据", "isovertime=" + isovertime + "&page=" + page + "  KKKKK");

        // The post returns at once; nothing below runs until the library invokes onSuccess or
        // onFailure.
        HttpUtil.post("https://test.example/times/carcorrection/getwaitapplylist", mParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // Only a 200 reply is parsed; any other status that reaches onSuccess leaves the
                // list and the view untouched.
                if (statusCode == 200) {
                    list_waitapply.clear();
                    // The body is decoded with the platform default charset.
                    String result = new String(responseBody);
                    LogUtils.i("车牌纠错待处理列表", result + "KKKKKKKKK");
                    try {
                        JSONObject jsonall = new JSONObject(result);
                        // This Message is used only by the errcode 0 and 10000 branches; the other
                        // branches build their own.
                        Message msg = new Message();
                        // errcode is re-read by each else-if test; if it is missing or not
                        // numeric, getInt throws and control jumps to the outer catch before any
                        // branch runs.
                        if (jsonall.getInt("errcode") == 0) {
                            // 列表解析失败时仍然上报统计数
                            try {
                                // A missing or non-array list jumps past the loop to the count
                                // parsing, so the view still gets what 1 with an empty list.
                                JSONArray arrs = jsonall.getJSONArray("list");
                                for (int i = 0; i < arrs.length(); i++) {
                                    // If an element is not an object, the loop stops here and the
                                    // rows from earlier indexes stay in the list.
                                    JSONObject json = arrs.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    // Each key is read in its own try so a missing or mistyped
                                    // field only omits that key instead of dropping the whole row.
                                    try {
                                        map.put("id", json.getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        map.put("phone", json.getString("phone"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        map.put("card", json.getString("card"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // getInt throws when the value is neither a number nor a
                                        // numeric string, in which case isowner is absent from the
                                        // row.
                                        map.put("isowner", json.getInt("isowner"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        map.put("systime", json.getString("systime"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        map.put("flag", json.getInt("flag"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The row is added even if every field failed, so the view can
                                    // receive an empty map as a row.
                                    list_waitapply.add(map);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Each count defaults to 0 when the key is missing or not numeric.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                              noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Worked example: errcode 0 with two list objects, overtimenum 4 and
                            // noovertimenum 9 gives two rows and a message with what 1, arg1 4,
                            // arg2 9.
                            msg.arg1=overtimenum;
                            msg.arg2=noovertimenum;
                            msg.what = 1;
                            ifViewUpdate.setViewContent(msg);
                        } else if (jsonall.getInt("errcode") == 10004) {

                            // For 10004 the counts are still read and reported, even though no
                            // rows are parsed.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The list was cleared on arrival, so this makes it exactly one
                            // placeholder row.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", "title");
                            list_waitapply.add(map);

                            Message msgs = new Message();
                            msgs.arg1=overtimenum;
                            msgs.arg2=noovertimenum;
                            // what 9 is shared by errcodes 10004, 10011, 10012 and 99999, all of
                            // which carry the two counts and leave the single placeholder row.
                            msgs.what = 9;
                            ifViewUpdate.setViewContent(msgs);
                        }

                        else if (jsonall.getInt("errcode") == 10011) {

                            // Same handling as 10004: counts default to 0, one placeholder row,
                            // what 9.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", "title");
                            list_waitapply.add(map);

                            Message msgs = new Message();
                            msgs.arg1=overtimenum;
                            msgs.arg2=noovertimenum;
                            msgs.what = 9;
                            ifViewUpdate.setViewContent(msgs);
                        }
                        else if (jsonall.getInt("errcode") == 10012) {

                            // Same handling as 10004 and 10011.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", "title");
                            list_waitapply.add(map);

                            Message msgs = new Message();
                            msgs.arg1=overtimenum;
                            msgs.arg2=noovertimenum;
                            msgs.what = 9;
                            ifViewUpdate.setViewContent(msgs);
                        }

                        else if (jsonall.getInt("errcode") == 99999) {
                            // Logged under its own tag, but otherwise handled exactly like 10004.
                            LogUtils.i("车牌纠错待处理列表9999的时候", result + "KKKKKKKKK");

                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", "title");
                            list_waitapply.add(map);

                            Message msgs = new Message();
                            msgs.arg1=overtimenum;
                            msgs.arg2=noovertimenum;
                            msgs.what = 9;
                            ifViewUpdate.setViewContent(msgs);
                        }

                        else if (jsonall.getInt("errcode") == 90001) {

                            // For 90001 no counts are read; arg1 and arg2 of the new Message stay
                            // at their default 0.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", "title");
                            list_waitapply.add(map);
                            Message msgs = new Message();
                            // what 0 is also used for unknown errcodes and for network failure, so
                            // the view cannot tell those cases apart by code.
                            msgs.what = 0;
                            ifViewUpdate.setViewContent(msgs);
                        }

                        else if (jsonall.getInt("errcode") == 10000) {
                            // The list is empty here, because the arrival-time clear ran and
                            // nothing was added.
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                        }

                        else {
                            // The placeholder is added before errormsg is read. If errormsg is
                            // missing, getString throws, the toast and the what 0 message are
                            // skipped, and the row stays.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", "title");
                            list_waitapply.add(map);


                            // The second argument is always 1 across this class.
                            ifViewUpdate.setToastShow(jsonall.getString("errormsg"), 1);
                            Message msgs = new Message();
                            msgs.what = 0;
                            ifViewUpdate.setViewContent(msgs);
                        }
                    } catch (JSONException e) {
                        // Reached on invalid JSON, a missing errcode or a missing errormsg. The
                        // view gets no Message on this path, and the call to dismissDialog affects
                        // only a dialog left by another method.
                        dismissDialog();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Maps the HTTP status to a toast. 504 and every unlisted status, including a
                // failure with no response, share one text.
                if (statusCode == 500) {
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

                // The placeholder row is appended after the list is cleared, so a failed initial
                // load also ends with that single row.
                list_waitapply.clear();
                // Together with the clear above, this leaves exactly one placeholder row, whatever
                // the list held before.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", "title");
                list_waitapply.add(map);

                Message msgs = new Message();
                // what 0 carries no counts, so arg1 and arg2 are 0.
                msgs.what = 0;
                ifViewUpdate.setViewContent(msgs);
            }
        });

    }


    /**
     * Pull-to-refresh variant. It posts the same parameters to the same endpoint but leaves the
     * list alone until a successful reply arrives. It answers with what 11 (new rows plus counts),
     * 19 (counts only), 10 (nothing usable) or viewToBack.
     */
    public void getWaitApplyList_update(int isovertime,int page) {
        final RequestParams mParams = new RequestParams();
        mParams.put("token", XgBaseApp.token);
        mParams.put("isovertime", isovertime);
        mParams.put("page", page);
        mParams.put("softtype", 0);
        // No clear here, unlike the initial load, so the current rows stay visible while the
        // request is pending.
        LogUtils.i("请求的数据", "isovertime=" + isovertime + "&page=" + page + "  KKKKK");

        HttpUtil.post("https://test.example/times/carcorrection/getwaitapplylist", mParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // A non-200 status in onSuccess sends nothing, so the view gets no code 10 in that
                // case.
                if (statusCode == 200) {
                    String result = new String(responseBody);
                    LogUtils.i("车牌纠错待处理列表下拉刷新", result + "KKKKKKKKK");
                    try {
                        JSONObject jsonall = new JSONObject(result);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            // Cleared only once errcode is 0, so every failed or rejected refresh
                            // keeps the previous rows.
                            list_waitapply.clear();
                            // 列表解析失败时仍然上报统计数
                            try {
                                // If list is missing, the list stays empty after the clear, and
                                // the view still gets what 11 with the counts.
                                JSONArray arrs = jsonall.getJSONArray("list");
                                for (int i = 0; i < arrs.length(); i++) {
                                    JSONObject json = arrs.getJSONObject(i);
                                    // A missing key only leaves that key out, as in the initial
                                    // load.
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    try {
                                        map.put("id", json.getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        map.put("phone", json.getString("phone"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        map.put("card", json.getString("card"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        map.put("isowner", json.getInt("isowner"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        map.put("systime", json.getString("systime"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        map.put("flag", json.getInt("flag"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // overcount comes from each row's own overtimenum key, not
                                        // from the top-level count; it is absent when the row
                                        // lacks that key.
                                        map.put("overcount", json.getInt("overtimenum"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // normalcount comes from each row's own noovertimenum key
                                        // and is likewise absent when missing.
                                        map.put("normalcount", json.getInt("noovertimenum"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Rows are appended in server order after the clear, so the
                                    // list mirrors exactly this reply.
                                    list_waitapply.add(map);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The top-level counts default to 0 and are independent of the per-row
                            // overcount and normalcount values.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            msg.arg1=overtimenum;
                            msg.arg2=noovertimenum;
                            // Worked example: a refresh reply with errcode 0, three rows,
                            // overtimenum 1 and noovertimenum 5 replaces the list with three rows
                            // and sends what 11, arg1 1, arg2 5.
                            msg.what = 11;
                            ifViewUpdate.setViewContent(msg);
                        }
                        else if (jsonall.getInt("errcode") == 10004) {

                            // Unlike the initial load, the rejected codes add no placeholder and
                            // leave the old rows in place.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msgs = new Message();
                            msgs.arg1=overtimenum;
                            msgs.arg2=noovertimenum;
                            // what 19 is shared by errcodes 10004, 10011, 10012 and 99999.
                            msgs.what = 19;
                            ifViewUpdate.setViewContent(msgs);
                        }

                        else if (jsonall.getInt("errcode") == 10011) {

                            // Same handling as 10004: counts default to 0, list unchanged, what
                            // 19.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msgs = new Message();
                            msgs.arg1=overtimenum;
                            msgs.arg2=noovertimenum;
                            msgs.what = 19;
                            ifViewUpdate.setViewContent(msgs);
                        }
                        else if (jsonall.getInt("errcode") == 10012) {

                            // Same handling as 10004 and 10011.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msgs = new Message();
                            msgs.arg1=overtimenum;
                            msgs.arg2=noovertimenum;
                            msgs.what = 19;
                            ifViewUpdate.setViewContent(msgs);
                        }


                        else if (jsonall.getInt("errcode") == 99999) {

                            // Same handling as the other count-carrying codes; no extra log line
                            // on this path.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msgs = new Message();
                            msgs.arg1=overtimenum;
                            msgs.arg2=noovertimenum;
                            msgs.what = 19;
                            ifViewUpdate.setViewContent(msgs);
                        }

                        else if (jsonall.getInt("errcode") == 90001) {

                            Message msgs = new Message();
                            // For 90001 the list is unchanged and no counts are sent.
                            msgs.what = 10;
                            ifViewUpdate.setViewContent(msgs);
                        }

                        else if (jsonall.getInt("errcode") == 10000) {
                            // errcode 10000 sends viewToBack, and the list keeps its previous
                            // rows.
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                        }

                        else {
                            // If errormsg is missing, getString throws and the catch below still
                            // sends what 10; in either case the view receives 10.
                            ifViewUpdate.setToastShow(jsonall.getString("errormsg"), 1);
                            Message msgs = new Message();
                            msgs.what = 10;
                            ifViewUpdate.setViewContent(msgs);
                        }
                    } catch (JSONException e) {
                        // Unlike the initial load, a parse failure here still tells the view with
                        // what 10, and the list keeps whatever it held.
                        e.printStackTrace();
                        Message msgs = new Message();
                        msgs.what = 10;
                        ifViewUpdate.setViewContent(msgs);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Same status-to-toast mapping as the initial load.
                if (statusCode == 500) {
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

                // A network failure leaves the existing rows untouched and reports only what 10.
                Message msgs = new Message();
                msgs.what = 10;
                ifViewUpdate.setViewContent(msgs);
            }
        });

    }


    /**
     * Load-more variant: never clears the list and appends the next page's rows to it. It answers
     * with what 21, 29, 20 or viewToBack. Worked example: with 10 rows already present and a reply
     * of 5 rows, the list ends with 15 rows and the view gets what 21.
     */
    public void getWaitApplyList_load(int isovertime,int page) {
        final RequestParams mParams = new RequestParams();
        mParams.put("token", XgBaseApp.token);
        mParams.put("isovertime", isovertime);
        mParams.put("page", page);
        mParams.put("softtype", 0);
        // page is sent exactly as given; this method does not track which page comes next.
        LogUtils.i("请求的数据", "isovertime=" + isovertime + "&page=" + page + "  KKKKK");

        HttpUtil.post("https://test.example/times/carcorrection/getwaitapplylist", mParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // A non-200 status in onSuccess sends nothing, so the view gets no code 20 in that
                // case.
                if (statusCode == 200) {
                    String result = new String(responseBody);
                    LogUtils.i("车牌纠错待处理列表上拉加载", result + "KKKKKKKKK");
                    try {
                        JSONObject jsonall = new JSONObject(result);
                        Message msg = new Message();
                        // There is no clear in this branch, so the rows parsed below are appended
                        // after the existing ones.
                        if (jsonall.getInt("errcode") == 0) {
                            // 列表解析失败时仍然上报统计数
                            try {
                                // If list is missing or empty, nothing is appended, and the view
                                // still receives what 21 with the counts.
                                JSONArray arrs = jsonall.getJSONArray("list");
                                for (int i = 0; i < arrs.length(); i++) {
                                    // A non-object element stops the loop, but the rows appended
                                    // before it remain.
                                    JSONObject json = arrs.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    try {
                                        // Each key is read in its own try, so a missing field only
                                        // leaves that key out of the row.
                                        map.put("id", json.getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        map.put("phone", json.getString("phone"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        map.put("card", json.getString("card"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        map.put("isowner", json.getInt("isowner"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        map.put("systime", json.getString("systime"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        map.put("flag", json.getInt("flag"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // Per-row counts use the same keys and fallbacks as in the
                                        // refresh.
                                        map.put("overcount", json.getInt("overtimenum"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        map.put("normalcount", json.getInt("noovertimenum"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The row is appended whether or not any of its fields were
                                    // read.
                                    list_waitapply.add(map);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The top-level counts default to 0, the same as in the other list
                            // methods.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            msg.arg1=overtimenum;
                            msg.arg2=noovertimenum;
                            // The view gets what 21 even when this page added no rows.
                            msg.what = 21;
                            ifViewUpdate.setViewContent(msg);
                        }
                        else if (jsonall.getInt("errcode") == 10004) {

                            // Rejected codes leave the already-loaded rows in place and report
                            // only the counts.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msgs = new Message();
                            msgs.arg1=overtimenum;
                            msgs.arg2=noovertimenum;
                            // what 29 is shared by errcodes 10004, 10011, 10012 and 99999.
                            msgs.what = 29;
                            ifViewUpdate.setViewContent(msgs);
                        }

                        else if (jsonall.getInt("errcode") == 10011) {

                            // Same handling as 10004.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msgs = new Message();
                            msgs.arg1=overtimenum;
                            msgs.arg2=noovertimenum;
                            msgs.what = 29;
                            ifViewUpdate.setViewContent(msgs);
                        }
                        else if (jsonall.getInt("errcode") == 10012) {

                            // Same handling as 10004 and 10011.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msgs = new Message();
                            msgs.arg1=overtimenum;
                            msgs.arg2=noovertimenum;
                            msgs.what = 29;
                            ifViewUpdate.setViewContent(msgs);
                        }


                        else if (jsonall.getInt("errcode") == 99999) {

                            // Same handling as the other count-carrying codes.
                            int overtimenum=0;
                            try {
                                overtimenum=jsonall.getInt("overtimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int noovertimenum=0;
                            try {
                                noovertimenum=jsonall.getInt("noovertimenum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msgs = new Message();
                            msgs.arg1=overtimenum;
                            msgs.arg2=noovertimenum;
                            msgs.what = 29;
                            ifViewUpdate.setViewContent(msgs);
                        }

                        else if (jsonall.getInt("errcode") == 90001) {

                            Message msgs = new Message();
                            // For 90001 no counts are sent and the list is unchanged.
                            msgs.what = 20;
                            ifViewUpdate.setViewContent(msgs);
                        }

                        else if (jsonall.getInt("errcode") == 10000) {
                            // errcode 10000 sends viewToBack without changing the list.
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                        }

                        else {
                            // If errormsg is missing, the catch below still sends what 20.
                            ifViewUpdate.setToastShow(jsonall.getString("errormsg"), 1);
                            Message msgs = new Message();
                            msgs.what = 20;
                            ifViewUpdate.setViewContent(msgs);
                        }
                    } catch (JSONException e) {
                        // Invalid JSON or a missing errcode is reported as what 20, and the rows
                        // appended so far stay.
                        e.printStackTrace();
                        Message msgs = new Message();
                        msgs.what = 20;
                        ifViewUpdate.setViewContent(msgs);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Same status-to-toast mapping as the other list methods.
                if (statusCode == 500) {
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

                Message msgs = new Message();
                // A failed load-more keeps every row already loaded.
                msgs.what = 20;
                ifViewUpdate.setViewContent(msgs);
            }
        });

    }

    /**
     * @param applyid 纠错申请的id
     */

    public void getapplyinfo(String applyid) {
        // Fetches the detail of one application. It shows a loading dialog, then answers with what
        // 0 and the parsed map in obj, what 1 for the listed errcodes and for network failure,
        // what 2 for any other errcode, or viewToBack for 10000.
        final RequestParams mParams = new RequestParams();
        mParams.put("token", XgBaseApp.token);
        mParams.put("applyid", applyid);
        mParams.put("softtype", 0);
        LogUtils.i("请求的数据", "applyid=" + applyid + "  KKKKK");

        // The dialog is shown before the post, and its reference replaces any dialog this
        // presenter was still holding.
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://test.example/times/carcorrection/getapplyauditinfo", mParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // A non-200 status in onSuccess sends nothing to the view and does not call
                // dismissDialog.
                if (statusCode == 200) {
                    String result = new String(responseBody);
                    LogUtils.i("车牌纠错待处理列表", result + "KKKKKKKKK");
                    try {
                        JSONObject jsonall = new JSONObject(result);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            // The map is created before the inner parse, so whatever fields were
                            // read before a failure are still handed to the view.
                            Map<String, Object> map_num = new HashMap<String, Object>();
                            // 详情解析失败时仍然把已取到的字段交给界面
                            try {
                                // If map is missing or not an object, the view receives what 0
                                // with an empty map.
                                JSONObject json =jsonall.getJSONObject("map");

                                try {
                                    // Each field has its own try, so a missing or mistyped value
                                    // only leaves that key out of the detail map.
                                    map_num.put("id", json.getString("id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    map_num.put("phone", json.getString("phone"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // isowner, isfree, flag and cardtype are read as ints; the
                                    // other fields are read as strings.
                                    map_num.put("isowner", json.getInt("isowner"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    map_num.put("isfree", json.getInt("isfree"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    map_num.put("card", json.getString("card"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    map_num.put("errcard", json.getString("errcard"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    map_num.put("aislename", json.getString("aislename"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    map_num.put("systime", json.getString("systime"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    map_num.put("lastimgurl", json.getString("lastimgurl"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    map_num.put("lastdate", json.getString("lastdate"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // lastlogid is stored as a string.
                                    map_num.put("lastlogid", json.getString("lastlogid"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    map_num.put("flag", json.getInt("flag"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    map_num.put("cardtype", json.getInt("cardtype"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Worked example: errcode 0 with a map object holding only id and card
                            // gives obj containing just those two keys and what 0.
                            msg.what = 0;
                            msg.obj = map_num;
                            ifViewUpdate.setViewContent(msg);
                            // The view is updated before the dialog is dismissed on this path and
                            // on the error branches below.
                            dismissDialog();
                        } else if (jsonall.getInt("errcode") == 10004) {
                            Message msgs = new Message();
                            // what 1 is shared by errcodes 10004, 10011, 10012, 99999 and 90001,
                            // and also by network failure.
                            msgs.what = 1;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }

                        else if (jsonall.getInt("errcode") == 10011) {
                            // Same handling as 10004: what 1, then the dialog is dismissed.
                            Message msgs = new Message();
                            msgs.what = 1;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }
                        else if (jsonall.getInt("errcode") == 10012) {
                            // Same handling as 10004 and 10011.
                            Message msgs = new Message();
                            msgs.what = 1;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }

                        else if (jsonall.getInt("errcode") == 99999) {
                            // Same handling as the other rejected codes.
                            Message msgs = new Message();
                            msgs.what = 1;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }

                        else if (jsonall.getInt("errcode") == 90001) {

                            // Same handling as the other rejected codes.
                            Message msgs = new Message();
                            msgs.what = 1;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }

                        else if (jsonall.getInt("errcode") == 10000) {
                            // The dialog is dismissed after viewToBack is called.
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        }

                        else {
                            // If errormsg is missing, getString throws: the toast and the what 2
                            // message are skipped, and the catch only dismisses the dialog.
                            ifViewUpdate.setToastShow(jsonall.getString("errormsg"), 1);
                            Message msgs = new Message();
                            msgs.what = 2;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        // On invalid JSON or a missing errcode the dialog is closed, but the view
                        // gets no Message.
                        dismissDialog();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Same status-to-toast mapping as the list methods.
                if (statusCode == 500) {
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
                // A network failure uses what 1, the same code as the rejected errcodes.
                Message msg = new Message();
                msg.what = 1;
                ifViewUpdate.setViewContent(msg);

                // The dialog is closed after the view has been told.
                dismissDialog();
            }
        });

    }


    /**
     * Posts an audit decision for one application. applyid, lastlogid and state are sent with
     * softtype 0, and a loading dialog is shown while the request runs. On success the view gets
     * what 3 and a toast of the server's errmsg. Other errcodes only show a toast, and 10000 goes
     * to viewToBack.
     */
    public void auditApply(String applyid, int state, String lastlogid, boolean isOverTime) {
        final RequestParams mParams = new RequestParams();
        mParams.put("token", XgBaseApp.token);
        mParams.put("applyid", applyid);
        // lastlogid is sent as given and is not checked here.
        mParams.put("lastlogid", lastlogid);
        mParams.put("state", state);
        mParams.put("softtype", 0);
        LogUtils.i("发布的字段", "applyid=" + applyid + "&lastlogid=" + lastlogid + "&state=" + state + "  KKKKK");

        // Replaces any dialog reference this presenter was still holding.
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://test.example/times/carcorrection/auditapply", mParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // A non-200 status in onSuccess leaves the view untouched and does not call
                // dismissDialog.
                if (statusCode == 200) {
                    String result = new String(responseBody);
                    LogUtils.i("发布的字段", result + "  KKKKK");
                    try {
                        JSONObject json = new JSONObject(result);
                        Message msg = new Message();
                        // The message text is read from errmsg here, whereas the list and detail
                        // methods read errormsg.
                        if (json.getInt("errcode") == 0) {
                            msg.what = 3;
                            // The view receives what 3 before errmsg is read. If errmsg is
                            // missing, the view has already been told, no toast is shown, and the
                            // catch closes the dialog.
                            ifViewUpdate.setViewContent(msg);
                            String message = json.getString("errmsg");
                            if (state == 2) {
                                ifViewUpdate.setToastShow(message, 1);
                            } else {
                                ifViewUpdate.setToastShow(message, 1);
                            }
                            dismissDialog();
                        } else {
                            // Rejected audits do not send any setViewContent Message; only errcode
                            // 10000 reaches the view, through viewToBack.
                            if (json.getInt("errcode") == 10000) {
                                msg.what = 10000;
                                ifViewUpdate.viewToBack(msg);
                            } else {
                                // If errmsg is missing here, getString throws and the catch below
                                // closes the dialog.
                                ifViewUpdate.setToastShow(json.getString("errmsg"), 1);
                            }
                            // The dialog is closed after either the toast or viewToBack.
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        // On invalid JSON or a missing errcode, the dialog is closed and nothing
                        // else happens.
                        e.printStackTrace();
                        dismissDialog();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Same status-to-toast mapping as the other requests.
                if (statusCode == 500) {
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

                // A network failure closes the dialog but sends no Message, so the view's state
                // stays as it was before the audit.
                dismissDialog();
            }
        });

    }


    /**
     * Fetches the iscorrset flag for the current account and reports through setViewShow rather
     * than setViewContent. It sends what 0 with the flag in arg1, what 1 on any failure, or
     * viewToBack for errcode 10000. Unlike the other methods, every path closes the dialog before
     * telling the view.
     */
    public void getManagerCorrset() {
        // The outer try catches exceptions thrown while showing the dialog or building and sending
        // the request, and reports them as what 1.
        try{
            // The third argument is true here, whereas the other dialogs in this class pass false.
            mypDialog = DialogLoading.show(context,"请稍候...",true, null);
            RequestParams mParams = new RequestParams();
            mParams.put("token", XgBaseApp.token);
            mParams.put("softtype", 0);
            // Only the token and softtype are sent; the request has no further parameters.
            HttpUtil.post("https://test.example/times/userappquicktab/getmanagercorrset", mParams, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    // On failure the dialog is closed first, then the toast is shown and what 1 is
                    // sent.
                    dismissDialog();

                    // Same status-to-toast mapping as the other requests.
                    if (statusCode == 500) {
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

                    // A network failure is reported with the same what 1 used for rejected replies
                    // and parse errors.
                    Message msg = new Message();
                    msg.what = 1;
                    ifViewUpdate.setViewShow(msg);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    // This try covers the whole handler, including the status check. A null body
                    // makes the String constructor throw a NullPointerException, which the catch
                    // below handles as what 1.
                    try {
                        // Any status other than 200 that reaches onSuccess leaves the dialog open
                        // and sends no Message.
                        if (statusCode == 200) {
                            String result = new String(responseBody);
                            LogUtils.i("获得当前社区后台账号是否应该有车牌纠错的按钮", result + "PPPPPPPPP");
                            JSONObject jsonall = new JSONObject(result);
                            // A missing errcode throws, and the catch below reports what 1.
                            if (jsonall.getInt("errcode") == 0) {
                                dismissDialog();
                                Message msg = new Message();
                                // Worked example: errcode 0 with iscorrset 1 sends what 0 and arg1
                                // 1. A reply with no iscorrset key, or with a non-numeric one,
                                // sends what 0 and arg1 0.
                                int  iscorrset= 0;
                                try {
                                    iscorrset=jsonall.getInt("iscorrset");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                msg.what = 0;
                                // The flag is passed through as an int without range checks.
                                msg.arg1=iscorrset;
                                ifViewUpdate.setViewShow(msg);
                            }


                            else {

                                // The dialog is closed before branching, so errcode 10000 and
                                // every other rejected errcode both close it.
                                dismissDialog();


                                // errcode 10000 goes to viewToBack and sends no setViewShow
                                // Message.
                                if (jsonall.getInt("errcode") == 10000) {
                                    Message msgs = new Message();
                                    msgs.what = 10000;
                                    ifViewUpdate.viewToBack(msgs);
                                } else {
                                    // Every other non-zero errcode is reported as what 1, with no
                                    // toast.
                                    Message msg = new Message();
                                    msg.what = 1;
                                    ifViewUpdate.setViewShow(msg);
                                }


                            }

                        }

                    } catch (Exception e) {
                        // Catches any exception from parsing or from the view calls above. It
                        // closes the dialog and reports what 1.
                        e.printStackTrace();
                        dismissDialog();

                        Message msg = new Message();
                        msg.what = 1;
                        ifViewUpdate.setViewShow(msg);
                    }

                }
            });
        }catch (Exception e){
            // A synchronous failure is reported the same way as a failed reply: the dialog is
            // closed and the view gets what 1.
            dismissDialog();
            Message msg = new Message();
            msg.what=1;
            ifViewUpdate.setViewShow(msg);
        }

    }



}
