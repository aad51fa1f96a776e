/*
 * Presents parking-space data to a view. carPosition and carPosition_refresh post a token and an
 * area name to the same endpoint, flatten the JSON reply into list_parking, and tell the view the
 * outcome with a Message code. initParkingAreaState posts an area id to another endpoint and
 * reports the outcome together with a row position. All three report through the view interface
 * held by the superclass, using setViewContent, setViewDataChange, viewToBack and setToastShow. A
 * server code of 10000 goes to viewToBack in each. The loading dialog is shared state: carPosition
 * and initParkingAreaState store it in mypDialog, and every callback closes it through
 * dismissDialog, so a later show replaces the reference that an earlier request would close.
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

public class ParkingPresent extends TPresenter{
	private Context context ;
	/**
	 * Rows shared by carPosition and carPosition_refresh. Each parsed row maps id, rentenddate,
	 * areaname, username, phone, incard and parkareastate to strings, with a key absent if the
	 * server omitted it, and maps "list" to a list of {"card"} maps. Error paths in carPosition
	 * add placeholder rows holding only "title".
	 */
	public List<Map<String, Object>> list_parking ;
	/******加载框架******/
	private DialogLoading mypDialog=null;
	/**
	 * The list starts empty, and context is used only to show the loading dialog.
	 */
	public ParkingPresent(TViewUpdate ifViewUpdate, Context context) {
		super(ifViewUpdate);
		this.context=context;
		list_parking= new ArrayList<Map<String,Object>>();
	}
	/**
	 * Any exception thrown while closing is swallowed, so callers can invoke this on each exit
	 * path without guarding it.
	 */
	public void dismissDialog(){
		try{
			DialogLoading.dismissDialog(mypDialog);
		}catch(Exception e){}
	}
	/**
	 * Initial load. Message codes sent are 1 for data, 9 for result 1, and 0 for other server
	 * errors, network failures and unparseable replies. Code 10000 is sent to viewToBack.
	 */
	public void carPosition(String areaname){//初次加载车位
		RequestParams params=new RequestParams();
		params.put("token", XgBaseApp.token);
		params.put("areaname",areaname);
		// The list is cleared before the request goes out, so it stays empty while the request is
		// in flight.
		list_parking.clear();
		LogUtils.i("请求的数据", "areaname=" + areaname +"  KKKKK");
		mypDialog=DialogLoading.show(context,"正在加载...",
				false,null);
		HttpUtil.post("https://patrol-api.example/patrol/api/carposition.html", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						// Only a 200 reply is parsed; for any other status this callback sends
						// nothing to the view.
						if (statusCode==200){
								String json=new String(responseBody);
								LogUtils.i("车位列表TAG", json+"KKKKKKKKK");
							JSONObject data;
							try {
					            data=new JSONObject(json);	
					            Message msg=new Message();
								// A missing or non-numeric "result" throws JSONException and lands
								// in the outer catch, which reports code 0.
								if(data.getInt("result")==0){
									// a parse error in the list still reports what was read so far
									try {
										// If "data" is missing, the inner catch skips ahead and
										// code 1 is sent with whatever rows were read, none in
										// this case.
										JSONArray jarray=data.getJSONArray("data");
										for(int i=0;i<jarray.length();i++){
											JSONObject json_area=jarray.getJSONObject(i);
											Map<String,Object> map=new HashMap<String,Object>();
											// Each field has its own try, so a missing key drops
											// only that entry. For example, a row without "phone"
											// still keeps id, areaname and the other fields.
											try {
												map.put("id", json_area.getString("id"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											try {
												map.put("rentenddate", json_area.getString("rentenddate"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											try {
												map.put("areaname", json_area.getString("areaname"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											try {
												map.put("username", json_area.getString("username"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											try {
												map.put("phone", json_area.getString("phone"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											try {
												map.put("incard", json_area.getString("incard"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											try {
												map.put("parkareastate", json_area.getString("parkareastate"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// Every row built in this loop gets a "list" entry,
											// which is empty if the server sent no "list" array.
											List<Map<String, Object>> list_num = new ArrayList <Map<String, Object>>();
											try {
												JSONArray jarray_card=json_area.getJSONArray("list");
												for(int j=0;j<jarray_card.length();j++){
													Map<String, Object> map_card = new HashMap<String, Object>();
													JSONObject json_card=jarray_card.getJSONObject(j);
													try {
														map_card.put("card", json_card.getString("card"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													list_num.add(map_card);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											map.put("list",list_num);
											list_parking.add(map);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									msg.what =1;
									ifViewUpdate.setViewContent(msg);
									dismissDialog();
									// Returning here skips the shared dismissDialog at the end of
									// the try, which has already been called.
									return;
								}else if(data.getInt("result")==1){
							        // The placeholder row gives list_parking one entry even when
							        // there is nothing to show; it carries only "title".
							        Map<String, Object> map=new HashMap<String, Object>();
							        map.put("title", "title");
							        list_parking.add(map);
							        Message message=new Message();
								    message.what=9;
								    ifViewUpdate.setViewContent(message);
									dismissDialog();
									return;
								}else if(data.getInt("result")==10000){
									// Code 10000 goes to viewToBack instead of setViewContent and
									// adds no row. The dialog is closed after the branch.
									msg.what=10000;
									ifViewUpdate.viewToBack(msg);
									
								}else{
									// If errormsg is absent, getString throws before the
									// placeholder row is added; the outer catch then adds it and
									// reports 0.
									LogUtils.i("车位列表TAG错", data.getString("errormsg"));
									ifViewUpdate.setToastShow(data.getString("errormsg"), 1);
								    Map<String, Object> map=new HashMap<String, Object>();
								    map.put("title", "title");
								    list_parking.add(map);
								    Message message=new Message();
								    message.what=0;
								    ifViewUpdate.setViewContent(message);
								}
	                               // Reached only from the 10000 branch and the other-error
	                               // branch, because the 0 and 1 branches return earlier.
	                               dismissDialog();
							} catch (JSONException e) {
								// A reply that is not JSON, or lacks a required key, ends the same
								// way as a server error: one placeholder row and code 0.
								dismissDialog();
				   				e.printStackTrace();
								Map<String, Object> map=new HashMap<String, Object>();
								map.put("title", "title");
								list_parking.add(map);
								Message message=new Message();
								message.what=0;
								ifViewUpdate.setViewContent(message);
						    }
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Maps common HTTP statuses to toasts. 504 and every unlisted status share
						// the same text.
						if (statusCode == 500) {
							ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", 1);
						} else if (statusCode == 502) {
							ifViewUpdate.setToastShow("无效的响应", 1);
						} else if (statusCode == 503) {
							ifViewUpdate.setToastShow("服务不可用", 1);
						} else if (statusCode == 504) {
							ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
						} else if (statusCode == 404) {
							ifViewUpdate.setToastShow("服务器找不到请求的数据",1);
						}else{
							ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
						}
				        // Network failures also add the placeholder row and report code 0,
				        // matching the error branches of onSuccess.
				        Map<String, Object> map=new HashMap<String, Object>();
				        map.put("title", "title");
				        list_parking.add(map);
				        Message message=new Message();
						message.what=0;
						ifViewUpdate.setViewContent(message);
						dismissDialog();	
					}
		});
	}
	/**
	 * Pull-to-refresh version of carPosition against the same endpoint. It shows no dialog and
	 * adds no placeholder rows. Its codes are the initial ones plus 10: 11 for data, 19 for result
	 * 1, and 10 for errors and failures.
	 */
	public void carPosition_refresh(String areaname){//下拉刷新车位责任人
		RequestParams params=new RequestParams();
		params.put("token", XgBaseApp.token);
		params.put("areaname",areaname);
		HttpUtil.post("https://patrol-api.example/patrol/api/carposition.html", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						if (statusCode==200){
							String json=new String(responseBody);
							JSONObject data;
							try {
					            data=new JSONObject(json);
					            Message msg=new Message();
								if(data.getInt("result")==0){
									// Clearing only once result 0 arrives keeps the previous rows
									// in list_parking on any other outcome.
									list_parking.clear();
									// a parse error in the list still reports what was read so far
									try {
										JSONArray jarray=data.getJSONArray("data");
										for(int i=0;i<jarray.length();i++){
											JSONObject json_area=jarray.getJSONObject(i);
											Map<String,Object> map=new HashMap<String,Object>();
											try {
												map.put("id", json_area.getString("id"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											try {
												map.put("rentenddate", json_area.getString("rentenddate"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											try {
												map.put("areaname", json_area.getString("areaname"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											try {
												map.put("username", json_area.getString("username"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											try {
												map.put("phone", json_area.getString("phone"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											try {
												map.put("incard", json_area.getString("incard"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											try {
												map.put("parkareastate", json_area.getString("parkareastate"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											
											List<Map<String, Object>> list_num = new ArrayList <Map<String, Object>>();
											try {
												JSONArray jarray_card=json_area.getJSONArray("list");
												for(int j=0;j<jarray_card.length();j++){
													Map<String, Object> map_card = new HashMap<String, Object>();
													JSONObject json_card=jarray_card.getJSONObject(j);
													try {
														map_card.put("card", json_card.getString("card"));
													} catch (JSONException e) {
														e.printStackTrace();
													}												
													list_num.add(map_card);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											map.put("list",list_num);
											list_parking.add(map);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									msg.what =11;
									ifViewUpdate.setViewContent(msg);
							        // This method shows no dialog, so dismissDialog acts on
							        // whatever an earlier carPosition or initParkingAreaState
							        // stored in mypDialog.
							        dismissDialog();
							        return;
								}else if(data.getInt("result")==1){
							        Message message=new Message();
								    message.what=19;
								    ifViewUpdate.setViewContent(message);
									dismissDialog();
									return;
								}else if(data.getInt("result")==10000){
									msg.what=10000;
									ifViewUpdate.viewToBack(msg);
									
								}else{
									ifViewUpdate.setToastShow(data.getString("errormsg"), 1);
								    Message message=new Message();
								    message.what=10;
								    ifViewUpdate.setViewContent(message);
								}
	                               dismissDialog();
							} catch (JSONException e) {
				   				// Unlike carPosition, a parse error here does not call
				   				// dismissDialog; it only reports code 10.
				   				e.printStackTrace();
								Message message=new Message();
								message.what=10;
								ifViewUpdate.setViewContent(message);
						    }
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (statusCode == 500) {
							ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", 1);
						} else if (statusCode == 502) {
							ifViewUpdate.setToastShow("无效的响应", 1);
						} else if (statusCode == 503) {
							ifViewUpdate.setToastShow("服务不可用", 1);
						} else if (statusCode == 504) {
							ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
						} else if (statusCode == 404) {
							ifViewUpdate.setToastShow("服务器找不到请求的数据",1);
						}else{
							ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
						}
				        Message message=new Message();
						message.what=10;
						ifViewUpdate.setViewContent(message);
						dismissDialog();	
					}
		});
	}
	
// 清空入库	
public void initParkingAreaState(String areaid,final int pos){
    // Uses a different reply schema from the list calls: the status is under "errcode" and the
    // message under "errmsg". It never touches list_parking.
    RequestParams params=new RequestParams();
    params.put("token", XgBaseApp.token);
    params.put("areaid",areaid);
    mypDialog=DialogLoading.show(context,"正在加载...",
		false,null);
    HttpUtil.post("https://parking-app.example/parkingarea/initparkingareastate", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						if (statusCode==200){
							String json=new String(responseBody);
							LogUtils.i("清空入库",json+"kkkkkkk");
							JSONObject data;
							try {
					            data=new JSONObject(json);
					            Message message=new Message();
								// A missing "errcode" falls to the catch, which only logs and
								// closes the dialog, so the view receives no message.
								if(data.getInt("errcode")==0){
									 message.what=0;
									 // The tapped position travels back in arg1. For example, pos
									 // 3 with errcode 0 gives setViewDataChange a message with
									 // what 0 and arg1 3.
									 message.arg1=pos;
									 ifViewUpdate.setViewDataChange(message);
									 ifViewUpdate.setToastShow("清空入库操作成功！",1);
		                             dismissDialog();							
								}else{
									if(data.getInt("errcode")==10000){
										message.what=10000;
										ifViewUpdate.viewToBack(message);
									}else{
										ifViewUpdate.setToastShow(data.getString("errmsg"), 1);
									}
		                            dismissDialog();
								}
	                               
							} catch (JSONException e) {
				   				e.printStackTrace();
								dismissDialog();
						    }
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Same status-to-toast mapping as the list calls, but no Message is sent
						// to the view on failure.
						if (statusCode == 500) {
							ifViewUpdate.setToastShow("服务器遇到错误，无法完成请求", 1);
						} else if (statusCode == 502) {
							ifViewUpdate.setToastShow("无效的响应", 1);
						} else if (statusCode == 503) {
							ifViewUpdate.setToastShow("服务不可用", 1);
						} else if (statusCode == 504) {
							ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
						} else if (statusCode == 404) {
							ifViewUpdate.setToastShow("服务器找不到请求的数据",1);
						}else{
							ifViewUpdate.setToastShow("您的网络好像不太给力，请检查网络", 1);
						}
						dismissDialog();
					}
		});
	}
}
