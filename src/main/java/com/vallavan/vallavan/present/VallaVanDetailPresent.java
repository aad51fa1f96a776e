/*
 * Sends patrol-task requests to the backend and turns each reply into an Android Message for the
 * screen that owns this presenter. Each public method builds a RequestParams carrying the app
 * token from XgBaseApp, posts it with HttpUtil, and handles the reply in an anonymous
 * AsyncHttpResponseHandler. Results reach the view through setViewDataChange, with the kind of
 * result coded in what or arg1. Server error code 10000 is sent through viewToBack instead. HTTP
 * failures are mapped to toast texts. Loading dialogs are held in two fields, so a request's
 * callbacks close the dialog that the same field currently references.
 */
package com.vallavan.vallavan.present;

import android.content.Context;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.LinkManBean;
import com.vallavan.vallavan.entity.MyLitePal;
import com.vallavan.vallavan.entity.RState;
import com.vallavan.vallavan.entity.SaveAlarmBean;
import com.vallavan.vallavan.entity.TaskInfoBean;
import com.vallavan.vallavan.entity.TaskRecordBean;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.GsonTools;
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
 * The message codes overlap between methods: what=0 means task details from getTaskInfo but a
 * saved alarm from saveAlarmLog, and saveResourceToDeal leaves what at 0 and reports in arg1. The
 * view must therefore know which request it started before reading a message.
 */
public class VallaVanDetailPresent extends TPresenter {
    /**
     * Loading dialog shared by getTaskInfo, addTaskRecord, saveResourceToDeal and saveAlarmLog. It
     * holds only the most recently shown dialog, so starting a second of these requests before the
     * first returns replaces the reference, and the first callback to run dismisses the newer
     * dialog.
     */
    private DialogLoading mypDialog = null;
    /**
     * Separate dialog used only by getLinkMan, so a contact lookup can show and close its dialog
     * without touching mypDialog.
     */
    private DialogLoading mypDialogAlarm = null;

    /**
     * Used only as the owner for the loading dialogs shown before each request.
     */
    private Context context;

    public VallaVanDetailPresent(TViewUpdate ifViewUpdate, Context cont) {
        // Hands the view to TPresenter; every callback below reports through this ifViewUpdate.
        super(ifViewUpdate);
        this.context = cont;
    }

    /**
     * Closes mypDialog and swallows any exception, so a failure while closing never stops a
     * callback from sending its message afterwards.
     */
    public void dismissDialog() {
        try {
            DialogLoading.dismissDialog(mypDialog);
        } catch (Exception e) {
        }
    }

    /**
     * Same as dismissDialog, but for the contact-lookup dialog from getLinkMan.
     */
    public void dismissDialogAlarm() {
        try {
            DialogLoading.dismissDialog(mypDialogAlarm);
        } catch (Exception e) {
        }
    }

