/*
 * Sends the requests behind login, version checks, home counters, photo uploads, notices and voice
 * notices, and turns each JSON reply into Android Message objects for the view callback held by
 * TPresenter. Each request method builds RequestParams, posts through HttpUtil and returns at
 * once. Its AsyncHttpResponseHandler later checks errcode, writes shared state and picks a what
 * code for setViewContent, setViewDataChange, viewToBack, viewGoNext or setViewHide, with toasts
 * for errors. Parsed rows go into public list fields, which the view reads after the message
 * arrives. Most calls send the static XgBaseApp.token, and appLogin replaces it on success.
 */
package com.vallavan.vallavan.present;

import android.content.Context;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.MyLitePal;
import com.vallavan.vallavan.entity.MyVersion;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.HttpUtil;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TPresenter;
import com.vallavan.vallavan.utils.TViewUpdate;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method here returns before its reply arrives, and every result reaches the screen
 * only through the inherited ifViewUpdate. Replies are handled in the order they arrive, not the
 * order of the calls. So when two overlapping requests write the same list field, their writes
 * land in reply order.
 */
public class NoticePresent extends TPresenter {

    /**
     * Loading dialog used by most request methods. Each method that shows a dialog stores it here,
     * replacing the previous reference, so the field holds only the most recent one. The handlers
     * close it through dismissDialog.
     */
    private DialogLoading mypDialog = null;
    /**
     * Set only by getVoiceStat and closed only through dismissDialog_state. That statistics
     * request can therefore run beside a list request without either reply closing the other's
     * dialog.
     */
    private DialogLoading mypDialog_state = null;
    /**
     * Set only by isVersionUpd, and only when its flag is 1. It is closed through
     * dismissDialog_update by that method's handler and by its outer catch.
     */
    private DialogLoading mypDialog_update = null;
    /**
     * Used to create every DialogLoading, and in the constructor to reach the application object.
     */
    private Context context;//上下文对象
    /**
     * Filled by isVersionUpd. Each successful check appends one fully filled MyVersion and then
     * sends what 0, so the view can read the new entry after that message. Nothing in this class
     * clears the list, so two successful checks leave two entries, with the newest at the end.
     */
    public List<MyVersion> listversion = new ArrayList<>();
    /**
     * Voice feedback rows for getVoiceLog and its refresh and load variants. Each normal row holds
     * phone, ownername and isread. The error and failure paths of getVoiceLog add instead a single
     * placeholder row whose only key is title.
     */
    public List<Map<String, Object>> list_voiceState;
    /**
     * Notice rows. getSearchCmmnotice empties this list as soon as it is called.
     * getSearchCmmnotice_refresh empties it only when a reply has errcode 0.
     * getSearchCmmnotice_load only appends, so after several loads the row order follows reply
     * order.
     */
    public List<Map<String, Object>> list_notice;
    /**
     * Same row layout and lifecycle as list_notice. It is written only by
     * getSearchCmmnotice_receive, getSearchCmmnoticeReceive_refresh and
     * getSearchCmmnoticeReceive_load, so requests for one list never touch the other.
     */
    public List<Map<String, Object>> list_notice_receive;
    /**
     * Application object taken once in the constructor. appLogin writes the user profile and
     * permission values into it, while the token goes into the static XgBaseApp.token instead.
     */
    XgBaseApp xgBaseApp;

    /**
     * 构造函数
     *
     * @param ifViewUpdate
     */
    public NoticePresent(TViewUpdate ifViewUpdate, Context context) {
        // The view callback is handed to TPresenter, and every handler below reaches it as
        // ifViewUpdate.
        super(ifViewUpdate);
        this.context = context;
        // getApplicationContext() is cast to XgBaseApp, so the constructor throws
        // ClassCastException when the app runs under another Application class. Because the
        // application context is used, an activity context and the application context both lead
        // to the same object here.
        xgBaseApp = (XgBaseApp) context.getApplicationContext();
        // The lists are created here rather than on demand. The view can read them before any
        // reply arrives and finds an empty list, not null, until a handler fills it.
        list_voiceState = new ArrayList<>();
        list_notice = new ArrayList<>();
        list_notice_receive = new ArrayList<>();
    }

    /**
     * 取消加载框
     */

    public void dismissDialog() {
        // Any exception from DialogLoading.dismissDialog is swallowed. Handlers can therefore call
        // this on their exit paths, even when mypDialog is still null or was set by another
        // request, and the callback still goes on to send its message.
        try {
            DialogLoading.dismissDialog(mypDialog);
        } catch (Exception e) {

        }
    }

    /**
     * 取消加载框
     */
    public void dismissDialog_state() {
        // Same swallowing as dismissDialog, but for the dialog getVoiceStat opens. It never
        // touches mypDialog.
        try {
            DialogLoading.dismissDialog(mypDialog_state);
        } catch (Exception e) {

        }
    }

    /**
     * 取消加载框
     */
    public void dismissDialog_update() {
        // Closes only the version-check dialog. The version handler calls it on its result, error
        // and failure paths, and the swallowed exception keeps a dialog problem from interrupting
        // the message sent to the view.
        try {
            DialogLoading.dismissDialog(mypDialog_update);
        } catch (Exception e) {

        }
    }

    /**
     * 上传图片
     *
     * @param picUrl
     */
    public void RefreshPic_Tumbrel(String picUrl) {
        // Thin alias for pictureUpload. All dialog, upload and result handling happens there, so
        // callers of either name get the same what 0 or what 1 messages.
        pictureUpload(picUrl);
    }

    /**
     * 上传图片
     *
     * @param url 图片路径
     */
    public void pictureUpload(String url) {
        // The dialog opens before the try block, so the outer catch can close it when building the
        // request fails. Results go to setViewDataChange: what 0 on success, what 1 on rejection
        // or failure.
        mypDialog = DialogLoading.show(context, "请稍候...", true, null);
        try {
            LogUtils.i("新的图片", url);
            url = url.replace("file://", "");
            File file = new File(url);
            RequestParams params = new RequestParams();
            // Adding a File can throw FileNotFoundException when the path does not exist. That
            // lands in the outer catch, which dismisses the dialog and sends the view what 1.
            params.put("file", file);
            // The token and softtype travel in the query string, and the file goes as a multipart
            // part named file. The call returns at once, and the handler below runs when the reply
            // arrives.
            HttpUtil.post("https://res.patrol.example/resources/uploadpic?token=" + XgBaseApp.token + "&softtype=0", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        if (statusCode == 200) {
                            String str = new String(responseBody);
                            LogUtils.i("上传照片1111111", str + "KKKKKKK");
                            JSONObject jsonall = new JSONObject(str);
                            // errcode 0 means the upload was accepted. The reply's id and fileurl
                            // are copied into a map under the keys id and imgPath, and the map
                            // goes out as msg.obj with what 0.
                            if (jsonall.getInt("errcode") == 0) {
                                HashMap<String, String> map = new HashMap<>();
                                // Each key is read in its own try, so a reply missing id still
                                // delivers fileurl, and the reverse. A missing key just leaves it
                                // out of the map, so the receiver of what 0 may find only one of
                                // the two keys.
                                try {
                                    String id = jsonall.get("id").toString();
                                    map.put("id", id);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String fileurl = jsonall.get("fileurl").toString();
                                    map.put("imgPath", fileurl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //进行界面更新
                                dismissDialog();
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = map;
                                ifViewUpdate.setViewDataChange(msg);
                            } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                                // Re-login path: the dialog closes first, then the view gets what
                                // 10000 through viewToBack rather than setViewDataChange. No what
                                // 1 follows.
                                dismissDialog();
                                Message ms = new Message();
                                ms.what = 10000;
                                ifViewUpdate.viewToBack(ms);
                            } else {
                                // Any other errcode counts as a rejection. The view gets what 1
                                // together with a toast of the server's errmsg text.
                                Message msg = new Message();
                                msg.what = 1;
                                ifViewUpdate.setViewDataChange(msg);
                                ifViewUpdate.setToastShow((jsonall.getString("errmsg")), 1);
                                dismissDialog();
                            }
                        }
                    } catch (Exception e) {
                        // Catches a body that is not valid JSON or has no errcode. The view then
                        // receives what 1, the same code as a rejected upload, but without a
                        // toast.
                        e.printStackTrace();
                        dismissDialog();
                        //界面上传失败
                        Message msg = new Message();
                        msg.what = 1;
                        ifViewUpdate.setViewDataChange(msg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // HTTP-level failure. The dialog closes first, then a toast is shown according
                    // to the status code, and what 1 follows.
                    dismissDialog();
                    // The same status mapping is used by the failure handlers in this class. 500,
                    // 502, 503 and 404 each get their own text. 504 and every code not listed
                    // share the poor-network text, so for example a 401 shows that same network
                    // message.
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
                    //界面上传失败
                    Message msg = new Message();
                    // Sent after the toast for every failure code, so the receiver sees what 1
                    // whichever text was shown.
                    msg.what = 1;
                    ifViewUpdate.setViewDataChange(msg);
                }
            });
        } catch (Exception e) {
            // Reached only while preparing the request, for example when the file is missing. It
            // is reported to the view like a rejected upload, with what 1.
            e.printStackTrace();
            dismissDialog();
            Message msg = new Message();
            msg.what = 1;
            ifViewUpdate.setViewDataChange(msg);
        }
    }

