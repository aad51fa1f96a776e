/*
 * Presenter that sends feedback, repair and complaint submissions, uploads voice and picture
 * files, and fetches repair categories and complainable properties, reporting every outcome to the
 * view stored in the inherited ifViewUpdate field. Each public method builds loopj RequestParams,
 * posts them through HttpUtil, and handles the reply in an anonymous AsyncHttpResponseHandler.
 * That handler parses the JSON with GsonTools into an entity carrying errcode and errmsg. Results
 * reach the view as android Message objects whose what field marks the payload: 1 for a picture
 * upload, 2 for a voice upload, 3 for the property list and 0 for everything else. The submit
 * methods take picids and voiceids as ready-made strings, so any joining of uploaded file ids
 * happens in the caller.
 */
package com.vallavan.vallavan.present;

import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallavan.vallavan.entity.ComproPerty;
import com.vallavan.vallavan.entity.RState;
import com.vallavan.vallavan.entity.ReserveType;
import com.vallavan.vallavan.entity.UpLoadFile;
import com.vallavan.vallavan.utils.FileUtils;
import com.vallavan.vallavan.utils.GsonTools;
import com.vallavan.vallavan.utils.HttpUtil;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TPresenter;
import com.vallavan.vallavan.utils.TViewUpdate;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.List;

/**
 * 反馈问题
 */

public class FeedBackPromblemPresent extends TPresenter {

    /**
     * Every callback below dereferences the view stored here, so a null view would throw on the
     * first reply. It must therefore be supplied before any request method is called.
     */
    public FeedBackPromblemPresent(TViewUpdate iView) {
        this.ifViewUpdate = iView;
    }

    /**
     * Generic gateway call: method names the server operation and paramsJson is forwarded unparsed
     * as the params field. The reply is acted on only when method equals the saveproblemlog
     * address; for any other method a 200 reply is just logged and the view gets no callback at
     * all.
     */
    public void PatrolReq(final String token, final String method, String paramsJson) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("method", method);
        params.put("params", paramsJson);
        // softtype 0 goes with every submit and upload in this class, but not with the two list
        // fetches or saveResourceToDeal.
        params.put("softtype", 0);
        LogUtils.i("中专", "中专");
        HttpUtil.post("https://api.patrol-service.example/patrolsystem/patrolreq", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // loopj routes any 2xx status to onSuccess, so a 2xx other than 200 skips this
                // block and leaves the view without a hide or data callback.
                if (statusCode == 200) {
                    // new String(byte[]) decodes with the platform default charset.
                    String data = new String(responseBody);
                    LogUtils.i("中专", data + "");
                    Message message = new Message();
                    // method is final in the signature only so that this anonymous handler can
                    // read it when the reply arrives.
                    if (method.equals("http://patrolling.server.example/patrolling/saveproblemlog")) {
                        RState rState = GsonTools.toObject(data, RState.class);
                        // Three-way split on errcode shared by every handler here: 0 means
                        // success, 10000 is sent to viewToBack instead of a toast, and any other
                        // value shows errmsg and hides the view.
                        if (rState.getErrcode() == 0) {
                            message.what = 0;
                            // The data-change callback comes before the success toast, so the view
                            // is refreshed before the message appears.
                            ifViewUpdate.setViewDataChange(message);
                            ifViewUpdate.setToastShow("提交反馈成功",1);
                        } else if (rState.getErrcode() == 10000) {
                            message.what = 0;
                            ifViewUpdate.viewToBack(message);
                        } else {
                            // Only this handler falls back to the network message when errmsg is
                            // null or empty; the other handlers pass errmsg to the toast as
                            // received.
                            String error = rState.getErrmsg();
                            if (!TextUtils.isEmpty(error)){
                                ifViewUpdate.setToastShow(error,1);
                            }else {
                                ifViewUpdate.setToastShow("您的网络不太给力，请检查网络",1);
                            }
                            message.what = 0;
                            ifViewUpdate.setViewHide(message);
                        }
                    }
                }
            }