    /*根据传递过来的参数获得巡更任务详情*/
    public void getTaskInfo(String token, String method, String param) {
        // Fetches one patrol task's details and builds a TaskInfoBean by reading keys one at a
        // time rather than through Gson. The view receives what=0 with the bean on success, what=1
        // with no object on any failure, or viewToBack with what=10000.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.getToken());
        params.put("method", method);
        params.put("params", param);

        // Logs the outgoing method and params so requests can be matched with the reply logged in
        // onSuccess.
        LogUtils.i("请求的数据巡更任务详情", "method=" + method + "&params=" + param + "  KKKKK");
        // Shown before posting; the 200 branch, the non-200 branch and onFailure each call
        // dismissDialog.
        mypDialog = DialogLoading.show(context, "正在加载...", true, null);
        HttpUtil.post("https://api.patrol.example/patrolsystem/patrolreq", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                /*对获得的结果进行解析*/
                if (statusCode == 200) {
                    // Dismissed before any parsing, so the dialog closes even when the JSON below
                    // cannot be read.
                    dismissDialog();
                    // Decodes the body with the platform default charset.
                    String str = new String(responseBody);
                    LogUtils.i("查询巡更任务详情", str);
                    Message msg = new Message();
                    JSONObject jsonObject;
                    // Created before parsing, so any key that cannot be read leaves its field at
                    // the bean's default value.
                    TaskInfoBean taskInfoBean = new TaskInfoBean();
                    try {
                        jsonObject = new JSONObject(str);
                        // errcode 0 is the only value treated as success; 10000 and every other
                        // code are handled in the branches below.
                        if (jsonObject.getInt("errcode") == 0) {
                            // Each key sits in its own try block, so one absent or mistyped key
                            // costs only that field. For example, if "flag" is missing, getInt
                            // throws, the stack trace is printed, flag keeps its default and
                            // parsing moves on to "patrollingdate".
                            try {
                                taskInfoBean.setFlag(jsonObject.getInt("flag"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setPatrollingdate(jsonObject.getString("patrollingdate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setTaskstate(jsonObject.getInt("taskstate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setPlanstartdate(jsonObject.getString("planstartdate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setJobid(jsonObject.getString("jobid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setTaskstartdate(jsonObject.getString("taskstartdate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setPlanname(jsonObject.getString("planname"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setLocationcount(jsonObject.getInt("locationcount"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setPatrollingcycle(jsonObject.getInt("patrollingcycle"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setId(jsonObject.getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setRoutename(jsonObject.getString("routename"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setJobname(jsonObject.getString("jobname"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // timestamp and createtime are read as long; the other numeric
                                // fields are read as int.
                                taskInfoBean.setTimestamp(jsonObject.getLong("timestamp"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setPatrollingfrequency(jsonObject.getInt("patrollingfrequency"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setCreatetime(jsonObject.getLong("createtime"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setTaskenddate(jsonObject.getString("taskenddate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setDeptname(jsonObject.getString("deptname"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setPatrollingtime(jsonObject.getString("patrollingtime"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setRouteid(jsonObject.getString("routeid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setPlanenddate(jsonObject.getString("planenddate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setLocationid(jsonObject.getString("locationid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setCreater(jsonObject.getString("creater"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setPlanid(jsonObject.getString("planid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setLocations(jsonObject.getInt("locations"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setCommunityid(jsonObject.getString("communityid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setPropertyid(jsonObject.getString("propertyid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                taskInfoBean.setLocationstate(jsonObject.getInt("locationstate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JSONArray jsonArray = null;
                            try {
                                // The success message is sent only from inside this try block. The
                                // view therefore gets what=0 only when "list" is present as an
                                // array.
                                jsonArray = jsonObject.getJSONArray("list");
                                List<TaskInfoBean.ListBean> listBeen = new ArrayList<>();
                                // Keeps the server's order. For example, an array of three objects
                                // gives three ListBeans in the same order, and an empty array
                                // gives an empty list while still counting as success.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // If an element is not a JSON object, this throws and control
                                    // jumps to the catch after the loop. That skips the rest of
                                    // the list and the success message.
                                    JSONObject jObj = jsonArray.getJSONObject(i);
                                    TaskInfoBean.ListBean listBean = new TaskInfoBean.ListBean();
                                    try {
                                        // The list entries use the same rule as the task fields:
                                        // each key is read on its own, so a missing key leaves
                                        // just that field unset.
                                        listBean.setLocationstatename(jObj.getString("locationstatename"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        listBean.setCreatetime(jObj.getString("createtime"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        listBean.setLocationid(jObj.getString("locationid"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        listBean.setPatrollingpics(jObj.getString("patrollingpics"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        listBean.setLatitude(jObj.getString("latitude"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        listBean.setSorttime(jObj.getString("sorttime"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        listBean.setLocation(jObj.getString("location"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        listBean.setLocationstate(jObj.getInt("locationstate"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        listBean.setLongitude(jObj.getString("longitude"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Added even if every field read failed, so the list length
                                    // always matches the array length.
                                    listBeen.add(listBean);
                                }
                                taskInfoBean.setList(listBeen);
                                // what=0 with the filled bean as obj signals loaded details.
                                msg.what = 0;
                                msg.obj = taskInfoBean;
                                ifViewUpdate.setViewDataChange(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (jsonObject.getInt("errcode") == 10000) {//出现代码10000
                            // Error code 10000 goes through viewToBack rather than
                            // setViewDataChange, so the view handles it apart from ordinary
                            // failures.
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                        } else {
                            // Any other server error code becomes what=1 with no object, and this
                            // branch shows no toast.
                            msg.what = 1;
                            ifViewUpdate.setViewDataChange(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A callback with a status other than 200 is reported the same way as a server
                    // error: what=1 with no object.
                    dismissDialog();
                    Message msg = new Message();
                    msg.what = 1;
                    ifViewUpdate.setViewDataChange(msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 500, 502, 503 and 404 each get their own text; 504 and every other status get
                // the same network message.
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
                // After the toast, the view also gets what=1 so it can leave its loading state,
                // and the dialog is closed last.
                Message msg = new Message();
                msg.what = 1;
                ifViewUpdate.setViewDataChange(msg);
                dismissDialog();
            }
        });
    }


    /*新增巡检任务记录*/
    public void addTaskRecord(final int submitType, final List<MyLitePal> needSaveList, final String pos, final String url, final int type, String method, String param, final String roadsid, final String stripid, final String taskid) {
        // Adds a task record. The caller's identifiers, position, url and the list to save are
        // sent back in the reply map, so the view can tell which submission the answer belongs to
        // and act on it. Success is what=4, and failure of any kind is what=3.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("method", method);
        params.put("params", param);
        // The dialog is shown only for type 0. For other types the callbacks still call
        // dismissDialog, which then acts on whatever mypDialog last referenced.
        if (type == 0) {
            mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        }
        HttpUtil.post("https://api.patrol.example/patrolsystem/patrolreq", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    dismissDialog();
                    String str = new String(responseBody);
                    LogUtils.i("新增巡更任务记录", str);
                    // The reply is mapped with Gson into TaskRecordBean, and only its errcode,
                    // createtime and errmsg are used.
                    TaskRecordBean taskRecordBean = GsonTools.toObject(str, TaskRecordBean.class);
                    Message msg = new Message();
                    if (taskRecordBean.getErrcode() == 0) {
                        // The success map has nine keys, including the server's createtime and the
                        // url, which the failure maps leave out.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("roadsid", roadsid);
                        map.put("stripid", stripid);
                        map.put("taskid", taskid);
                        // type is stored as a String while submitType stays a boxed Integer. For
                        // example, type 2 and submitType 1 become "2" and 1, so the view must cast
                        // each key to the matching type.
                        map.put("type", type + "");
                        map.put("createtime", taskRecordBean.getCreatetime());
                        map.put("pos", pos);
                        map.put("url", url);
                        map.put("submitType", submitType);
                        // This stores the same list object the caller passed in, so the view gets
                        // back the exact records of this submission.
                        map.put("litePalList", needSaveList);
                        msg.obj = map;
                        // what=4 marks a stored record; the view reads every detail from the map
                        // in obj.
                        msg.what = 4;
                        ifViewUpdate.setViewDataChange(msg);
                    } else if (taskRecordBean.getErrcode() == 10000) {//出现代码10000
                        msg.what = 10000;
                        ifViewUpdate.viewToBack(msg);
                    } else {
                        // A server-side rejection gives what=3 with a six-key map: type, taskid,
                        // stripid, pos, submitType and litePalList.
                        msg.what = 3;
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("type", type + "");
                        map.put("taskid", taskid);
                        map.put("stripid", stripid);
                        map.put("pos", pos);
                        map.put("submitType", submitType);
                        map.put("litePalList", needSaveList);
                        msg.obj = map;
                        ifViewUpdate.setViewDataChange(msg);
                        // The server's errmsg is toasted after the view has been told of the
                        // failure.
                        ifViewUpdate.setToastShow(taskRecordBean.getErrmsg(), 1);
                    }

                } else {
                    // A callback with a status other than 200 sends the same six-key what=3 map
                    // but no toast.
                    dismissDialog();
                    Message msg = new Message();
                    msg.what = 3;
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("type", type + "");
                    map.put("taskid", taskid);
                    map.put("stripid", stripid);
                    map.put("pos", pos);
                    map.put("submitType", submitType);
                    map.put("litePalList", needSaveList);
                    msg.obj = map;
                    ifViewUpdate.setViewDataChange(msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The same status-to-text mapping as in getTaskInfo, followed by the failure
                // message.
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
                // Built the same way as the other two failure maps, so a rejection, an odd status
                // and a network failure all reach the view as one what=3 shape.
                Message msg = new Message();
                msg.what = 3;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("type", type + "");
                map.put("taskid", taskid);
                map.put("stripid", stripid);
                map.put("pos", pos);
                map.put("submitType", submitType);
                map.put("litePalList", needSaveList);
                msg.obj = map;
                ifViewUpdate.setViewDataChange(msg);
                // Closed after the view is notified, unlike the success path, where the dialog is
                // closed first.
                dismissDialog();
            }
        });

    }

    /*新增巡检任务记录（要传递到后台的）*/
    public void addTaskRecordService(String method, String param, final String roadsid, final String stripid, final String taskid) {
        // Posts a task record with no dialog. The view hears only of success: what=2 with a
        // String-to-String map. A non-zero errcode or a status other than 200 sends nothing, and a
        // network failure only shows a toast.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("method", method);
        params.put("params", param);
        LogUtils.i("请求的数据", "method=" + method + "&params=" + param + "  KKKKK");
        HttpUtil.post("https://api.patrol.example/patrolsystem/patrolreq", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    // The log tag and suffix set these lines apart from those of addTaskRecord in
                    // the log.
                    LogUtils.i("新增巡更任务记录(服务里)", str + " KKKKKKKKK");
                    TaskRecordBean taskRecordBean = GsonTools.toObject(str, TaskRecordBean.class);
                    Message msg = new Message();
                    // Any errcode other than 0, including 10000, is dropped here without a message
                    // or toast.
                    if (taskRecordBean.getErrcode() == 0) {
                        // The map values are all Strings, unlike the Object map in addTaskRecord,
                        // and there are four keys: roadsid, stripid, taskid and the server's
                        // createtime.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("roadsid", roadsid);
                        map.put("stripid", stripid);
                        map.put("taskid", taskid);
                        map.put("createtime", taskRecordBean.getCreatetime());
                        msg.what = 2;
                        msg.obj = map;
                        ifViewUpdate.setViewDataChange(msg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only a toast is shown here; there is no dialog to close and no message for the
                // view.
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

            }
        });
    }

    /*保存待处理*/
    public void saveResourceToDeal(
            final int source,
            String urls,
            final int type
    ) {
        // Posts to a separate resource endpoint with source, urls and type as their own form
        // fields instead of a method/params pair. The result is reported in arg1, 0 for saved and
        // 1 for failed, while what stays at its default of 0.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("source", source);
        params.put("urls", urls);
        params.put("type", type);
        // The dialog opens before the request; the 200 and non-200 branches and onFailure each
        // close it.
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://api.patrol.example/resources/saveResourceToDeal", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    dismissDialog();
                    String str = new String(responseBody);
                    LogUtils.i("保存待处理的文件", ("" + str));
                    RState rState = GsonTools.toObject(str, RState.class);
                    Message msg = new Message();
                    // errcode 0 sets only arg1 = 0, and the view has to read arg1 to see the
                    // result.
                    if (rState.getErrcode() == 0) {
                        msg.arg1 = 0;
                        ifViewUpdate.setViewDataChange(msg);
                    } else if (rState.getErrcode() == 10000) {//出现代码10000
                        // Error code 10000 goes to viewToBack with what=10000, the same as in the
                        // other methods.
                        msg.what = 10000;
                        ifViewUpdate.viewToBack(msg);
                    } else {
                        // Other server codes give arg1 = 1 plus a toast of the server's errmsg.
                        msg.arg1 = 1;
                        ifViewUpdate.setViewDataChange(msg);
                        ifViewUpdate.setToastShow(rState.getErrmsg(), 1);
                    }
                } else {
                    dismissDialog();
                    Message msg = new Message();
                    // A status other than 200 also gives arg1 = 1, with no toast.
                    msg.arg1 = 1;
                    ifViewUpdate.setViewDataChange(msg);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (statusCode == 500) {
                    ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", 1);
                } else if (statusCode == 502) {
                    ifViewUpdate.setToastShow("无效的响应", 1);
                } else if (statusCode == 503) {
                    ifViewUpdate.setToastShow("服务不可用", 1);
                } else if (statusCode == 504) {
                    // These network texts differ slightly in wording from the other methods'
                    // texts, but the status mapping is the same.
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络不太给力，请检查网络", 1);
                }
                // Closed before the view is notified, so the view can show its own state once the
                // dialog is gone.
                dismissDialog();
                Message msg = new Message();
                msg.arg1 = 1;
                ifViewUpdate.setViewDataChange(msg);
            }
        });
    }

    /*保存巡更报警记录*/
    public void saveAlarmLog(String method, String param) {
        // Saves a patrol alarm record. Only errcode 0 (what=0) and 10000 (viewToBack) reach the
        // view; other codes, other statuses and network failures only close the dialog.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("method", method);
        params.put("params", param);
        LogUtils.i("请求的数据", "method=" + method + "&params=" + param + "  KKKKK");
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://api.patrol.example/patrolsystem/patrolreq", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    dismissDialog();
                    String str = new String(responseBody);
                    LogUtils.i("保存巡更报警记录", str + " KKKKKKKKK");
                    // Mapped with Gson into SaveAlarmBean, of which only errcode is read.
                    SaveAlarmBean saveAlarmBean = GsonTools.toObject(str, SaveAlarmBean.class);
                    Message msg = new Message();
                    if (saveAlarmBean.getErrcode() == 0) {
                        // what=0 carries no object; the view learns only that the alarm was saved.
                        msg.what = 0;
                        ifViewUpdate.setViewDataChange(msg);
                    } else if (saveAlarmBean.getErrcode() == 10000) {//出现代码10000
                        msg.what = 10000;
                        ifViewUpdate.viewToBack(msg);
                    }

                } else {
                    // A status other than 200 only closes the dialog; the view gets no message.
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure here shows no toast and sends no message, and only the dialog
                // is closed.
                dismissDialog();
            }
        });
    }

    /*获得报警人信息指令*/
    public void getLinkMan(String method, final int flag) {
        // Asks for alarm contacts with an empty parameter map, which Gson serializes as an empty
        // JSON object "{}". flag is returned in arg1 on success and also decides whether failures
        // are toasted.
        Map<String, String> mapLinkMan = new HashMap<String, String>();
        RequestParams paramsLinkMan = new RequestParams();
        paramsLinkMan.put("token", XgBaseApp.token);
        paramsLinkMan.put("method", method);
        // The map is serialized twice, here and in the log line, and both calls give the same
        // empty object.
        paramsLinkMan.put("params", GsonTools.toJson(mapLinkMan));
        LogUtils.i("获得报警人信息请求的数据", "https://api.patrol.example/patrolsystem/patrolreq" + "?method=" + method + "&params=" + GsonTools.toJson(mapLinkMan) + "  KKKKK");
        // Uses mypDialogAlarm, so this lookup does not replace the dialog of a task request still
        // in flight.
        mypDialogAlarm = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://api.patrol.example/patrolsystem/patrolreq", paramsLinkMan, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    dismissDialogAlarm();
                    String strLinkMan = new String(responseBody);
                    LogUtils.i("获得报警人信息", strLinkMan);
                    LinkManBean linkManBean = GsonTools.toObject(strLinkMan, LinkManBean.class);
                    Message msgPat = new Message();
                    if (linkManBean.getErrcode() == 0) {
                        // what=1 with the LinkManBean as obj and the caller's flag in arg1. For
                        // example, a call with flag 0 returns arg1 = 0, so the view can tell which
                        // request answered.
                        msgPat.what = 1;
                        msgPat.arg1 = flag;
                        msgPat.obj = linkManBean;
                        ifViewUpdate.setViewDataChange(msgPat);
                    } else if (linkManBean.getErrcode() == 10000) {//出现代码10000
                        msgPat.what = 10000;
                        ifViewUpdate.viewToBack(msgPat);
                    } else {
                        // Failures are what=2. The server's message is toasted only when flag is
                        // 1; for example, flag 0 with errcode 5 gives what=2 and no toast.
                        msgPat.what = 2;
                        ifViewUpdate.setViewDataChange(msgPat);
                        if (flag == 1) {
                            ifViewUpdate.setToastShow(linkManBean.getErrmsg(), 1);
                        }
                    }
                } else {
                    // A status other than 200 sends what=2 first and closes the dialog after, with
                    // no toast whatever flag is.
                    Message msgPat = new Message();
                    msgPat.what = 2;
                    ifViewUpdate.setViewDataChange(msgPat);
                    dismissDialogAlarm();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Status texts are shown only when flag is 1; other flags fail quietly apart from
                // the what=2 message.
                if (flag == 1) {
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
                }
                dismissDialogAlarm();
                // The view always gets what=2 here, whatever flag is, so it can leave its loading
                // state.
                Message msg = new Message();
                msg.what = 2;
                ifViewUpdate.setViewDataChange(msg);
            }
        });
    }
}