    /**
     * 上传巡更照片
     */
    public void pictureUploadVallaVan(final int submitType, final List<MyLitePal> litePalList, final String time, final int type, String url, final String roadsid, final String stripid, final int posPic, final String taskid, final String communityid, final String propertyid, final String jobid, final String routeid) {
        String fileName = url;
        try {
            fileName = fileName.replace("file://", "");
            File file = new File(fileName);
            RequestParams params = new RequestParams();
            // A missing file throws here and lands in the outer catch, which reports it with what
            // 3.
            params.put("file", file);
            // No dialog is shown for this upload. Every result except re-login goes through
            // setViewContent: success is what 2 and each failure is what 3. Both echo the caller's
            // context, so one upload in a sequence can be matched to its item from msg.obj alone.
            HttpUtil.post("https://res.patrol.example/resources/uploadpic?token=" + XgBaseApp.token + "&softtype=0", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        LogUtils.i("循环上传照片", "成功");
                        try {
                            String str = new String(responseBody);
                            LogUtils.i("上传照片服务", str + "KKKKKKK");
                            JSONObject jsonall = new JSONObject(str);
                            // Success builds a map holding the reply's id and url, then adds back
                            // every argument the caller passed. The receiver gets the whole record
                            // for this photo in one object.
                            if (jsonall.getInt("errcode") == 0) {
                                HashMap<String, Object> map = new HashMap<>();
                                try {
                                    String id = jsonall.get("id").toString();
                                    map.put("id", id);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String fileurl = jsonall.get("fileurl").toString();
                                    map.put("url", fileurl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //进行界面更新
                                map.put("roadsid", roadsid);
                                // The keys differ from pictureUpload. Here the server fileurl is
                                // stored as url, and imgPath holds the local path as passed in.
                                // pos and type are turned into Strings, so a posPic of 3 is stored
                                // as "3".
                                map.put("stripid", stripid);
                                map.put("imgPath", url);
                                map.put("pos", posPic + "");
                                map.put("taskid", taskid);
                                map.put("type", type + "");
                                map.put("time", time);
                                map.put("communityid", communityid);
                                map.put("propertyid", propertyid);
                                map.put("jobid", jobid);
                                map.put("routeid", routeid);

                                // submitType is boxed as an Integer. litePalList is stored as the
                                // same list object the caller passed, so the receiver works on
                                // that very list.
                                map.put("submitType", submitType);//上传类型
                                map.put("litePalList", litePalList);//缓存数据
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = map;
                                ifViewUpdate.setViewContent(msg);
                            } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                                // Re-login sends neither what 2 nor what 3. A receiver that waits
                                // for one of those two codes before moving to the next item gets
                                // neither for this one.
                                Message ms = new Message();
                                ms.what = 10000;
                                ifViewUpdate.viewToBack(ms);
                            } else {
                                // The failure map holds only stripid, pos, type, taskid,
                                // submitType and litePalList. It has no id, url, imgPath or the
                                // other ids, so a receiver of what 3 finds only these six keys.
                                Message msg = new Message();
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("stripid", stripid);
                                map.put("pos", posPic + "");
                                map.put("type", type + "");
                                map.put("taskid", taskid);
                                map.put("submitType", submitType);//上传类型
                                map.put("litePalList", litePalList);//缓存数据
                                msg.obj = map;
                                msg.what = 3;
                                ifViewUpdate.setViewContent(msg);
                            }
                        } catch (Exception e) {
                            // Covers a body that is not JSON or has no errcode. It is reported as
                            // what 3, with the same six keys as a rejection.
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 3;
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("stripid", stripid);
                            map.put("pos", posPic + "");
                            map.put("type", type + "");
                            map.put("taskid", taskid);
                            map.put("submitType", submitType);//上传类型
                            map.put("litePalList", litePalList);//缓存数据
                            msg.obj = map;
                            ifViewUpdate.setViewContent(msg);
                        }
                    } else {
                        //服务器请求失败
                        Message msg = new Message();
                        // onSuccess also runs for other 2xx statuses, and any status other than
                        // 200 ends here as a failed upload.
                        msg.what = 3;
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("stripid", stripid);
                        map.put("pos", posPic + "");
                        map.put("type", type + "");
                        map.put("taskid", taskid);
                        map.put("submitType", submitType);//上传类型
                        map.put("litePalList", litePalList);//缓存数据
                        msg.obj = map;
                        ifViewUpdate.setViewContent(msg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Transport or HTTP error. No toast is shown here, unlike pictureUpload, and
                    // the item is reported only as what 3.
                    LogUtils.i("循环上传照片", "失败");
                    //服务器请求失败
                    Message msg = new Message();
                    msg.what = 3;
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("stripid", stripid);
                    map.put("pos", posPic + "");
                    map.put("type", type + "");
                    map.put("taskid", taskid);
                    map.put("submitType", submitType);//上传类型
                    map.put("litePalList", litePalList);//缓存数据
                    msg.obj = map;
                    ifViewUpdate.setViewContent(msg);
                }
            });
        } catch (Exception e) {
            // A request that could not even be built is reported like a failed upload, with what
            // 3 and the same keys, so the caller can carry on with the next item.
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 3;
            HashMap<String, Object> map = new HashMap<>();
            map.put("stripid", stripid);
            map.put("pos", posPic + "");
            map.put("type", type + "");
            map.put("taskid", taskid);
            map.put("submitType", submitType);//上传类型
            map.put("litePalList", litePalList);//缓存数据
            msg.obj = map;
            ifViewUpdate.setViewContent(msg);
        }
    }

    /**
     * 登录请求
     *
     * @param username
     * @param password
     */
    public void appLogin(String username, String password, int flag) {
        // Username and password go as form fields. No token is attached, and this is the call that
        // sets XgBaseApp.token on success.
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);