            // Failures never parse the body: the status code alone picks the toast text, and every
            // branch ends in the same setViewHide call.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A call that got no HTTP response at all matches none of the listed codes and
                // falls to the last branch, which shows the same text as 504.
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
                // The hide signal is sent whatever the status was, so a view waiting on any
                // request here is always released on failure.
                Message message = new Message();
                message.what = 0;
                ifViewUpdate.setViewHide(message);
            }
        });
    }

    /**
     * 用户提交反馈建议
     */
    public void addVoiceReserve(String token, String typeid, String phone, String feedback,
                                String picids, String voiceids) {
        // Submits feedback with typeid, phone and feedback text, plus the picids and voiceids
        // strings exactly as given.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("typeid", typeid);
        params.put("phone", phone);
        params.put("feedback", feedback);
        params.put("picids", picids);
        params.put("voiceids", voiceids);
        params.put("softtype", 0);
        // Its success and failure handling matches PatrolReq's saveproblemlog branch, but it runs
        // for every reply because no method check is needed.
        HttpUtil.post("http://api.patrol-service.example/reserve/addvoicereserve", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String data = new String(responseBody);
                    LogUtils.i("反馈内容", data);
                    RState rState = GsonTools.toObject(data, RState.class);
                    Message message = new Message();
                    // errcode 0 triggers setViewDataChange with what 0 and a success toast; the
                    // view tells success apart from hide by which callback fires, not by what.
                    if (rState.getErrcode() == 0) {
                        message.what = 0;
                        ifViewUpdate.setViewDataChange(message);
                        ifViewUpdate.setToastShow("提交反馈成功",1);
                    } else if (rState.getErrcode() == 10000) {
                        message.what = 0;
                        ifViewUpdate.viewToBack(message);
                    } else {
                        String error = rState.getErrmsg();
                        // errmsg goes to the toast unchecked here, with no fallback text when it
                        // is empty.
                        ifViewUpdate.setToastShow(error,1);
                        message.what = 0;
                        ifViewUpdate.setViewHide(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
                Message message = new Message();
                message.what = 0;
                ifViewUpdate.setViewHide(message);
            }
        });

    }

    /**
     * 投诉监督提工建议
     *
     * @param token      后台给的token
     * @param propertyid 被投诉物业的ID
     * @param content    反馈内容
     * @param picids     图片ID
     * @param voiceids   音频ID
     */
    public void addVoiceComplaint(String token, String propertyid, String content, String picids, String voiceids) {
        // Complaint submission: propertyid names the property being complained about, and content
        // with the media id strings are sent alongside it.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("propertyid", propertyid);
        params.put("content", content);
        params.put("picids", picids);
        params.put("voiceids", voiceids);
        params.put("softtype", 0);
        LogUtils.i("投诉", "投诉");
        // The reply is handled the same way as in addVoiceReserve: success gives a data change and
        // toast, 10000 goes to viewToBack, other codes give a toast and hide.
        HttpUtil.post("http://api.patrol-service.example/complaint/addvoicecomplaint", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String data = new String(responseBody);
                    LogUtils.i("投诉反馈", data);
                    // The JSON is mapped onto RState, of which only errcode and errmsg are read.
                    RState rState = GsonTools.toObject(data, RState.class);
                    Message message = new Message();
                    if (rState.getErrcode() == 0) {
                        message.what = 0;
                        ifViewUpdate.setViewDataChange(message);
                        ifViewUpdate.setToastShow("提交反馈成功",1);
                    } else if (rState.getErrcode() == 10000) {
                        message.what = 0;
                        ifViewUpdate.viewToBack(message);
                    } else {
                        String error = rState.getErrmsg();
                        ifViewUpdate.setToastShow(error,1);
                        message.what = 0;
                        ifViewUpdate.setViewHide(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
                Message message = new Message();
                message.what = 0;
                ifViewUpdate.setViewHide(message);
            }
        });

    }

    /**
     * 上传语音文件
     */
    public void uploadVoice(final String token, final String path, final int time) {
        RequestParams params = new RequestParams();
        // RequestParams.put with a File declares FileNotFoundException. A missing path is
        // therefore caught and printed here, and the post still goes out with no file part.
        try {
            File file = new File(path);
            params.put("file", file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // token, duration and softtype travel in the query string while the file goes in the
        // multipart body; for example time 12 gives duration=12.
        HttpUtil.post("https://timesres.patrol-service.example/voice/uploadvoice?token=" + token + "&duration=" + time + "&softtype=0", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (statusCode == 200) {
                            String data = new String(responseBody);
                            LogUtils.i("音频提交返回", data);
                            // The upload reply maps onto UpLoadFile rather than RState, since it
                            // carries the server's record of the stored file.
                            UpLoadFile upLoadFile = GsonTools.toObject(data, UpLoadFile.class);
                            Message message = new Message();
                            if (upLoadFile.getErrcode() == 0) {
                                // The local path is stored on the parsed result, so the view
                                // receives both the server-side file data and the recording it
                                // came from.
                                upLoadFile.setFilePath(path);
                                message.what = 2;
                                message.obj = upLoadFile;
                                // The duration passed in is echoed back in arg1, so the view can
                                // show it without reading the file again.
                                message.arg1 = time;
                                // Only a successful upload reaches setViewContent; what 2 marks it
                                // as a voice result.
                                ifViewUpdate.setViewContent(message);
                            } else {
                                if (upLoadFile.getErrcode() == 10000) {
                                    message.what = 0;
                                    ifViewUpdate.viewToBack(message);
                                } else {
                                    String error = upLoadFile.getErrmsg();
                                    ifViewUpdate.setToastShow(error,1);
                                    message.what = 0;
                                    ifViewUpdate.setViewHide(message);
                                }
                                // Every non-zero errcode, including 10000, deletes the local
                                // recording after the view has been told, so a failed upload
                                // leaves no file behind.
                                File file = new File(path);
                                FileUtils.deleteFile(file);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
                        Message message = new Message();
                        message.what = 0;
                        ifViewUpdate.setViewHide(message);
                        // A transport failure also deletes the local recording. The file is
                        // therefore kept only when the upload returns errcode 0.
                        File file = new File(path);
                        FileUtils.deleteFile(file);
                    }
                });
    }

    /**
     * 上传图片文件
     */
    public void uploadpic(final String token, final String path) {
        // Same flow as uploadVoice without a duration: the file goes in the multipart body and the
        // token in the query string.
        RequestParams params = new RequestParams();
        try {
            File file = new File(path);
            params.put("file", file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.post("https://timesres.patrol-service.example/resources/uploadpic?token=" + token + "&softtype=0", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String data = new String(responseBody);
                    LogUtils.i("图片返回", "" + data);
                    UpLoadFile upLoadFile = GsonTools.toObject(data, UpLoadFile.class);
                    Message message = new Message();
                    if (upLoadFile.getErrcode() == 0) {
                        // The local path is attached to the result so the view can pair the
                        // returned picture data with the image it displayed.
                        upLoadFile.setFilePath(path);
                        // what 1 separates a picture result from a voice result (2) when both
                        // arrive through setViewContent.
                        message.what = 1;
                        message.obj = upLoadFile;
                        ifViewUpdate.setViewContent(message);
                    } else {
                        if (upLoadFile.getErrcode() == 10000) {
                            message.what = 0;
                            ifViewUpdate.viewToBack(message);
                        } else {
                            String error = upLoadFile.getErrmsg();
                            ifViewUpdate.setToastShow(error, 1);
                            message.what = 0;
                            ifViewUpdate.setViewHide(message);
                        }
                        // Any non-zero errcode deletes the local picture, and onFailure does the
                        // same, so only a successful upload leaves the file on disk.
                        File file = new File(path);
                        FileUtils.deleteFile(file);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
                Message message = new Message();
                message.what = 0;
                ifViewUpdate.setViewHide(message);
                File file = new File(path);
                FileUtils.deleteFile(file);
            }
        });
    }

    /**
     * 获取报修设备分类
     */
    public void getReservetype(String token) {
        // Fetches repair categories with only the token; no softtype is sent.
        RequestParams params = new RequestParams();
        params.put("token", token);
        HttpUtil.post("http://api.patrol-service.example/reservetype/getpatrollingreservetype", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String data = new String(responseBody);
                    LogUtils.i("保修类型", "" + data);
                    ReserveType reserveType = GsonTools.toObject(data, ReserveType.class);
                    Message message = new Message();
                    // errcode 0 alone is not treated as success: the list must also be non-null
                    // and non-empty before it is delivered.
                    if (reserveType.getErrcode() == 0) {
                        List<ReserveType.ListBean> beanList = reserveType.getList();
                        if (beanList != null && beanList.size() > 0) {
                            // obj holds a List of ReserveType.ListBean, and what 0 is the code the
                            // view receives for this list through setViewContent.
                            message.obj = beanList;
                            message.what = 0;
                            ifViewUpdate.setViewContent(message);
                        } else {
                            // An empty or missing list is handled like a failure: the view is
                            // hidden and the no-categories toast is shown.
                            message.what = 0;
                            ifViewUpdate.setViewHide(message);
                            ifViewUpdate.setToastShow("暂无报修设备分类，请联系物业",1);
                        }
                    } else if (reserveType.getErrcode() == 10000) {
                        message.what = 0;
                        ifViewUpdate.viewToBack(message);
                    } else {
                        // Other error codes toast errmsg and hide, the same as in the submit
                        // handlers.
                        String error = reserveType.getErrmsg();
                        ifViewUpdate.setToastShow(error,1);
                        message.what = 0;
                        ifViewUpdate.setViewHide(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
                Message message = new Message();
                message.what = 0;
                ifViewUpdate.setViewHide(message);
            }
        });
    }

    /**
     * 获取可投诉的物业信息
     */
    public void getComproPerty(String token) {
        // Fetches the properties that may be complained about; like getReservetype it sends only
        // the token.
        RequestParams params = new RequestParams();
        params.put("token", token);
        HttpUtil.post("http://api.patrol-service.example/property/getpatrollingcomproperty", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String data = new String(responseBody);
                    LogUtils.i("物业", "" + data);
                    ComproPerty comproPerty = GsonTools.toObject(data, ComproPerty.class);
                    Message message = new Message();
                    if (comproPerty.getErrcode() == 0) {
                        List<ComproPerty.ListBean> beanList = comproPerty.getList();
                        // As with the repair categories, a null or empty list with errcode 0 is
                        // treated as a failure.
                        if (beanList != null && beanList.size() > 0) {
                            message.obj = beanList;
                            // obj holds a List of ComproPerty.ListBean, and what 3 keeps this list
                            // apart from the category list, which uses 0.
                            message.what = 3;
                            ifViewUpdate.setViewContent(message);
                        } else {
                            // Here the toast comes before the hide, the reverse of the empty
                            // branch in getReservetype.
                            ifViewUpdate.setToastShow("暂无可投诉物业信息，请联系物业",1);
                            message.what = 0;
                            ifViewUpdate.setViewHide(message);
                        }
                    } else if (comproPerty.getErrcode() == 10000) {
                        // 10000 goes to viewToBack, as in every other handler in this class.
                        message.what = 0;
                        ifViewUpdate.viewToBack(message);
                    } else {
                        String error = comproPerty.getErrmsg();
                        ifViewUpdate.setToastShow(error,1);
                        message.what = 0;
                        ifViewUpdate.setViewHide(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
                Message message = new Message();
                message.what = 0;
                ifViewUpdate.setViewHide(message);
            }
        });
    }


    /**
     * Reports files to the server with source, urls and type, and never touches the view.
     */
    public void saveResourceToDeal(String token, int source, String urls, int type) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("source", source);
        params.put("urls", urls);
        params.put("type", type);
        // Only a 200 reply is logged; its content is not parsed.
        HttpUtil.post("http://api.patrol-service.example/resources/saveResourceToDeal", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String data = new String(responseBody);
                    LogUtils.i("保存待处理的文件,服务器删除标志", "" + data);
                }

            }

            // Failures are ignored completely: no toast, no hide, no retry.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