        // A dialog is shown only when flag is 1. With any other value, none opens here, and the
        // dismissDialog calls below act on whatever mypDialog already held.
        if (flag == 1)
            mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        LogUtils.i("登录网址", "https://auth.patrol.example/manager/applogin");
        HttpUtil.post("https://auth.patrol.example/manager/applogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("发送了请求", str + "KKKKKK");
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        // errcode is read once into a local, so both the success test and the 1001
                        // test below compare the same value.
                        int errcode = jsonall.getInt("errcode");
                        Message msg = new Message();
                        if (errcode == 0) {
                            //保存用户昵称与头像
                            xgBaseApp.username = username;
                            // Every profile and permission key is fetched with getString or getInt
                            // outside any inner try. A reply missing one key jumps to the catch
                            // below: fields assigned before it keep their new values, later ones
                            // keep their old values, and the view gets no what 0.
                            xgBaseApp.nickname = jsonall.getString("nickname");
                            xgBaseApp.imgPath = jsonall.getString("imgpath");
                            xgBaseApp.communityid = jsonall.getString("communityid");
                            xgBaseApp.communityname = jsonall.getString("communityname");
                            xgBaseApp.postname = jsonall.getString("postname");
                            xgBaseApp.postid = jsonall.getString("postid");
                            // The token is static, so each later request in this class reads the
                            // new value when it builds its params. Requests already posted keep
                            // the value they were sent with.
                            XgBaseApp.token = jsonall.getString("token");
                            xgBaseApp.managerid = jsonall.getString("managerid");
                            xgBaseApp.guanli_name = jsonall.getString("guanli_name");
                            // These values are read with getInt, so each must be a number or a
                            // numeric string in the reply. Otherwise the catch below ends the
                            // login without a message.
                            xgBaseApp.remotogate = jsonall.getInt("remotogate");
                            xgBaseApp.remotoverok = jsonall.getInt("remotoverok");
                            xgBaseApp.carfind = jsonall.getInt("carfind");
                            xgBaseApp.spacefind = jsonall.getInt("spacefind");
                            xgBaseApp.spacefind_clear = jsonall.getInt("spacefind_clear");
                            xgBaseApp.ispatrolsystem = jsonall.getInt("ispatrolsystem");
                            xgBaseApp.notices = jsonall.getInt("notices");
                            xgBaseApp.notice_add = jsonall.getInt("notice_add");
                            xgBaseApp.notice_edit = jsonall.getInt("notice_edit");
                            xgBaseApp.notice_del = jsonall.getInt("notice_del");
                            xgBaseApp.notice_voice = jsonall.getInt("notice_voice");
                            xgBaseApp.notice_voicelog = jsonall.getInt("notice_voicelog");
                            xgBaseApp.lifeset = jsonall.getInt("lifeset");
                            // what 0 goes to setViewContent only after every field above has been
                            // stored. The dialog closes right after.
                            msg.what = 0;
                            ifViewUpdate.setViewContent(msg);//界面跳转到主页
                            dismissDialog();
                        } else {
                            dismissDialog();
                            // For 1001 the view gets what 1 through setViewContent and then
                            // the toast. Other failure codes produce only the toast.
                            if (errcode == 1001) {
                                msg.what = 1;
                                ifViewUpdate.setViewContent(msg);
                            }
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                        }
                    } catch (Exception e) {
                        // A malformed body or a missing key only closes the dialog. No message or
                        // toast reaches the view.
                        e.printStackTrace();
                        dismissDialog();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The failure toasts match pictureUpload's, but no Message follows, so the view
                // learns of the failure only through the toast.
                dismissDialog();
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
            }
        });
    }

    /**
     * 强制更新请求
     *
     * @param version 版本号
     */
    public void isVersionUpd(String version, int flag) {
        // All of the setup sits in this try. A failure while building or posting the request
        // closes the version dialog, and in that case no message is sent.
        try {
            if (flag == 1)
                mypDialog_update = DialogLoading.show(context, "请稍候...", true, null);
            RequestParams params = new RequestParams();
            // version is the caller's string, sent as given. source and appsofttype are fixed
            // values sent with every check.
            params.put("version", version);
            params.put("source", "propertyapp");
            params.put("appsofttype", 0);
            HttpUtil.post("https://app.patrol.example/manager/isversionupd", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        try {
                            String str = new String(responseBody);
                            LogUtils.i("强制更新", str);
                            JSONObject jsonall = new JSONObject(str);
                            // On errcode 0, all three of apkurl, appcontent and updstate must be
                            // present. Each is read in its own try, and a missing one sends what 1
                            // and returns before anything is added to listversion.
                            if (jsonall.getInt("errcode") == 0) {
                                MyVersion myversion = new MyVersion();
                                try {
                                    String apkurl = jsonall.getString("apkurl");
                                    myversion.setApkUrl(apkurl);
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    //更新界面
                                    Message msgs = new Message();
                                    msgs.what = 1;
                                    ifViewUpdate.setViewDataChange(msgs);
                                    dismissDialog_update();
                                    return;
                                }
                                // Reached only after apkurl was read. A what 1 sent from here
                                // still leaves listversion untouched, and the half-filled
                                // MyVersion is dropped.
                                try {
                                    String appContent = jsonall.getString("appcontent");
                                    myversion.setAppContent(appContent);
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    //更新界面
                                    Message msgs = new Message();
                                    msgs.what = 1;
                                    ifViewUpdate.setViewDataChange(msgs);
                                    dismissDialog_update();
                                    return;
                                }
                                // updstate must be numeric. getInt throws for a missing key or a
                                // non-number, which ends the check with what 1 like the other two
                                // fields.
                                try {
                                    int updstate = jsonall.getInt("updstate");
                                    myversion.setUpdstate(updstate);
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    //更新界面
                                    Message msgs = new Message();
                                    msgs.what = 1;
                                    ifViewUpdate.setViewDataChange(msgs);
                                    dismissDialog_update();
                                    return;
                                }
                                // Only a fully filled MyVersion is appended, and it is appended
                                // before what 0 goes out. The view can therefore read the new
                                // entry at the end of listversion when it handles that message.
                                listversion.add(myversion);
                                //更新界面
                                Message msgs = new Message();
                                msgs.what = 0;
                                ifViewUpdate.setViewDataChange(msgs);
                                dismissDialog_update();
                            } else {
                                // A non-zero errcode, including any re-login code, is treated as
                                // no update information. It gives what 1 with no toast and no
                                // viewToBack.
                                dismissDialog_update();
                                Message msgs = new Message();
                                msgs.what = 1;
                                ifViewUpdate.setViewDataChange(msgs);
                            }
                        } catch (Exception e) {
                            // A body that is not JSON or has no errcode also gives what 1, so the
                            // view cannot tell it apart from a rejection.
                            e.printStackTrace();
                            dismissDialog_update();
                            Message msgs = new Message();
                            msgs.what = 1;
                            ifViewUpdate.setViewDataChange(msgs);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On transport failure the dialog closes, a toast is shown and what 1 follows.
                    // what 1 therefore covers rejection, bad data and transport failure alike, and
                    // only a complete record gives what 0.
                    dismissDialog_update();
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
                    msgs.what = 1;
                    ifViewUpdate.setViewDataChange(msgs);
                }
            });
        } catch (Exception e) {
            // Reached only when building or posting the request throws. It closes the dialog
            // without telling the view.
            dismissDialog_update();
        }
    }

    /**
     * app首页 请求
     */
    public void appWaitDo() {
        // Only the token is sent. The reply carries the home counters inside a nested object under
        // the key map.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        HttpUtil.post("https://app.patrol.example/manager/appwaitdo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("首页四个gridview", str + "kkkkkkk");
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        // The map is created before the errcode check but is sent only on errcode
                        // 0. For other codes msg.obj stays null.
                        Map<String, Object> map = new HashMap<String, Object>();
                        if (jsonall.getInt("errcode") == 0) {
                            // getJSONObject throws when map is absent, which skips to the outer
                            // catch. An errcode-0 reply without it therefore sends nothing to the
                            // view.
                            JSONObject jsonmap = jsonall.getJSONObject("map");

                            // noticecount, reservecount, complaintcount and certcount are
                            // optional. A missing or non-numeric value just leaves its key out of
                            // the map.
                            try {
                                int noticecount = jsonmap.getInt("noticecount");
                                map.put("noticecount", noticecount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                int reservecount = jsonmap.getInt("reservecount");
                                map.put("reservecount", reservecount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                int complaintcount = jsonmap.getInt("complaintcount");
                                map.put("complaintcount", complaintcount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                int certcount = jsonmap.getInt("certcount");
                                map.put("certcount", certcount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Unlike the four counts above, noticenoread falls back to a value,
                            // but the fallback is the String "0" while a value that was read is an
                            // Integer. A reply lacking the key gives "0", and one with 4 gives the
                            // Integer 4, so the map may hold either type under this key.
                            try {
                                int noticenoread = jsonmap.getInt("noticenoread");
                                map.put("noticenoread", noticenoread);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                map.put("noticenoread", "0");
                            }
                            // waitcorrection follows the same rule: the fallback is the String
                            // "0", and a value that was read is an Integer.
                            try {
                                int waitCorrection = jsonmap.getInt("waitcorrection");
                                map.put("waitcorrection", waitCorrection);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                map.put("waitcorrection", "0");
                            }
                            msg.what = 0;
                            msg.obj = map;
                            ifViewUpdate.setViewDataChange(msg);
                        } else if (jsonall.getInt("errcode") == 99999) {
                            msg.what = 99999;
                            ifViewUpdate.setViewHide(msg);
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                        } else {
                            // Other codes only show the server's errmsg, and no Message is sent.
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                        }
                    } catch (JSONException e) {
                        // Catches bad JSON, a missing errcode, a missing map object and a missing
                        // errmsg. None of these reach the view, not even as a toast.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // appWaitDo opens no dialog, so failure handling is only a toast, and the view
                // gets no Message.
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

    /**
     * 通知公告 请求
     *
     * @param sendtype 发送类型
     * @param page     第几页
     */
    public void getSearchCmmnotice(int sendtype, int page) {
        // First-page request. sendtype and page are sent as given, and the reply is parsed into
        // list_notice.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("sendtype", sendtype);
        params.put("page", page);
        // The list is emptied synchronously, before the request is posted, so while the reply is
        // pending the view sees zero rows. Most result paths below then either fill the list or
        // add a placeholder row.
        list_notice.clear();
        LogUtils.i("请求的数据", params.toString() + "  KKKKK");
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://app.patrol.example/cmmnotice/getsearchcmmnotice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("我收到的公告", str + "KKKKKKKKK");
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        // Codes from this method are what 1 after parsing, 9 for errcode 99999,
                        // and 0 for other errors and transport failure. The refresh variant uses
                        // 11, 19 and 10, and the load variant 21, 29 and 20. The ones digit
                        // therefore gives the outcome and the tens digit the request that sent it.
                        if (jsonall.getInt("errcode") == 0) {
                            try {
                                jsonall.getInt("pagecount");//总页数
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                jsonall.getInt("total");//总条数
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // A missing list array, or an element that is not an object,
                                // throws out of the loop. The catch below still sends what 1, so
                                // the view gets a success code with whatever rows were added
                                // before the throw, and none if list itself was missing.
                                JSONArray jsonArray = jsonall.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    // Each field has its own try, so one bad field only drops that
                                    // key and the row is still added. Keys read with getString
                                    // store the value as a String even when the reply held a
                                    // number, so an id of 15 is stored as "15".
                                    try {
                                        String id = object.getString("id");
                                        map.put("id", id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String communityid = object.getString("communityid");
                                        map.put("communityid", communityid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String communityname = object.getString("communityname");
                                        map.put("communityname", communityname);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String title = object.getString("title");
                                        map.put("title", title);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String content = object.getString("content");
                                        map.put("content", content);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String systime = object.getString("systime");
                                        map.put("systime", systime);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // type is the only string field with a fallback, and the
                                    // fallback is the Integer 0, while a value that is present is
                                    // stored as a String. A row may therefore hold either "2" or 0
                                    // under type.
                                    try {
                                        String type = object.getString("type");
                                        map.put("type", type);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("type", 0);
                                    }
                                    try {
                                        String themename = object.getString("themename");
                                        map.put("themename", themename);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //图片列表
                                    List<Map<String, Object>> list_pic = new ArrayList<>();
                                    // piclist becomes a List of maps holding picid and picurl. A
                                    // missing piclist or a non-object element stops the inner
                                    // loop, and the pictures collected before that point are kept.
                                    JSONArray jsonArray_pic = null;
                                    try {
                                        jsonArray_pic = object.getJSONArray("piclist");
                                        for (int k = 0; k < jsonArray_pic.length(); k++) {
                                            Map<String, Object> map_pic = new HashMap<>();
                                            JSONObject jsonobject = jsonArray_pic.getJSONObject(k);
                                            try {
                                                String pid = jsonobject.getString("picid");
                                                map_pic.put("picid", pid);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                String purl = jsonobject.getString("picurl");
                                                map_pic.put("picurl", purl);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            list_pic.add(map_pic);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // piclist is put even when it is empty, so every row built by
                                    // this loop has that key, unlike the optional fields.
                                    map.put("piclist", list_pic);
                                    try {
                                        int readcount = object.getInt("readcount");
                                        map.put("readcount", readcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int noreadcount = object.getInt("noreadcount");
                                        map.put("noreadcount", noreadcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // isread falls back to the Integer 0 when it is missing.
                                    // readcount, noreadcount and voicestate have no fallback and
                                    // are simply absent.
                                    try {
                                        int isread = object.getInt("isread");
                                        map.put("isread", isread);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("isread", 0);
                                    }
                                    try {
                                        int voicestate = object.getInt("voicestate");
                                        map.put("voicestate", voicestate);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The row is added after all its fields have been tried. Each
                                    // list element that is a JSON object gives one row, even if
                                    // every field in it failed.
                                    list_notice.add(map);
                                }
                                msg.what = 1;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            } catch (JSONException e) {
                                // This path sends the same what 1 as a full success, so the
                                // message alone does not tell a broken list from an empty one.
                                e.printStackTrace();
                                msg.what = 1;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            }
                        } else if (jsonall.getInt("errcode") == 99999) {
                            // For errcode 99999, for other errors and on failure, the list gets
                            // one placeholder row whose only key is title, with the value "title".
                            // After such a reply list_notice has size 1 rather than 0.
                            Map<String, Object> map = new HashMap<>();
                            map.put("title", "title");
                            list_notice.add(map);
                            Message msgs = new Message();
                            msgs.what = 9;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                            return;
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            // Re-login leaves list_notice empty, because the list was cleared when
                            // the method was called and no placeholder is added here.
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            // The toast is shown first, then the placeholder row is added and what
                            // 0 is sent.
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            Map<String, Object> map = new HashMap<>();
                            map.put("title", "title");
                            list_notice.add(map);
                            Message msgs = new Message();
                            msgs.what = 0;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON or has no errcode only closes the dialog.
                        // list_notice stays empty and no message is sent.
                        dismissDialog();
                        e.printStackTrace();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                // After the failure toast the view gets the same placeholder row and what 0 as for
                // a server-side error, so both cases reach it in the same form.
                Map<String, Object> map = new HashMap<>();
                map.put("title", "title");
                list_notice.add(map);
                Message msgs = new Message();
                msgs.what = 0;
                ifViewUpdate.setViewContent(msgs);
                dismissDialog();
            }
        });
    }

    /**
     * 通知公告 刷新请求
     *
     * @param sendtype 发送类型
     * @param page     第几页
     */
    public void getSearchCmmnotice_refresh(int sendtype, int page) {
        // Refresh variant. No dialog is shown and the list is not cleared before posting, so the
        // current rows stay in list_notice while the reply is pending.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("sendtype", sendtype);
        params.put("page", page);
        HttpUtil.post("https://app.patrol.example/cmmnotice/getsearchcmmnotice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            // The list is cleared only once errcode 0 is confirmed. An error or
                            // failure keeps the old rows in list_notice, and only the what 10 or
                            // 19 message tells the view the refresh did not replace them.
                            list_notice.clear();//先清空
                            try {
                                jsonall.getInt("pagecount");//总页数
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                jsonall.getInt("total");//总条数
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONArray jsonArray = jsonall.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    try {
                                        String id = object.getString("id");
                                        map.put("id", id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String communityid = object.getString("communityid");
                                        map.put("communityid", communityid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String communityname = object.getString("communityname");
                                        map.put("communityname", communityname);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String title = object.getString("title");
                                        map.put("title", title);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String content = object.getString("content");
                                        map.put("content", content);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String systime = object.getString("systime");
                                        map.put("systime", systime);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String type = object.getString("type");
                                        map.put("type", type);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("type", 0);
                                    }
                                    try {
                                        String themename = object.getString("themename");
                                        map.put("themename", themename);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //图片列表
                                    List<Map<String, Object>> list_pic = new ArrayList<>();
                                    JSONArray jsonArray_pic = null;
                                    try {
                                        jsonArray_pic = object.getJSONArray("piclist");
                                        for (int k = 0; k < jsonArray_pic.length(); k++) {
                                            Map<String, Object> map_pic = new HashMap<>();
                                            JSONObject jsonobject = jsonArray_pic.getJSONObject(k);
                                            try {
                                                String pid = jsonobject.getString("picid");
                                                map_pic.put("picid", pid);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                String purl = jsonobject.getString("picurl");
                                                map_pic.put("picurl", purl);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            list_pic.add(map_pic);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    map.put("piclist", list_pic);
                                    try {
                                        int readcount = object.getInt("readcount");
                                        map.put("readcount", readcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int noreadcount = object.getInt("noreadcount");
                                        map.put("noreadcount", noreadcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int isread = object.getInt("isread");
                                        map.put("isread", isread);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("isread", 0);
                                    }
                                    try {
                                        int voicestate = object.getInt("voicestate");
                                        map.put("voicestate", voicestate);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    list_notice.add(map);
                                }
                                // what 11 is sent both after a full parse and when the list array
                                // is missing, and in that second case list_notice has just been
                                // emptied.
                                msg.what = 11;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg.what = 11;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            }
                        } else if (jsonall.getInt("errcode") == 99999) {
                            // Unlike the first-page request, errcode 99999 here adds no
                            // placeholder row. The view only gets what 19.
                            Message msgs = new Message();
                            msgs.what = 19;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                            return;
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            Message msgs = new Message();
                            // Other errcodes show a toast with errmsg, then send what 10.
                            // list_notice is left as it was before the call.
                            msgs.what = 10;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        // Bad JSON, no errcode or no errmsg only prints a stack trace. The view
                        // receives nothing.
                        e.printStackTrace();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                // Transport failure ends with what 10, the same code this variant uses for a
                // server-side error.
                Message msgs = new Message();
                msgs.what = 10;
                ifViewUpdate.setViewContent(msgs);
                dismissDialog();
            }
        });
    }

    /**
     * 通知公告 加载请求
     *
     * @param sendtype 发送类型
     * @param page     第几页
     */
    public void getSearchCmmnotice_load(int sendtype, int page) {
        // Load-more variant. No dialog is shown and nothing is cleared, so each successful reply
        // appends its rows after the existing ones.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("sendtype", sendtype);
        params.put("page", page);
        HttpUtil.post("https://app.patrol.example/cmmnotice/getsearchcmmnotice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            try {
                                jsonall.getInt("pagecount");//总页数
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                jsonall.getInt("total");//总条数
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONArray jsonArray = jsonall.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    try {
                                        String id = object.getString("id");
                                        map.put("id", id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String communityid = object.getString("communityid");
                                        map.put("communityid", communityid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String communityname = object.getString("communityname");
                                        map.put("communityname", communityname);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String title = object.getString("title");
                                        map.put("title", title);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String content = object.getString("content");
                                        map.put("content", content);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String systime = object.getString("systime");
                                        map.put("systime", systime);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String type = object.getString("type");
                                        map.put("type", type);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("type", 0);
                                    }
                                    try {
                                        String themename = object.getString("themename");
                                        map.put("themename", themename);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //图片列表
                                    List<Map<String, Object>> list_pic = new ArrayList<>();
                                    JSONArray jsonArray_pic = null;
                                    try {
                                        jsonArray_pic = object.getJSONArray("piclist");
                                        for (int k = 0; k < jsonArray_pic.length(); k++) {
                                            Map<String, Object> map_pic = new HashMap<>();
                                            JSONObject jsonobject = jsonArray_pic.getJSONObject(k);
                                            try {
                                                String pid = jsonobject.getString("picid");
                                                map_pic.put("picid", pid);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                String purl = jsonobject.getString("picurl");
                                                map_pic.put("picurl", purl);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            list_pic.add(map_pic);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    map.put("piclist", list_pic);
                                    try {
                                        int readcount = object.getInt("readcount");
                                        map.put("readcount", readcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int noreadcount = object.getInt("noreadcount");
                                        map.put("noreadcount", noreadcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int isread = object.getInt("isread");
                                        map.put("isread", isread);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("isread", 0);
                                    }
                                    try {
                                        int voicestate = object.getInt("voicestate");
                                        map.put("voicestate", voicestate);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Rows are appended after those already present. With ten rows
                                    // loaded and a page-2 reply of ten more, list_notice grows to
                                    // 20, and a repeated call for the same page appends the same
                                    // rows again.
                                    list_notice.add(map);
                                }
                                // what 21 marks a finished load, including the case where the list
                                // array is missing and nothing was appended.
                                msg.what = 21;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg.what = 21;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            }
                        } else if (jsonall.getInt("errcode") == 99999) {
                            Message msgs = new Message();
                            // errcode 99999 on load gives what 29, and nothing is appended.
                            msgs.what = 29;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                            return;
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            Message msgs = new Message();
                            // Other errcodes give a toast, then what 20, and the list is
                            // unchanged.
                            msgs.what = 20;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                // Transport failure gives what 20 after the toast, and the rows already loaded
                // stay in list_notice.
                Message msgs = new Message();
                msgs.what = 20;
                ifViewUpdate.setViewContent(msgs);
                dismissDialog();
            }
        });
    }

    /**
     * 我收到的公告，通知公告 请求
     *
     * @param sendtype 发送类型
     * @param page     第几页
     */
    public void getSearchCmmnotice_receive(int sendtype, int page) {
        // Same request and message codes (1, 9 and 0) as getSearchCmmnotice, but the rows go into
        // list_notice_receive, so this call never touches list_notice.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("sendtype", sendtype);
        params.put("page", page);
        // Emptied before posting, as list_notice is in the first-page notice request, so pending
        // replies show zero rows.
        list_notice_receive.clear();
        LogUtils.i("请求的数据", params.toString() + "  KKKKK");
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://app.patrol.example/cmmnotice/getsearchcmmnotice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("我收到的公告", str + "KKKKKKKKK");
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            try {
                                jsonall.getInt("pagecount");//总页数
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                jsonall.getInt("total");//总条数
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONArray jsonArray = jsonall.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    try {
                                        String id = object.getString("id");
                                        map.put("id", id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String communityid = object.getString("communityid");
                                        map.put("communityid", communityid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String communityname = object.getString("communityname");
                                        map.put("communityname", communityname);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String title = object.getString("title");
                                        map.put("title", title);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String content = object.getString("content");
                                        map.put("content", content);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String systime = object.getString("systime");
                                        map.put("systime", systime);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String type = object.getString("type");
                                        map.put("type", type);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("type", 0);
                                    }
                                    try {
                                        String themename = object.getString("themename");
                                        map.put("themename", themename);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //图片列表
                                    List<Map<String, Object>> list_pic = new ArrayList<>();
                                    JSONArray jsonArray_pic = null;
                                    try {
                                        jsonArray_pic = object.getJSONArray("piclist");
                                        for (int k = 0; k < jsonArray_pic.length(); k++) {
                                            Map<String, Object> map_pic = new HashMap<>();
                                            JSONObject jsonobject = jsonArray_pic.getJSONObject(k);
                                            try {
                                                String pid = jsonobject.getString("picid");
                                                map_pic.put("picid", pid);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                String purl = jsonobject.getString("picurl");
                                                map_pic.put("picurl", purl);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            list_pic.add(map_pic);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    map.put("piclist", list_pic);
                                    try {
                                        int readcount = object.getInt("readcount");
                                        map.put("readcount", readcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int noreadcount = object.getInt("noreadcount");
                                        map.put("noreadcount", noreadcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int isread = object.getInt("isread");
                                        map.put("isread", isread);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("isread", 0);
                                    }
                                    try {
                                        int voicestate = object.getInt("voicestate");
                                        map.put("voicestate", voicestate);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Each row holds the same keys, with the same String and
                                    // Integer fallbacks, as a row built by getSearchCmmnotice.
                                    list_notice_receive.add(map);
                                }
                                msg.what = 1;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg.what = 1;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            }
                        } else if (jsonall.getInt("errcode") == 99999) {
                            // Placeholder as in the first-page notice request. After errcode 99999
                            // this list has one row whose title is "title".
                            Map<String, Object> map = new HashMap<>();
                            map.put("title", "title");
                            list_notice_receive.add(map);
                            Message msgs = new Message();
                            msgs.what = 9;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                            return;
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            Map<String, Object> map = new HashMap<>();
                            map.put("title", "title");
                            list_notice_receive.add(map);
                            Message msgs = new Message();
                            msgs.what = 0;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        // Only the dialog closes, list_notice_receive stays empty and no message
                        // is sent.
                        dismissDialog();
                        e.printStackTrace();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                // Failure leaves one placeholder row in list_notice_receive and sends what 0.
                Map<String, Object> map = new HashMap<>();
                map.put("title", "title");
                list_notice_receive.add(map);
                Message msgs = new Message();
                msgs.what = 0;
                ifViewUpdate.setViewContent(msgs);
                dismissDialog();
            }
        });
    }

    /**
     * 收到的公告 刷新请求
     *
     * @param sendtype 发送类型
     * @param page     第几页
     */
    public void getSearchCmmnoticeReceive_refresh(int sendtype, int page) {
        // Refresh for list_notice_receive. No dialog is shown and nothing is cleared early, and
        // the codes are 11, 19 and 10 as in getSearchCmmnotice_refresh.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("sendtype", sendtype);
        params.put("page", page);
        HttpUtil.post("https://app.patrol.example/cmmnotice/getsearchcmmnotice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            // Emptied only on errcode 0, so every other outcome keeps the previous
                            // rows.
                            list_notice_receive.clear();//先清空
                            try {
                                jsonall.getInt("pagecount");//总页数
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                jsonall.getInt("total");//总条数
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONArray jsonArray = jsonall.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    try {
                                        String id = object.getString("id");
                                        map.put("id", id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String communityid = object.getString("communityid");
                                        map.put("communityid", communityid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String communityname = object.getString("communityname");
                                        map.put("communityname", communityname);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String title = object.getString("title");
                                        map.put("title", title);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String content = object.getString("content");
                                        map.put("content", content);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String systime = object.getString("systime");
                                        map.put("systime", systime);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String type = object.getString("type");
                                        map.put("type", type);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("type", 0);
                                    }
                                    try {
                                        String themename = object.getString("themename");
                                        map.put("themename", themename);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //图片列表
                                    List<Map<String, Object>> list_pic = new ArrayList<>();
                                    JSONArray jsonArray_pic = null;
                                    try {
                                        jsonArray_pic = object.getJSONArray("piclist");
                                        for (int k = 0; k < jsonArray_pic.length(); k++) {
                                            Map<String, Object> map_pic = new HashMap<>();
                                            JSONObject jsonobject = jsonArray_pic.getJSONObject(k);
                                            try {
                                                String pid = jsonobject.getString("picid");
                                                map_pic.put("picid", pid);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                String purl = jsonobject.getString("picurl");
                                                map_pic.put("picurl", purl);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            list_pic.add(map_pic);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    map.put("piclist", list_pic);
                                    try {
                                        int readcount = object.getInt("readcount");
                                        map.put("readcount", readcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int noreadcount = object.getInt("noreadcount");
                                        map.put("noreadcount", noreadcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int isread = object.getInt("isread");
                                        map.put("isread", isread);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("isread", 0);
                                    }
                                    try {
                                        int voicestate = object.getInt("voicestate");
                                        map.put("voicestate", voicestate);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    list_notice_receive.add(map);
                                }
                                // what 11 is sent after a full parse and after one cut short by a
                                // missing list array.
                                msg.what = 11;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg.what = 11;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            }
                        } else if (jsonall.getInt("errcode") == 99999) {
                            Message msgs = new Message();
                            msgs.what = 19;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                            return;
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            Message msgs = new Message();
                            msgs.what = 10;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        // Nothing reaches the view when the body cannot be parsed.
                        e.printStackTrace();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                // Transport failure gives a toast and what 10, and list_notice_receive is
                // unchanged.
                Message msgs = new Message();
                msgs.what = 10;
                ifViewUpdate.setViewContent(msgs);
                dismissDialog();
            }
        });
    }

    /**
     * 收到的公告 加载请求
     *
     * @param sendtype 发送类型
     * @param page     第几页
     */
    public void getSearchCmmnoticeReceive_load(int sendtype, int page) {
        // Load-more for list_notice_receive. It appends each page's rows and uses the codes 21, 29
        // and 20.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("sendtype", sendtype);
        params.put("page", page);
        HttpUtil.post("https://app.patrol.example/cmmnotice/getsearchcmmnotice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            try {
                                jsonall.getInt("pagecount");//总页数
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                jsonall.getInt("total");//总条数
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONArray jsonArray = jsonall.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    try {
                                        String id = object.getString("id");
                                        map.put("id", id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String communityid = object.getString("communityid");
                                        map.put("communityid", communityid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String communityname = object.getString("communityname");
                                        map.put("communityname", communityname);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String title = object.getString("title");
                                        map.put("title", title);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String content = object.getString("content");
                                        map.put("content", content);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String systime = object.getString("systime");
                                        map.put("systime", systime);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String type = object.getString("type");
                                        map.put("type", type);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("type", 0);
                                    }
                                    try {
                                        String themename = object.getString("themename");
                                        map.put("themename", themename);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //图片列表
                                    List<Map<String, Object>> list_pic = new ArrayList<>();
                                    JSONArray jsonArray_pic = null;
                                    try {
                                        jsonArray_pic = object.getJSONArray("piclist");
                                        for (int k = 0; k < jsonArray_pic.length(); k++) {
                                            Map<String, Object> map_pic = new HashMap<>();
                                            JSONObject jsonobject = jsonArray_pic.getJSONObject(k);
                                            try {
                                                String pid = jsonobject.getString("picid");
                                                map_pic.put("picid", pid);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                String purl = jsonobject.getString("picurl");
                                                map_pic.put("picurl", purl);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            list_pic.add(map_pic);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    map.put("piclist", list_pic);
                                    try {
                                        int readcount = object.getInt("readcount");
                                        map.put("readcount", readcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int noreadcount = object.getInt("noreadcount");
                                        map.put("noreadcount", noreadcount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int isread = object.getInt("isread");
                                        map.put("isread", isread);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("isread", 0);
                                    }
                                    try {
                                        int voicestate = object.getInt("voicestate");
                                        map.put("voicestate", voicestate);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Rows are appended and never replace existing ones, so
                                    // loading the same page twice duplicates its rows.
                                    list_notice_receive.add(map);
                                }
                                msg.what = 21;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg.what = 21;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            }
                        } else if (jsonall.getInt("errcode") == 99999) {
                            Message msgs = new Message();
                            msgs.what = 29;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                            return;
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            Message msgs = new Message();
                            msgs.what = 20;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                // Failure sends what 20 after the toast, and the rows already loaded are kept.
                Message msgs = new Message();
                msgs.what = 20;
                ifViewUpdate.setViewContent(msgs);
                dismissDialog();
            }
        });
    }

    /**
     * 新建/编辑 通知公告请求
     *
     * @param id      公告的id
     * @param title   标题
     * @param type    类型
     * @param content 公告内容
     * @param picids  图片id
     */
    public void saveCmmNotice(String id, String title, int type, String content, String picids) {
        // Every argument is sent as given, and picids travels as a single string field. The reply
        // carries no data that is parsed, and the local notice lists are not updated here.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("id", id);
        params.put("title", title);
        params.put("type", type);
        params.put("content", content);
        params.put("picids", picids);
        // themename is always sent as an empty string, whatever arguments the caller passes.
        params.put("themename", "");

        LogUtils.i("发布的字段", params.toString() + "  KKKKK");
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://app.patrol.example/cmmnotice/savecmmnotice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        // Success is what 0 through setViewContent with msg.obj left null. The
                        // saved notice is not read back from the reply.
                        if (jsonall.getInt("errcode") == 0) {
                            msg.what = 0;
                            ifViewUpdate.setViewContent(msg);
                            dismissDialog();
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            // A rejection only shows a toast with errmsg. The view gets no
                            // Message.
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                // The failure path closes the dialog after the toast and sends no Message, just as
                // the rejection path does.
                dismissDialog();
            }
        });
    }

    /**
     * 设置我收到的通知为已读
     *
     * @param id 公告的id
     */
    public void readNotice(String id) {
        // Marks one notice as read on the server. The local lists are not changed, so isread in
        // list_notice_receive keeps its old value until the list is fetched again.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("id", id);
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://app.patrol.example/cmmnotice/readnotice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("设置我收到的公告已读", str + "  KKKKKK");
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        // Success is what 0 through setViewContent, with no payload.
                        if (jsonall.getInt("errcode") == 0) {
                            msg.what = 0;
                            ifViewUpdate.setViewContent(msg);
                            dismissDialog();
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                dismissDialog();
            }
        });
    }

    /**
     * 删除我发出的通知请求
     *
     * @param id 公告的id
     */
    public void removeCmmNotice(int pos, String id) {
        // pos is never sent to the server. It only comes back in msg.arg1 on success, so the
        // receiver gets the position it passed in, and list_notice is not changed here.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("id", id);
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://app.patrol.example/cmmnotice/removecmmnotice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            msg.what = 0;
                            // For example, removeCmmNotice(3, id) answers with what 0 and arg1 set
                            // to 3 through setViewDataChange.
                            msg.arg1 = pos;
                            ifViewUpdate.setViewDataChange(msg);
                            dismissDialog();
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                dismissDialog();
            }
        });
    }

    /**
     * 请求获取语音余额
     *
     * @param id 公告的id
     */
    public void getCmmVoiceNum(final String id, final int num) {
        // Only the token is sent. id and num are not posted, but they are echoed back in the
        // result map, so the receiver gets them together with the balance.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://app.patrol.example/cmmnotice/getcmmvoicenum", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("语音余额", str + "KKKKKK");
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            // state and balance are read without inner tries. A reply missing
                            // either one jumps to the catch, which only closes the dialog, and no
                            // message is sent.
                            int state = jsonall.getInt("state");
                            int balance = jsonall.getInt("balance");
                            Map<String, Object> map = new HashMap<>();
                            map.put("state", state);
                            map.put("balance", balance);
                            // The map holds state, balance, id and num, and goes out with what 1
                            // through setViewDataChange. For example, getCmmVoiceNum("7", 20) with
                            // a reply of state 1 and balance 50 gives the entries state 1, balance
                            // 50, id "7" and num 20.
                            map.put("id", id);
                            map.put("num", num);
                            msg.what = 1;
                            msg.obj = map;
                            ifViewUpdate.setViewDataChange(msg);
                            dismissDialog();
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                dismissDialog();
            }
        });
    }

    /**
     * 发送语音 请求
     *
     * @param id 公告的id
     */
    public void sendVoice(String id) {
        // Posts the notice id. Nothing from the reply except errcode and errmsg is read here.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("id", id);
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://app.patrol.example/cmmnotice/sendvoice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("发送语音通知", str + "KKKKK");
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            // Success goes through viewGoNext with what 1.
                            msg.what = 1;
                            ifViewUpdate.viewGoNext(msg);
                            dismissDialog();
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        // A body that cannot be parsed only closes the dialog, and the view gets
                        // nothing.
                        e.printStackTrace();
                        dismissDialog();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                dismissDialog();
            }
        });
    }

    /**
     * 语音反馈记录 请求
     *
     * @param id 公告的id
     */
    public void getVoiceLog(String id, int isnec, int page) {
        // list_voiceState is emptied and the dialog opened before the params are built, so the
        // view sees an empty list while it waits. isnec and page are sent as given.
        list_voiceState.clear();
        mypDialog = DialogLoading.show(context, "正在加载...", false, null);
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("id", id);
        params.put("isnec", isnec);
        params.put("page", page);
        LogUtils.i("输入的数据", params.toString() + "KKKKKK");
        HttpUtil.post("https://app.patrol.example/cmmnotice/getvoicelog", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("反馈记录列表", str + "KKKKKK");
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            // Unlike the notice parsers, pagecount and total are read without
                            // their own try. If either is missing, the outer catch closes the
                            // dialog, no message is sent and list_voiceState stays empty.
                            jsonall.getInt("pagecount");//页数
                            jsonall.getInt("total");//总数
                            try {
                                // A missing list array still produces what 1, with no rows.
                                JSONArray jsonArray = jsonall.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    try {
                                        // phone and ownername are optional strings. isread falls
                                        // back to the Integer 0.
                                        String phone = object.getString("phone");
                                        map.put("phone", phone);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String ownername = object.getString("ownername");
                                        map.put("ownername", ownername);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int isread = object.getInt("isread");
                                        map.put("isread", isread);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("isread", 0);
                                    }
                                    // Each list element that is an object becomes one row, even
                                    // when all three fields failed.
                                    list_voiceState.add(map);
                                }
                                msg.what = 1;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg.what = 1;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            }
                        } else if (jsonall.getInt("errcode") == 99999) {
                            // errcode 99999 adds one placeholder row whose title is "title", then
                            // sends what 9. That row has none of the usual phone, ownername or
                            // isread keys.
                            Map<String, Object> map = new HashMap<>();
                            map.put("title", "title");
                            list_voiceState.add(map);
                            Message msgs = new Message();
                            msgs.what = 9;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                            return;
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            // For other errcodes the placeholder and what 0 are sent before the
                            // errmsg toast, the reverse of the order used by the notice requests.
                            Map<String, Object> map = new HashMap<>();
                            map.put("title", "title");
                            list_voiceState.add(map);
                            Message msgs = new Message();
                            msgs.what = 0;
                            ifViewUpdate.setViewContent(msgs);
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        // A body that cannot be parsed, or one missing pagecount, total or errmsg,
                        // only closes the dialog.
                        e.printStackTrace();
                        dismissDialog();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                // On failure the dialog closes before the placeholder row is added and what 0 goes
                // out.
                dismissDialog();
                Map<String, Object> map = new HashMap<>();
                map.put("title", "title");
                list_voiceState.add(map);
                Message msgs = new Message();
                msgs.what = 0;
                ifViewUpdate.setViewContent(msgs);
            }
        });
    }

    /**
     * 语音反馈记录  刷新请求
     *
     * @param id 公告的id
     */
    public void getVoiceLog_refresh(String id, int isnec, int page) {
        // Refresh. No dialog is shown, and nothing is cleared until a reply with errcode 0
        // arrives. The codes are 11, 19 and 10.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("id", id);
        params.put("isnec", isnec);
        params.put("page", page);
        HttpUtil.post("https://app.patrol.example/cmmnotice/getvoicelog", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("语音反馈刷新", str + "KKKKKKKK");
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            // The list is cleared before pagecount and total are read. A reply
                            // with errcode 0 but no pagecount therefore leaves list_voiceState
                            // empty and sends nothing, because the outer catch only closes the
                            // dialog.
                            list_voiceState.clear();//清空
                            jsonall.getInt("pagecount");//页数
                            jsonall.getInt("total");//总数
                            try {
                                JSONArray jsonArray = jsonall.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    try {
                                        String phone = object.getString("phone");
                                        map.put("phone", phone);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String ownername = object.getString("ownername");
                                        map.put("ownername", ownername);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int isread = object.getInt("isread");
                                        map.put("isread", isread);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("isread", 0);
                                    }
                                    list_voiceState.add(map);
                                }
                                msg.what = 11;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg.what = 11;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            }
                        } else if (jsonall.getInt("errcode") == 99999) {
                            Message msgs = new Message();
                            msgs.what = 19;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                            return;
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            // Other errcodes send what 10 without a toast, so for refreshes the
                            // errmsg text is not shown.
                            Message msgs = new Message();
                            msgs.what = 10;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                dismissDialog();
                // Failure gives a toast, closes the dialog and then sends what 10. The existing
                // rows stay.
                Message msgs = new Message();
                msgs.what = 10;
                ifViewUpdate.setViewContent(msgs);
            }
        });
    }

    /**
     * 语音反馈记录  加载请求
     *
     * @param id 公告的id
     */
    public void getVoiceLog_rloading(String id, int isnec, int page) {
        // Load-more. Rows are appended to list_voiceState, the codes are 21, 29 and 20, and server
        // errors show no toast.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("id", id);
        params.put("isnec", isnec);
        params.put("page", page);
        HttpUtil.post("https://app.patrol.example/cmmnotice/getvoicelog", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        if (jsonall.getInt("errcode") == 0) {
                            jsonall.getInt("pagecount");//页数
                            jsonall.getInt("total");//总数
                            try {
                                JSONArray jsonArray = jsonall.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    try {
                                        String phone = object.getString("phone");
                                        map.put("phone", phone);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String ownername = object.getString("ownername");
                                        map.put("ownername", ownername);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        int isread = object.getInt("isread");
                                        map.put("isread", isread);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        map.put("isread", 0);
                                    }
                                    // Rows are appended after the existing ones, so 15 rows
                                    // already in the list plus a reply of 15 gives 30.
                                    list_voiceState.add(map);
                                }
                                msg.what = 21;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msg.what = 21;
                                ifViewUpdate.setViewContent(msg);
                                dismissDialog();
                            }
                        } else if (jsonall.getInt("errcode") == 99999) {
                            Message msgs = new Message();
                            msgs.what = 29;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                            return;
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog();
                        } else {
                            // Other errcodes send only what 20, with no toast and no change to the
                            // list.
                            Message msgs = new Message();
                            msgs.what = 20;
                            ifViewUpdate.setViewContent(msgs);
                            dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                dismissDialog();
                Message msgs = new Message();
                // Failure sends what 20 after the toast, and the rows already loaded are kept.
                msgs.what = 20;
                ifViewUpdate.setViewContent(msgs);
            }
        });
    }

    /**
     * 语音反馈状态查询 请求
     *
     * @param id  公告的ID编号
     */
    public void getVoiceStat(String id) {
        // Fetches read statistics for one notice and reports them with what 0 through
        // setViewDataChange. It uses mypDialog_state, so the list dialog held in mypDialog is left
        // alone.
        RequestParams params = new RequestParams();
        params.put("token", XgBaseApp.token);
        params.put("id", id);
        mypDialog_state = DialogLoading.show(context, "正在加载...", false, null);
        HttpUtil.post("https://app.patrol.example/cmmnotice/getvoicestat", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    LogUtils.i("语音反馈记录", str + "kkkkkkk");
                    try {
                        JSONObject jsonall = new JSONObject(str);
                        Message msg = new Message();
                        //判断是否成功
                        if (jsonall.getInt("errcode") == 0) {
                            // Six counters, each optional. A missing or non-numeric one is left
                            // out of the map, so for example a reply with only isnecall 10 and
                            // isnecread 4 gives a map with just those two entries.
                            Map<String, Object> map = new HashMap<>();
                            try {
                                int isnecall = jsonall.getInt("isnecall");
                                map.put("isnecall", isnecall);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                int isnecread = jsonall.getInt("isnecread");
                                map.put("isnecread", isnecread);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                int isnecnread = jsonall.getInt("isnecnread");
                                map.put("isnecnread", isnecnread);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                int noisnecall = jsonall.getInt("noisnecall");
                                map.put("noisnecall", noisnecall);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                int noisnecread = jsonall.getInt("noisnecread");
                                map.put("noisnecread", noisnecread);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                int noisnecnread = jsonall.getInt("noisnecnread");
                                map.put("noisnecnread", noisnecnread);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Sent only for errcode 0. A rejection shows errmsg and sends no
                            // Message.
                            msg.what = 0;
                            msg.obj = map;
                            ifViewUpdate.setViewDataChange(msg);
                            dismissDialog_state();
                        } else if (jsonall.getInt("errcode") == 10000) {//重新登录
                            msg.what = 10000;
                            ifViewUpdate.viewToBack(msg);
                            dismissDialog_state();
                        } else {
                            ifViewUpdate.setToastShow(jsonall.getString("errmsg"), 1);
                            dismissDialog_state();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog_state();
                    }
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
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                } else if (statusCode == 404) {
                    ifViewUpdate.setToastShow("服务器找不到请求的数据", 1);
                } else {
                    ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
                }
                // The failure path shows a toast and closes the state dialog, and sends no
                // Message.
                dismissDialog_state();
            }
        });
    }
}
